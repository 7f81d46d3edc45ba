/*
 * Recursive service-type node: each node has an id, a title and a list of nodes of the same type,
 * so nesting depth is unbounded. As the sample data shows, childTypeList may be empty or null.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

public class ChildTypeListInfo {


    /**
     * serviceTypeId : 1
     * title : 人力资源外包
     * childTypeList : [{"serviceTypeId":1,"title":"人力资源外包","childTypeList":[]},{"serviceTypeId":0,"title":"灵活用工解决方案","childTypeList":[{"serviceTypeId":0,"title":"派遣","childTypeList":null},{"serviceTypeId":0,"title":"外包","childTypeList":null},{"serviceTypeId":0,"title":"劳务","childTypeList":null}]},{"serviceTypeId":0,"title":"灵活用工解决方案","childTypeList":null},{"serviceTypeId":0,"title":"其他","childTypeList":null}]
     */

    public int serviceTypeId;
    public String title;
    public List<ChildTypeListInfo> childTypeList;

}
