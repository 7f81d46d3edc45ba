package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 *
 * 订单流程数据
*/
@Data
public class ServiceProgressInfo {

    /**
     * 进度数组
     */
    public List<ProgressListInfo> progressList;

    /**
     * 是否已经开票
     */
    public Integer invoiceStatus;

    /**
     * 是否已经评价
     */
    public Integer appraiseStatus;

}
