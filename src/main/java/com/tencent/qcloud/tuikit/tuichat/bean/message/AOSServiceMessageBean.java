/*
 * Carries the data of a service card sent as a custom chat message. onProcessMessage decodes the
 * custom element's bytes, parses them with Gson into a map and copies eight keys into the public
 * fields, converting the two numeric ones from Double to int. AOSServiceMessageHolder then reads
 * these fields, directly or through the getters, to fill its card. The setters let the fields be
 * filled without a message.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

import java.util.HashMap;
import java.util.List;

public class AOSServiceMessageBean extends TUIMessageBean {

    /**
     * Passed to the click callback by AOSServiceMessageHolder when the card is tapped.
     */
    public int serviceId;
    public List<String> productDepartmentNames;
    /**
     * The holder checks this list for two fixed category names, and each one it finds turns on its
     * own tag.
     */
    public List<String> productCategoryNames;
    public String serviceName;
    public String coverImage;
    /**
     * The holder shows only the first name when the list has one entry; otherwise it shows the
     * first name plus the list's size.
     */
    public List<String> areaNames;
    public String shopName;
    /**
     * Shown in the card as a plain number.
     */
    public int serviceTimes;
    public String businessID;

    @Override
    public String onGetDisplayString() {
        return null;
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = new String(v2TIMMessage.getCustomElem().getData());
        try {
            // Values keep Gson's default types here, so JSON arrays come back as lists and JSON
            // strings as String, which the casts below rely on.
            final HashMap<String, Object> hashMap = new Gson().fromJson(data, HashMap.class);
            // The JSON literal null parses to null; the method then returns and every field keeps
            // its earlier value.
            if (hashMap == null) {
                return;
            }

            // Gson parses JSON numbers into Double
            serviceId = (int) ((Double) hashMap.get("serviceId") * 100.0 / 100.0);
            productDepartmentNames = (List<String>) hashMap.get("productDepartmentNames");
            productCategoryNames = (List<String>) hashMap.get("productCategoryNames");
            serviceName = (String) hashMap.get("serviceName");
            coverImage = (String) hashMap.get("coverImage");
            areaNames = (List<String>) hashMap.get("areaNames");
            shopName = (String) hashMap.get("shopName");
            // Multiplying and then dividing by 100.0 cancel out, and the int cast truncates toward
            // zero: 12.0 gives 12 and 12.7 also gives 12. serviceId above is converted the same
            // way.
            serviceTimes = (int) ((Double) hashMap.get("serviceTimes") * 100.0 / 100.0);
        } catch (JsonSyntaxException e) {
            Log.e("AOSServiceMessageBean", "onProcessMessage: custom data is not valid JSON", e);
        }
    }

    public List<String> getProductCategoryNames() {
        return productCategoryNames;
    }

    public void setProductCategoryNames(List<String> productCategoryNames) {
        this.productCategoryNames = productCategoryNames;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public List<String> getProductDepartmentNames() {
        return productDepartmentNames;
    }

    public void setProductDepartmentNames(List<String> productDepartmentNames) {
        this.productDepartmentNames = productDepartmentNames;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public List<String> getAreaNames() {
        return areaNames;
    }

    public void setAreaNames(List<String> areaNames) {
        this.areaNames = areaNames;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getServiceTimes() {
        return serviceTimes;
    }

    public void setServiceTimes(int serviceTimes) {
        this.serviceTimes = serviceTimes;
    }

}
