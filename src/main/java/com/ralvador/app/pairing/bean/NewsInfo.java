/*
 * Carries one news item for display; @Data generates accessors, equality and toString for these
 * public fields.
 */
package com.ralvador.app.pairing.bean;

import lombok.Data;

/**
 * @program: com.ralvador.app.pairing.bean
 * @description: 消息部分的实体
 */
@Data
public class NewsInfo {

    public Integer informationId;
    public String title;
    public String coverImage;
    public String informationTypeName;
    /**
     * The creation time is held as a String, so no date parsing happens here.
     */
    public String gmtCreate;
    public Integer collectStatus;

}
