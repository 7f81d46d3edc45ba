/*
 * Pairs a Boolean status with an ApplyVoThreeInfo payload; Lombok adds accessors.
 */
package com.ralvador.app.pairing.bean;

import lombok.Data;

@Data
public class ParkEditThree {
    /**
     * status : true
     * applyVo : {}
     */

    public Boolean status;
    public ApplyVoThreeInfo applyVo;
}
