package com.ralvador.app.pairing.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class ChildrenInfo implements Serializable {

    public Integer id;
    public String name;
    public List<ChildrenInfo> children;

    /**
     * Lombok names these accessors isChoose()/setChoose(); isFirst starts true.
     */
    public boolean isChoose;
    public boolean isFirst = true;

}
