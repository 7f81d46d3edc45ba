/*
 * Same shape as ParkEditOne, but carrying ApplyVoThreeInfo as applyVo.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 *  编辑园区的第三步骤
 */

@Data
public class ParkEditThree {

    public Boolean status;

    public ApplyVoThreeInfo applyVo;

}
