/*
 * Material of a sub work order, with its id, name and status code.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 * 子工单的材料
 */
@Data
public class MaterialListBean {
    private int materialId;
    private String materialName;
    /**
     * 材料状态 1未完成
     */
    private int materialStatus;
}
