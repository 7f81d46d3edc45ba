/*
 * A serializable tree node with an id and a name, whose child list nests further nodes.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class KVInfo implements Serializable {

    public Integer id;
    public String name;
    public List<KVInfo> child;
    /**
     * Being primitive, this defaults to false, and Lombok drops the is prefix, giving setChoose().
     */
    public boolean isChoose;

    public KVInfo(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

}
