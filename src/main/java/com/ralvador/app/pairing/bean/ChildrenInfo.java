package com.ralvador.app.pairing.bean;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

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

    /**
     * The chosen branches of a three-level tree, to show a saved scope. The kept upper two levels are copies holding
     * only their chosen children, so the given tree (the cached service types) keeps its children lists.
     */
    public static List<ChildrenInfo> chosenBranches(List<ChildrenInfo> tree) {
        return tree.stream().filter(top -> top.isChoose)
                .map(top -> chosenCopy(top, top.children.stream().filter(middle -> middle.isChoose)
                        .map(middle -> chosenCopy(middle, middle.children.stream().filter(leaf -> leaf.isChoose)
                                .collect(Collectors.toList())))
                        .collect(Collectors.toList())))
                .collect(Collectors.toList());
    }

    private static ChildrenInfo chosenCopy(ChildrenInfo node, List<ChildrenInfo> children) {
        ChildrenInfo copy = new ChildrenInfo();
        copy.id = node.id;
        copy.name = node.name;
        copy.isChoose = true;
        copy.children = children;
        return copy;
    }
}
