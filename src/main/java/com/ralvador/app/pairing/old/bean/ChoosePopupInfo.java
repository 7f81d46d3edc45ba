/*
 * Serializable entry carrying an id, a name and a selection flag that starts false.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ChoosePopupInfo implements Serializable {

    public Integer id;

    public String name;

    public boolean isChoose = false;

    /**
     * Sets only id and name, so isChoose keeps its default false.
     */
    public ChoosePopupInfo(Integer id, String name) {
        this.id = id;
        this.name = name;
    }
}
