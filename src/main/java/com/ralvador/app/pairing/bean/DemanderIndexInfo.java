/*
 * Plain public fields without Lombok for index data: cover image, service text, four integer
 * counts and service type trees.
 */
package com.ralvador.app.pairing.bean;

import java.util.List;

public class DemanderIndexInfo {
    public String coverImage;
    public String serviceVo;
    public Integer contractNum;
    public Integer appraiseNum;
    public Integer checkNum;
    public Integer signedNum;
    public List<ChildTypeListInfo> list;
}
