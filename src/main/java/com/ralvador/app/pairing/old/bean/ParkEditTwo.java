/*
 * Same shape as ParkEditOne, but carrying ApplyVoTwoInfo as applyVo.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 *  编辑园区的第二步骤的实体类
 */

@Data
public class ParkEditTwo {

    public Boolean status;

    public ApplyVoTwoInfo applyVo;

}
