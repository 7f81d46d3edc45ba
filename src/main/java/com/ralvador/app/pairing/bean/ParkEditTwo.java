/*
 * Pairs a Boolean status with an ApplyVoTwoInfo payload; Lombok adds accessors.
 */
package com.ralvador.app.pairing.bean;

import lombok.Data;

@Data
public class ParkEditTwo {
    /**
     * status : true
     * applyVo : {}
     */

    public Boolean status;
    public ApplyVoTwoInfo applyVo;
}
