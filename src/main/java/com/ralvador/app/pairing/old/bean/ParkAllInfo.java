/*
 * Groups three park lists into one Lombok @Data bean; unset lists stay null.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

@Data
public class ParkAllInfo {
    public List<ParkAreaInfo> parkEntryVos;
    public List<ParkAreaInfo> choiceParkVoList;
    public List<ParkListInfo> parkList;
}
