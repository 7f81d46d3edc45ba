package com.ralvador.app.pairing.agreement;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.server.Store;
import com.ralvador.app.pairing.settings.SignedInTest;

/**
 * The agreement tests' parties: a MAH (demand side) with a business card, a product and a requirement, and a CBO
 * (service side) with its card, who applies for admission on that requirement. Both act through the server's own
 * endpoints, as their screens send them.
 */
public abstract class AgreementTestBase extends SignedInTest {

    /** The account's business entity and business card (its shop), as the qualification and card forms save them. */
    static JsonObject shop(String phone, int role, String shopName) {
        call(phone, role, "/pairing/shop/qualification/modify", "{\"enterpriseType\":1,\"taxesType\":1,\"staffSize\":2,\"userType\":" + role
                + ",\"enterpriseName\":\"" + shopName + "有限公司\",\"taxIdNumber\":\"91440101MA5XXXXX1X\","
                + "\"identityImages\":[{\"imageType\":1,\"imageUrl\":\"upload/license.png\"}]}");
        call(phone, role, "/pairing/shop/card/modify", "{\"provinceName\":\"广东省\",\"provinceId\":440000,\"cityName\":\"广州市\","
                + "\"cityId\":440100,\"contactName\":\"张经理\",\"shopName\":\"" + shopName + "\",\"contactPhone\":\"" + phone + "\"}");
        JsonObject u = user(phone);
        return server.store().first("shop", x -> Store.same(x.get("userId"), u.get("userId")));
    }

    /** The MAH's published requirement for a new product of the name; its id. */
    static int requirement(String mah, String productName) {
        int productId = call(mah, 2, "/pairing/produact/edit", "{\"productCategory\":1,\"goodsName\":\"通用名\",\"regNo\":\"国药准字H0001\","
                + "\"productSpecsDesc\":\"10mg*20片\",\"productName\":\"" + productName + "\",\"manufactor\":\"某药业\"}").getAsInt();
        return call(mah, 2, "/pairing/require/create-require", "{\"productId\":" + productId + ",\"contact\":\"王经理\","
                + "\"contactPhone\":\"13900000000\",\"requiremenDesc\":\"寻找区域推广服务商\",\"requirementArea\":[{\"id\":440000,\"name\":\"广东省\"}],"
                + "\"requirementService\":[{\"id\":2,\"name\":\"学术会议\"}]}").getAsInt();
    }

    /** The CBO's application for admission on the requirement (as ApplyContractActivity submits it); the agreement. */
    static JsonObject apply(String cbo, JsonObject cboShop, JsonObject mahShop, int requirementId) {
        call(cbo, 1, "/pairing/agreement/submit", "{\"requirementIds\":[" + requirementId + "],\"requirementShopId\":"
                + mahShop.get("shopId") + ",\"serviceShopId\":" + cboShop.get("shopId") + ",\"distributionCompany\":\"广州医药有限公司\","
                + "\"signupArea\":[{\"id\":0,\"name\":\"全国\"}],\"signupHospitalGrade\":[{\"id\":0,\"name\":\"不限\"}],"
                + "\"signupService\":[{\"id\":2,\"name\":\"学术会议\"}]}");
        return agreementOf(cboShop, mahShop);
    }

    static JsonObject agreementOf(JsonObject cboShop, JsonObject mahShop) {
        return server.store().first("agreement", a -> Store.same(a.get("serviceShopId"), cboShop.get("shopId"))
                && Store.same(a.get("requirementShopId"), mahShop.get("shopId")));
    }

    static int status(JsonObject agreement) {
        return agreement.get("status").getAsInt();
    }
}
