/*
 * Holds one order's data in a serializable bean with public fields, and Lombok's @Data generates
 * accessors, equals, hashCode and toString over all of them. copy() runs the whole object through
 * Gson, to JSON and back, so the lists and OrderDetailInfo entries in the result are new objects.
 */
package com.ralvador.app.pairing.old.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class OrderInfo implements Serializable {

    public Integer orderId;

    public String orderNo;

    public Long orderAmount;

    //订单来源
    public Integer orderSource;

    //服务商名称
    public String serviceShopName;

    //需求方名称
    public String requirementShopName;

    //项目名称
    public String productName;

    public String createTime;

    //订单状态
    public Integer orderStatus;

    public Integer paymentStatus;

    public Integer invoiceStatus;

    //服务类目名称
    public List<String> serviceCategoryNames;

    public Integer appraiseStatus;

    //服务费
    public Long serviceCharge;

    //发票类型
    public Integer invoiceType;

    public String agreementNo;

    public Integer productId;

    //签约项目ID逗号隔开
    public String signupProductIds;

    public String agreementEndTime;

    public List<String> signupServiceNames;

    //签约区域
    public List<String> signupAreaNames;

    //签约医院等级
    public List<String> signupHospitalGradeNames;

    //签约医院
    public List<String> signupHospitalNames;

    /**
     * copy() rebuilds these entries through Gson, so OrderDetailInfo must serialize and parse with
     * Gson's default rules.
     */
    public List<OrderDetailInfo> orderDetail;

    public Integer agreementId;
    //服务兑付单名称
    public String taxServiceName;
    //最近一年累计签约金额
    public Long recentYearTotalAmount;
    //近期内购买服务订单金额
    public Long recentMonthTotalAmount;
    //开票时间
    public String invoiceTime;
    //个税服务费缴纳状态
    public Integer taxPaymentStatus;
    //个税缴款通知变更审核状态
    public Integer changeReviewStatus;

    //服务商账户id
    public String serviceAccount;
    //服务商账户昵称
    public String serviceNickname;
    //需求方账户id
    public String requirementAccount;
    //需求方账户昵称
    public String requirementNickname;
    //第二纳税人类型
    public Integer serviceTaxType;
    //来源企业ID
    public Integer taxSourceCompanyId;
    //来源企业名称
    public String taxSourceCompanyName;
    //签约项目ID逗号隔开
    public String agreementSignupProductIds;
    //个税缴纳变更记录
    public String changeComments;
    //服务商主体ID
    public Integer serviceShopId;

    //交易渠道
    public int tradeChannel;
    //交易渠道名称
    public String tradeChannelName;
    //交易类型
    public int tradeType;

    /**
     * Lombok names the accessors isChoose() and setChoose() for this boolean, and copy() carries
     * its current value over.
     */
    public boolean isChoose = false;
    //交易状态
    public int tradeStatus;

    // deep copy via a JSON round trip
    public OrderInfo copy(){
        // Gson leaves null fields out of the JSON by default, so they stay null in the copy.
        String json = new Gson().toJson(this);

        // Gson builds the result with the implicit no-argument constructor, then overwrites each
        // field found in the JSON.
        return  new Gson().fromJson(json,OrderInfo.class);
    }
}
