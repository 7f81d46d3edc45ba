/*
 * Pairs a Boolean status flag with ApplyVoOneInfo as its applyVo.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 *  编辑园区的第一步骤
 */

@Data
public class ParkEditOne {

    public Boolean status;

    public ApplyVoOneInfo applyVo;

}
