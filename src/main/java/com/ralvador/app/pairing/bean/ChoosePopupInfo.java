/*
 * Serializable id-and-name option for a selection popup that carries its own selected flag.
 */
package com.ralvador.app.pairing.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@ToString
public class ChoosePopupInfo implements Serializable {
    public Integer id;
    public String name;
    /**
     * Starts unselected, and the two-argument constructor leaves it false as well.
     */
    public boolean isChoose = false;

    public ChoosePopupInfo(Integer id, String name) {
        this.id = id;
        this.name = name;
    }
}
