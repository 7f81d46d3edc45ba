/*
 * Recursive business-type node: id, name and a list of nodes of the same type.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * description: 人才专区- 业务类型 实体类
 */
@Data
public class ChildrenListInfo {
    public Integer id;
    public String name;
    public List<ChildrenListInfo> list;
}
