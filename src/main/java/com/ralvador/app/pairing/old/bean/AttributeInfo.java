/*
 * Holds one product attribute as read from JSON: Gson maps the key "attributeId" to id and "title"
 * to name. The bean also carries a product type, a deletion marker, creation and modification
 * stamps kept as plain strings, and a selection flag. Getters come from Lombok's @Data; the
 * setters, equals, hashCode and toString are written out and behave like the ones @Data would
 * produce. All seven fields take part in equality and hashing, so two copies of one attribute
 * differ once only one of them is marked as chosen.
 */
package com.ralvador.app.pairing.old.bean;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class AttributeInfo {
    
    @SerializedName(value = "attributeId")
    public Integer id;
    public Integer productType;
    
    @SerializedName(value = "title")
    public String name;
    
    /**
     * This is an Integer, so a missing value stays null and only equals another null.
     */
    public Integer isDelete;
    /**
     * Both stamps are raw text, so equality compares the exact characters rather than the moments
     * they describe.
     */
    public String gmtModified;
    public String gmtCreate;
    
    //是否被选
    public boolean isChoose;
    
    protected boolean canEqual(final Object other) {
        return other instanceof AttributeInfo;
    }
    
    public boolean equals(final Object o)
    {
        if (o == this) return true;
        if (!(o instanceof AttributeInfo)) return false;
        final AttributeInfo other = (AttributeInfo) o;
        if (!other.canEqual(this)) return false;
        // The primitive flag is compared first, then each object field in turn, with null matching
        // only null.
        if (this.isChoose() != other.isChoose()) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null) {
            if (other$id != null) return false;
        } else if (!this$id.equals(other$id)) return false;
        final Object this$productType = this.getProductType();
        final Object other$productType = other.getProductType();
        if (this$productType == null) {
            if (other$productType != null) return false;
        } else if (!this$productType.equals(other$productType)) return false;
        final Object this$isDelete = this.getIsDelete();
        final Object other$isDelete = other.getIsDelete();
        if (this$isDelete == null) {
            if (other$isDelete != null) return false;
        } else if (!this$isDelete.equals(other$isDelete)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null) {
            if (other$name != null) return false;
        } else if (!this$name.equals(other$name)) return false;
        final Object this$gmtModified = this.getGmtModified();
        final Object other$gmtModified = other.getGmtModified();
        if (this$gmtModified == null) {
            if (other$gmtModified != null) return false;
        } else if (!this$gmtModified.equals(other$gmtModified)) return false;
        final Object this$gmtCreate = this.getGmtCreate();
        final Object other$gmtCreate = other.getGmtCreate();
        if (this$gmtCreate == null) {
            if (other$gmtCreate != null) return false;
        } else if (!this$gmtCreate.equals(other$gmtCreate)) return false;
        return true;
    }
    
    public int hashCode()
    {
        final int PRIME = 59;
        int result = 1;
        // Uses the same 59-based fold as the other beans. A chosen attribute starts from 1 * 59 +
        // 79 = 138 and an unchosen one from 1 * 59 + 97 = 156, so the flag alone shifts the hash.
        result = result * PRIME + (this.isChoose() ? 79 : 97);
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $productType = this.getProductType();
        result = result * PRIME + ($productType == null ? 43 : $productType.hashCode());
        final Object $isDelete = this.getIsDelete();
        result = result * PRIME + ($isDelete == null ? 43 : $isDelete.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $gmtModified = this.getGmtModified();
        result = result * PRIME + ($gmtModified == null ? 43 : $gmtModified.hashCode());
        final Object $gmtCreate = this.getGmtCreate();
        result = result * PRIME + ($gmtCreate == null ? 43 : $gmtCreate.hashCode());
        return result;
    }
    
    public void setChoose(final boolean isChoose) {
        this.isChoose = isChoose;
    }
    
    public void setGmtCreate(final String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
    
    public void setGmtModified(final String gmtModified) {
        this.gmtModified = gmtModified;
    }
    
    /**
     * These setters assign without any check, so nulls pass straight into fields that equals and
     * hashCode read.
     */
    public void setId(final Integer id) {
        this.id = id;
    }
    
    public void setIsDelete(final Integer isDelete) {
        this.isDelete = isDelete;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public void setProductType(final Integer productType) {
        this.productType = productType;
    }
    
    @Override
    public String toString()
    {
        // Lists the fields in declaration order, which differs from the order equals checks them.
        return "AttributeInfo(id=" + this.getId() + ", productType=" + this.getProductType() + ", name=" + this.getName() + ", isDelete=" + this.getIsDelete() + ", gmtModified=" + this.getGmtModified() + ", gmtCreate=" + this.getGmtCreate() + ", isChoose=" + this.isChoose() + ")";
    }
}
