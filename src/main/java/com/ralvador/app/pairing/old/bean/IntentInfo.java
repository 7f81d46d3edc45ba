/*
 * Serializable pair of a shop id and a requirement id, which the constructor sets together.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

public class IntentInfo implements Serializable {
    public Integer shopId;
    public Integer requirementId;

    public IntentInfo(Integer shopId, Integer requirementId) {
        this.shopId = shopId;
        this.requirementId = requirementId;
    }
}
