/*
 * Recursive tree node pairing a title with a service type id.
 */
package com.ralvador.app.pairing.bean;

import java.util.List;

public class ChildTypeListInfo {
    public String title;
    public int serviceTypeId;
    /**
     * Child nodes of this same type, so the tree can nest to any depth.
     */
    public List<ChildTypeListInfo> childTypeList;
}
