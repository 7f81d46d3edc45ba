/*
 * Node of a selectable category tree that carries list UI state (chosen, first load, expanded,
 * adapter position, kind) beside its id and name, with children below and a back-link to its
 * parent. Equality and hashing leave out the parent, so comparing nodes walks only downward. The
 * static chosenBranches turns a three-level tree into a pruned copy that keeps just the chosen
 * paths.
 */
package com.ralvador.app.pairing.old.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(exclude = "parent")
public class ChildrenInfo implements Serializable {

    public Integer id;
    public String name;
    private String lable;

    public List<ChildrenInfo> children;

    public boolean isChoose; //是否是选中状态
    public boolean isFirst = true;//标记是否是首次加载
    public ChildrenInfo parent;
    public boolean showChild;

    @Override
    public String toString() {
        // Hand-written so the parent shows only as its id; printing the whole parent would print
        // its children, this node among them, and recurse without end.
        return "ChildrenInfo(id=" + getId() + ", name=" + getName() + ", lable=" + getLable() + ", children="
                + getChildren() + ", isChoose=" + isChoose() + ", isFirst=" + isFirst() + ", parent="
                + (getParent() == null ? null : getParent().getId())
                + ", showChild=" + isShowChild() + ", pos=" + getPos() + ", type=" + getType() + ", isSingleChoose="
                + isSingleChoose() + ")";
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public boolean isSingleChoose() {
        return isSingleChoose;
    }

    public void setSingleChoose(boolean singleChoose) {
        isSingleChoose = singleChoose;
    }

    private int pos; //标记在adapter中位置
    private int type;//0-系统自带 1-自定子类目 2-自定子行业

    private boolean isSingleChoose;//标记是否是储存单个数据

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    // 名称为空时以 lable 代替
    public String getName() {
        // Null and empty names both fall back to lable, which may itself be null.
        if (TextUtils.isEmpty(name)) {
            return lable;
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ChildrenInfo> getChildren() {
        // A null list yields a new empty list that is not stored, so items added to it are lost.
        if (children == null) {
            return new ArrayList<>();
        }
        return children;
    }

    public void setChildren(List<ChildrenInfo> list) {
        this.children = list;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public ChildrenInfo getParent() {
        return parent;
    }

    public void setParent(ChildrenInfo parent) {
        this.parent = parent;
    }

    public boolean isShowChild() {
        return showChild;
    }

    public void setShowChild(boolean showChild) {
        this.showChild = showChild;
    }

    /**
     * The chosen branches of a three-level tree, to show a saved scope. The kept upper two levels are copies holding
     * only their chosen children, so the given tree (the cached service types) keeps its children lists.
     */
    public static List<ChildrenInfo> chosenBranches(List<ChildrenInfo> tree) {
        // Tests the isChoose field at each level, so an unchosen node drops its whole subtree.
        // Example: chosen top A with chosen middle B (leaves C chosen, D not) and unchosen middle
        // E gives [A'], where A' holds [B'] and B' holds [C]; A' and B' are new objects, while C
        // is the original leaf.
        return tree.stream().filter(top -> top.isChoose)
                .map(top -> chosenCopy(top, top.getChildren().stream().filter(middle -> middle.isChoose)
                        .map(middle -> chosenCopy(middle, middle.getChildren().stream().filter(leaf -> leaf.isChoose)
                                .collect(Collectors.toList())))
                        .collect(Collectors.toList())))
                .collect(Collectors.toList());
    }

    private static ChildrenInfo chosenCopy(ChildrenInfo node, List<ChildrenInfo> children) {
        // Only id, the resolved name and the chosen flag are copied; every other field keeps its
        // default, so the copy's parent is null, isFirst is true, and pos and type are zero.
        ChildrenInfo copy = new ChildrenInfo();
        copy.id = node.id;
        copy.name = node.getName();
        copy.isChoose = true;
        copy.children = children;
        return copy;
    }
}
