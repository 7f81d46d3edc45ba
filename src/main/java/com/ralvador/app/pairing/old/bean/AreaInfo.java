/*
 * Holds one node of an area tree: an id, a parent id, a name, a title, a selection flag and child
 * nodes of the same type. Gson reads the name from the JSON key "lable". Lombok's @Data supplies
 * the getters and setters, and the hand-written equals, hashCode and toString call them.
 */
package com.ralvador.app.pairing.old.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class AreaInfo implements Serializable {
    
    public Integer id;
    
    @SerializedName(value = "lable")
    public String name;
    /**
     * Children are compared, hashed and printed through the List methods, which call back into
     * each child, so all three methods walk the whole subtree.
     */
    public List<AreaInfo> children;
    /**
     * This flag is part of equals and hashCode, so changing it changes the hash of an instance
     * already held in a hash-based set or map.
     */
    public boolean isChoose;
    
    protected boolean canEqual(final Object other) {
        return other instanceof AreaInfo;
    }
    
    public boolean equals(final Object o)
    {
        if (o == this) return true;
        if (!(o instanceof AreaInfo)) return false;
        final AreaInfo other = (AreaInfo) o;
        // Asking the other object's canEqual lets a subclass that narrows canEqual refuse equality
        // in both directions.
        if (!other.canEqual(this)) return false;
        if (this.isChoose() != other.isChoose()) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null) {
            if (other$id != null) return false;
        } else if (!this$id.equals(other$id)) return false;
        // parentId and title are declared at the bottom of the class but are still checked here,
        // with null matching only null.
        final Object this$parentId = this.getParentId();
        final Object other$parentId = other.getParentId();
        if (this$parentId == null) {
            if (other$parentId != null) return false;
        } else if (!this$parentId.equals(other$parentId)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null) {
            if (other$name != null) return false;
        } else if (!this$name.equals(other$name)) return false;
        final Object this$children = this.getChildren();
        final Object other$children = other.getChildren();
        if (this$children == null) {
            if (other$children != null) return false;
        } else if (!this$children.equals(other$children)) return false;
        final Object this$title = this.getTitle();
        final Object other$title = other.getTitle();
        if (this$title == null) {
            if (other$title != null) return false;
        } else if (!this$title.equals(other$title)) return false;
        return true;
    }
    
    public int hashCode()
    {
        final int PRIME = 59;
        int result = 1;
        // Each field is folded in as result * 59 plus its part: 79 for true, 97 for false, 43 for
        // null. A node with every field null and the flag false gives 1 * 59 + 97 = 156, then 156
        // * 59 + 43 = 9247 after the id.
        result = result * PRIME + (this.isChoose() ? 79 : 97);
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $parentId = this.getParentId();
        result = result * PRIME + ($parentId == null ? 43 : $parentId.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $children = this.getChildren();
        result = result * PRIME + ($children == null ? 43 : $children.hashCode());
        final Object $title = this.getTitle();
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        return result;
    }
    
    @Override
    public String toString()
    {
        return "AreaInfo(id=" + this.getId() + ", name=" + this.getName() + ", children=" + this.getChildren() + ", isChoose=" + this.isChoose() + ", parentId=" + this.getParentId() + ", title=" + this.getTitle() + ")";
    }
    
    public Integer parentId;
    public String title;
}
