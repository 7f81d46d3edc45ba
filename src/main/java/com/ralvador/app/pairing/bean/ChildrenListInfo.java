/*
 * Lombok bean for an id-and-name node whose list holds nested nodes of the same type, forming a
 * tree.
 */
package com.ralvador.app.pairing.bean;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class ChildrenListInfo {
    public Integer id;
    public String name;
    public List<ChildrenListInfo> list;
}
