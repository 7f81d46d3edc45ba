/*
 * Carries the data of a product card sent as a custom chat message. onProcessMessage turns the
 * custom element's bytes into a string, parses it with Gson into a map and copies eight keys into
 * the public fields. AOSProductMessageHolder then reads those fields through the getters to fill
 * its card. The setters let the fields be filled without a message. businessID is read and written
 * only through its accessor pair, and onProcessMessage leaves it unchanged.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

import java.util.HashMap;
import java.util.List;

public class AOSProductMessageBean extends TUIMessageBean {

    /**
     * Identifier that AOSProductMessageHolder passes to the click callback when the card is
     * tapped.
     */
    public String requirementId;
    public String productName;
    public String coverImage;
    /**
     * Attribute labels; the holder shows at most the first two of them, plus an overflow marker
     * when there are three or more.
     */
    public List<String> productAttributeNames;
    public List<String> serviceCategoryNames;
    public String manufactor;
    public String shopName;
    public String releaseTime;
    public String businessID;

    @Override
    public String onGetDisplayString() {
        return null;
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        String data = new String(v2TIMMessage.getCustomElem().getData());
        try {
            // Parsing into a raw HashMap leaves each value as Gson's default type: JSON strings
            // stay String and JSON arrays become lists, so the casts below pick those out.
            final HashMap<String, Object> hashMap = new Gson().fromJson(data, HashMap.class);
            // The JSON literal null parses to null; the method then returns and every field keeps
            // its earlier value.
            if (hashMap == null) {
                return;
            }
            // A key missing from the payload reads as null, so the matching field is cleared
            // rather than left as it was.
            requirementId = (String) hashMap.get("requirementId");
            productName = (String) hashMap.get("productName");
            coverImage = (String) hashMap.get("coverImage");
            productAttributeNames = (List<String>) hashMap.get("productAttributeNames");
            serviceCategoryNames = (List<String>) hashMap.get("serviceCategoryNames");
            manufactor = (String) hashMap.get("manufactor");
            shopName = (String) hashMap.get("shopName");
            releaseTime = (String) hashMap.get("releaseTime");
        } catch (JsonSyntaxException e) {
            Log.e("AOSProductMessageBean", "onProcessMessage: custom data is not valid JSON", e);
        }
    }

    public String getBusinessID() {
        return businessID;
    }

    public void setBusinessID(String businessID) {
        this.businessID = businessID;
    }

    public String getRequirementId() {
        return requirementId;
    }

    public void setRequirementId(String requirementId) {
        this.requirementId = requirementId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public List<String> getProductAttributeNames() {
        return productAttributeNames;
    }

    public void setProductAttributeNames(List<String> productAttributeNames) {
        this.productAttributeNames = productAttributeNames;
    }

    public List<String> getServiceCategoryNames() {
        return serviceCategoryNames;
    }

    public void setServiceCategoryNames(List<String> serviceCategoryNames) {
        this.serviceCategoryNames = serviceCategoryNames;
    }

    public String getManufactor() {
        return manufactor;
    }

    public void setManufactor(String manufactor) {
        this.manufactor = manufactor;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

}
