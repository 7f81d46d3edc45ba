/*
 * Carries one feedback entry and its handling outcome; resultStatus is a nullable Integer, and
 * gmtCreate keeps the submission date as a string.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class FeedbackInfo {
    /**
     * 反馈类型
     */
    public String feedbackTypeTitle;
    /**
     * 反馈内容
     */
    public String feedbackContent;
    /**
     * 反馈结果信息
     */
    public String feedbackResult;
    /**
     * 处理状态
     */
    public Integer resultStatus;
    /**
     * 提交日期
     */
    public String gmtCreate;
}
