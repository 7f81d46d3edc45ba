/*
 * Write-only node of the selected service tree, holding an id, a name and child nodes of the same
 * type, so a selection nests to any depth.
 */
package com.ralvador.app.pairing.newest.entity;

import java.util.List;

/**
 * 选中的服务项目（树形，子项放在 childrenItem）
 */
public class ServiceItemEntity {

    /**
     * Boxed, so an id can stay null instead of 0.
     */
    private Integer serviceItemId;
    private String serviceItemName;
    private List<ServiceItemEntity> childrenItem;

    public void setServiceItemId(Integer serviceItemId) {
        this.serviceItemId = serviceItemId;
    }

    public void setServiceItemName(String serviceItemName) {
        this.serviceItemName = serviceItemName;
    }

    public void setChildrenItem(List<ServiceItemEntity> childrenItem) {
        this.childrenItem = childrenItem;
    }
}
