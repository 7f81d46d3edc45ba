/*
 * Data holder for one news article that a multi-type list adapter can render: getItemType reports
 * articleType, so each article's type picks its row layout. Lombok's @Data generates accessors for
 * every field, public or private.
 */
package com.ralvador.app.pairing.old.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import lombok.Data;

/**
 * description： 资讯的实体类
 */
@Data
public class NewsInfo implements MultiItemEntity {
    /**
     * Also serves as the view type, and is 0 when never set.
     */
    private int articleType;

    private int browseQuantity;

    public Integer informationId;
    public String title;
    public String coverImage;
    public String informationTypeName;
    public String gmtCreate;
    public Integer collectStatus;

    private Object articleCategory;
    private Object articleLabel;
    private Object informationType;
    private String content;
    private String informationSource;
    private List<String> articleCategoryNames;
    private List<String> articleLabelNames;
    private String videoPath;

    @Override
    public int getItemType() {
        return articleType;
    }
}
