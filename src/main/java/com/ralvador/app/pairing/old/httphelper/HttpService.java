/*
 * Declares a Retrofit client for a server API whose endpoints all sit under a pairing path and all
 * use POST. Each method binds one path to its arguments and to a response wrapped in Root,
 * delivered as an RxJava Observable. Arguments travel as URL-encoded form fields, as a single
 * object body serialized by the Retrofit instance's converter, or as multipart parts;
 * parameterless methods post an empty body. Several paths are served by overloads that send
 * different field sets to one endpoint, and some pairs differ only by a v2 path. The interface
 * holds no state, so any order between calls is up to callers.
 */
package com.ralvador.app.pairing.old.httphelper;

import com.ralvador.app.pairing.newest.entity.AgreementRequestEntity;
import com.ralvador.app.pairing.newest.entity.ChooseCompanyEntity;
import com.ralvador.app.pairing.newest.entity.FeedbackRequest;
import com.ralvador.app.pairing.newest.entity.InvoiceInfoRequest;
import com.ralvador.app.pairing.newest.entity.PlatformNoticeEntity;
import com.ralvador.app.pairing.newest.entity.ServiceCentreRequest;
import com.ralvador.app.pairing.newest.entity.ServiceResultRequest;
import com.ralvador.app.pairing.newest.entity.SimpleEntity;
import com.ralvador.app.pairing.newest.entity.UploadEntity;
import com.ralvador.app.pairing.newest.order.v160.OrderCreateRequest160;
import com.ralvador.app.pairing.newest.order.v170.OrderCreateRequest;
import com.ralvador.app.pairing.old.bean.ADEntity;
import com.ralvador.app.pairing.old.bean.AccountInfo;
import com.ralvador.app.pairing.old.bean.AdmitChooseInfo;
import com.ralvador.app.pairing.old.bean.AgreementListInfo;
import com.ralvador.app.pairing.old.bean.ApplyPayInfo;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.AttributeInfo;
import com.ralvador.app.pairing.old.bean.BannerInfo;
import com.ralvador.app.pairing.old.bean.BusinessEntity;
import com.ralvador.app.pairing.old.bean.CardDetailEntity;
import com.ralvador.app.pairing.old.bean.CheckRecordInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.DemanderIndexInfo;
import com.ralvador.app.pairing.old.bean.EmpowerInfo;
import com.ralvador.app.pairing.old.bean.EnableServiceOrderInfo;
import com.ralvador.app.pairing.old.bean.EnumsInfo;
import com.ralvador.app.pairing.old.bean.GetPayInfo;
import com.ralvador.app.pairing.old.bean.InvoiceDetailInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.MsgCenterInfo;
import com.ralvador.app.pairing.old.bean.MsgInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.NewsInfo;
import com.ralvador.app.pairing.old.bean.OrderChangeRecordEntity;
import com.ralvador.app.pairing.old.bean.OrderDetailsBean;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.bean.OrderQuestionnaireRequiredListDTO;
import com.ralvador.app.pairing.old.bean.PassWordKeyInfo;
import com.ralvador.app.pairing.old.bean.PayInfo;
import com.ralvador.app.pairing.old.bean.PlatformServiceInfo;
import com.ralvador.app.pairing.old.bean.ProductChooseInfo;
import com.ralvador.app.pairing.old.bean.ProductSpecsInfo;
import com.ralvador.app.pairing.old.bean.ProviderIndexInfo;
import com.ralvador.app.pairing.old.bean.QualificationEntity;
import com.ralvador.app.pairing.old.bean.ReadStatusInfo;
import com.ralvador.app.pairing.old.bean.RelationOrderInfo;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.bean.ServerInterestInfo;
import com.ralvador.app.pairing.old.bean.ServiceOrderProgressInfo;
import com.ralvador.app.pairing.old.bean.ServiceOrderRecordInfo;
import com.ralvador.app.pairing.old.bean.ShareInfo;
import com.ralvador.app.pairing.old.bean.ShopInfo;
import com.ralvador.app.pairing.old.bean.ShopStatusInfo;
import com.ralvador.app.pairing.old.bean.StatisticsEntity;
import com.ralvador.app.pairing.old.bean.SubInfo;
import com.ralvador.app.pairing.old.bean.TradeProgressInfo;
import com.ralvador.app.pairing.old.bean.TransactionFlowInfo;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.bean.VerifiedEntity;
import com.ralvador.app.pairing.old.bean.request.RelationContractRequest;
import com.ralvador.app.pairing.old.bean.request.ServiceOrderListRequest;
import com.ralvador.app.pairing.old.bean.request.ServiceOrderSubUserChangedRequest;
import com.ralvador.app.pairing.old.model.VersionInfo;
import com.garleria.base.http.Root;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit builds the implementation at runtime from these annotations, so each method needs
 * exactly one HTTP annotation and legal parameter annotations, or Retrofit throws when that method
 * is first invoked. Each returned Observable is cold: no request leaves until it is subscribed,
 * and subscribing twice sends the request twice, so a caller that needs one result should
 * subscribe once or share the stream. Observable return types only work when the Retrofit instance
 * has an RxJava 2 call adapter, and the Body and Root types need a matching converter.
 */
public interface HttpService {

    //登录
    @FormUrlEncoded
    @POST("/pairing/user/token/refresh")
    Observable<Root<UserInfo>> autoLogin(@Field("token") String token);

    /**
     * 发送短信验证码
     */
    @FormUrlEncoded
    @POST("/pairing/common/sms")
    Observable<Root<String>> getCode(@Field("phone") String phone, @Field("type") int type);

    /**
     * 获取最新协议
     */
    @POST("/pairing/common/real-agreement")
    Observable<Root<String>> getAgreement();

    /**
     * 获取用户信息
     */
    @POST("/pairing/user/information")
    Observable<Root<UserInfo>> getUserInfo();

    /**
     * 获取密码加密key
     */
    @POST("/pairing/user/pwdkey")
    Observable<Root<PassWordKeyInfo>> getPwdkey();

    /**
     * 检查版本更新
     */
    @FormUrlEncoded
    @POST("/pairing/common/upgrade")
    Observable<Root<VersionInfo>> getUpgrade(@Field("versionNo") String versionNo);

    /**
     * 获取枚举
     */
    @POST("/pairing/common/enums")
    Observable<Root<EnumsInfo>> getEnums();

    /**
     * 验证手机号
     */
    @FormUrlEncoded
    @POST("/pairing/user/phone-verify")
    Observable<Root<String>> verifyPhone(@Field("phone") String phone, @Field("code") String code);

    /**
     * 修改手机号
     */
    @FormUrlEncoded
    @POST("/pairing/user/phone-modify")
    Observable<Root<String>> modifyPhone(@Field("oldPhone") String oldPhone, @Field("phone") String phone, @Field("code") String code, @Field("isRealName") int isRealName);

    //商铺主体 start
    /**
     * 完善主体信息
     */
    @POST("/pairing/shop/card/modify")
    Observable<Root<String>> editCard(@Body CardDetailEntity entity);

    /**
     * 查询店铺审核主体信息
     */
    @POST("/pairing/shop/card/get")
    Observable<Root<CardDetailEntity>> getCardDetails();

    /**
     * 查询主体变更审批信息
     */
    @POST("/pairing/shop/card-change-detail/get")
    Observable<Root<CardDetailEntity>> getCardChangeDetails();
    //商铺主体 end

    //商铺资质 start
    /**
     * 完善商铺资质
     */
    @POST("/pairing/shop/qualification/modify")
    Observable<Root<Integer>> editQualification(@Body QualificationEntity entity);

    /**
     * 查询商铺资质
     */
    @POST("/pairing/shop/qualification/get")
    Observable<Root<QualificationEntity>> getQualification();

    /**
     * 查询商铺资质列表
     */
    @POST("/pairing/shop/qualification")
    Observable<Root<List<CardDetailEntity.QualificationsDTO>>> getQualificationList();

    /**
     * 查看商铺资质变更记录
     */
    @POST("/pairing/shop/qualification-change-detail/get")
    Observable<Root<QualificationEntity>> getQualificationChange();
    //商铺资质 end

    /**
     * 现在是 信息填写页面检查是否有实名认证的
     */
    @POST("/pairing/realname/get")
    Observable<Root<VerifiedEntity>> getRealName();

    /**
     * 开户指引
     */
    @POST("/pairing/common/account/opening/guidelines")
    Observable<Root<String>> getGuidelines();


    /**
     * 编辑子账户
     */
    @FormUrlEncoded
    @POST("/pairing/user/subUser-update")
    Observable<Root<String>> editChild(@Field("subUserId") int subUserId, @Field("nickName") String nickName, @Field("contactPhone") String contactPhone, @Field("acceptSubmitAuthStatus") int acceptSubmitAuthStatus);

    //消息中心  start
    @FormUrlEncoded
    @POST("/pairing/notice/notification-list")
    Observable<Root<ListRoot<MsgInfo>>> getNotificationList(@Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage, @Field("messageType") int messageType);

    /**
     * Sends platformRole as the only form field. Being a primitive int it is always present, so a
     * role of 0 is posted as platformRole=0 rather than left out. The reply is only a String
     * inside Root, and the call itself updates no client state, so any role the app keeps locally
     * has to be changed by the caller once the response arrives.
     */
    @FormUrlEncoded
    @POST("/pairing/notice/switch-mode")
    Observable<Root<String>> switchMode(@Field("platformRole") int platformRole);
    //消息中心  end

    /**
     * 查询产品相关属性
     */
    @FormUrlEncoded
    @POST("/pairing/common/product-attribute")
    Observable<Root<List<AttributeInfo>>> getProductAttribute(@Field("productType") int productType);

    /**
     * 查询产品相关规格
     */
    @FormUrlEncoded
    @POST("/pairing/common/product-specs")
    Observable<Root<List<ProductSpecsInfo>>> getProductSpecs(@Field("productType") int productType);

    /**
     * 查询关联产品列表
     */
    @FormUrlEncoded
    @POST("/pairing/produact/correlation/product/list")
    Observable<Root<List<ProductChooseInfo>>> getCorrelationProductList(@Field("productIds") String productIds, @Field("excludeProductIds") String excludeProductIds, @Field("agreementId") String agreementId, @Field("orderId") String orderId, @Field("keyWords") String keyWords);

    //服务单  start
    /**
     * 服务单列表查询
     */
    @POST("/pairing/service/order/list")
    Observable<Root<ListRoot<OrderEntity>>> getServiceOrderList(@Body ServiceOrderListRequest entity);

    /**
     * 服务单列表查询
     */
    @FormUrlEncoded
    @POST("/pairing/service/order/list")
    Observable<Root<ListRoot<OrderEntity>>> getServiceOrderList(@Field("orderStatus") int orderStatus, @Field("keyword") String keyword, @Field("orderSource") int orderSource, @Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage);

    /**
     * 服务单列表查询
     */
    @FormUrlEncoded
    @POST("/pairing/service/order/list")
    Observable<Root<ListRoot<OrderEntity>>> getServiceOrderList(@Field("orderStatus") int orderStatus, @Field("keyword") String keyword, @Field("orderSource") int orderSource, @Field("orderType") int orderType, @Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage);

    /**
     * 修改服务单
     */
    @POST("/pairing/service/order/modify")
    Observable<Root<String>> modifyOrder(@Body OrderCreateRequest160 entity);

    /**
     * 修改服务单
     */
    @POST("/pairing/service/order/modify/v2")
    Observable<Root<String>> modifyOrderV2(@Body OrderCreateRequest entity);

    /**
     * 更改草稿服务单
     */
    @POST("/pairing/service/order/modify-draft")
    Observable<Root<String>> modifyOrderDraft(@Body OrderCreateRequest160 entity);

    /**
     * 更改草稿服务单
     */
    @POST("/pairing/service/order/modify-draft/v2")
    Observable<Root<String>> modifyOrderDraftV2(@Body OrderCreateRequest entity);

    /**
     * 服务单详情查询
     */
    @FormUrlEncoded
    @POST("/pairing/service/order/detail")
    Observable<Root<OrderEntity>> getOrderDetails(@Field("orderId") int orderId);

    /**
     * 更改服务单
     */
    @POST("/pairing/service/order/change")
    Observable<Root<String>> changeOrder(@Body OrderCreateRequest160 entity);

    /**
     * 更改服务单
     */
    @POST("/pairing/service/order/change/v2")
    Observable<Root<String>> changeOrderV2(@Body OrderCreateRequest entity);

    /**
     * 查询变更记录列表
     */
    @FormUrlEncoded
    @POST("/pairing/service/order/change/list")
    Observable<Root<ListRoot<OrderChangeRecordEntity>>> getOrderChangeList(@Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage, @Field("orderId") int orderId);

    /**
     * 查询服务单变更详情
     */
    @FormUrlEncoded
    @POST("/pairing/service/order/change/detail")
    Observable<Root<OrderEntity>> getOrderChangeDetails(@Field("orderId") int orderId);

    /**
     * 修改服务单状态
     */
    @FormUrlEncoded
    @POST("/pairing/service/order/modify-order-status")
    Observable<Root<String>> modifyOrderStatus(@Field("orderId") int orderId, @Field("status") int status, @Field("content") String reason);

    /**
     * 修改服务单状态,含流向账户
     */
    @FormUrlEncoded
    @POST("/pairing/service/order/modify-order-status")
    Observable<Root<String>> modifyOrderStatus(@Field("orderId") int orderId, @Field("status") int status, @Field("content") String reason, @Field("bankAccountId") int bankAccountId, @Field("reviewMode") Integer reviewMode, @Field("preReviewUserIds") String preReviewUserIds, @Field("reviewUserIds") String reviewUserIds, @Field("isFillQuestionnaire") int isFillQuestionnaire, @Field("isDistributionQuestion") int isDistributionQuestion);

    /**
     * 修改服务单状态
     */
    @FormUrlEncoded
    @POST("/pairing/service/order/modify-order-status")
    Observable<Root<String>> modifyOrderStatus(@Field("orderId") int orderId, @Field("status") int status, @Field("content") String reason, @Field("reviewMode") Integer reviewMode, @Field("preReviewUserIds") String preReviewUserIds, @Field("reviewUserIds") String reviewUserIds, @Field("isFillQuestionnaire") int isFillQuestionnaire, @Field("isDistributionQuestion") int isDistributionQuestion);

    /**
     * 查询服务单关联调研列表
     */
    @FormUrlEncoded
    @POST("/pairing/service/order/relation/research/list")
    Observable<Root<ListRoot<OrderQuestionnaireRequiredListDTO>>> getRelationResearchList(@Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage, @Field("signupProductIds") String signupProductIds, @Field("keyWords") String keyWords);

    /**
     * 修改流向账户
     */
    @FormUrlEncoded
    @POST("/pairing/service/order/modify-order-bank-account")
    Observable<Root<String>> modifyOrderBankAccount(@Field("orderId") int orderId, @Field("bankAccountId") int bankAccountId);

    /**
     * 获取关联工具地址
     */
    @FormUrlEncoded
    @POST("/pairing/efficiency/tool/get-relation-tool-url")
    Observable<Root<String>> getRelationToolUrl(@Field("projectId") int projectId, @Field("orderId") int orderId);


    /**
     * 修改订单问卷配置
     */
    @FormUrlEncoded
    @POST("/pairing/service/order/review/config/modify")
    Observable<Root<String>> modifyReviewConfig(@Field("orderId") int orderId, @Field("reviewMode") int reviewMode, @Field("preReviewUserIds") String preReviewUserIds, @Field("reviewUserIds") String reviewUserIds, @Field("isFillQuestionnaire") Integer isFillQuestionnaire, @Field("isDistributionQuestion") Integer isDistributionQuestion);
    //服务单  end


    /**
     * 分页查询子账户,列表
     */
    @FormUrlEncoded
    @POST("/pairing/user/subSuser")
    Observable<Root<ListRoot<SubInfo>>> getSubUser(@Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage);

    /**
     * 停用启用子账户
     */
    @FormUrlEncoded
    @POST("/pairing/user/subUser-enable-user-account")
    Observable<Root<String>> enableSubUsers(@Field("subUserId") int subUserId, @Field("isEnable") int isEnable);


    //查询地区树
    @POST("/pairing/common/area/tree")
    Observable<Root<List<AreaInfo>>> getArea();

    /**
     * 查询产品图谱和产品目录
     */
    @POST("/pairing/common/medicine-category")
    Observable<Root<List<AreaInfo>>> getMedicineCategory();

    /**
     * 获取服务费率
     */
    @FormUrlEncoded
    @POST("/pairing/service/order/service-rate/get")
    Observable<Root<Float>> getServiceRate(@Field("agreementId") int agreementId);

    /**
     * 获取业务领域
     */
    @POST("/pairing/common/service-type")
    Observable<Root<List<ChildrenInfo>>> getServiceType();

    /**
     * 获取医院科室
     */
    @POST("/pairing/common/hospital/department")
    Observable<Root<List<ChildrenInfo>>> getDepartment();


    /**
     * 轮播广告
     */
    @FormUrlEncoded
    @POST("/pairing/ad/material")
    Observable<Root<List<ADEntity>>> getAd(@Field("adPosition") int adPosition);

    /**
     * 消息中心
     */
    @POST("/pairing/notice/notification-center-list")
    Observable<Root<MsgCenterInfo>> notificationCenterList();

    /**
     * 完善公司信息
     */
    @FormUrlEncoded
    @POST("/pairing/enterprise/add")
    Observable<Root<String>> addEnterprise(@Field("enterpriseName") String enterpriseName, @Field("taxIdNumber") String taxNum);

    /**
     * 分页查询子账户
     */
    @FormUrlEncoded
    @POST("/pairing/user/subSuser")
    Observable<Root<ListRoot<SubInfo>>> getSubUsers(@Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage);


    /**
     * 代授权统计
     */
    @POST("/pairing/empower/statistics/get")
    Observable<Root<EmpowerInfo>> getEmpower();

    /**
     * 获取用户被允许代授权的服务单
     */
    @FormUrlEncoded
    @POST("/pairing/empower/order/list")
    Observable<Root<ListRoot<EnableServiceOrderInfo>>> getEmpowerOrderList(@Field("orderStatus") int orderStatus, @Field("paymentStatus") int paymentStatus, @Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage);

    /**
     * 代授权 服务单详情
     */
    @FormUrlEncoded
    @POST("/pairing/empower/order/get")
    Observable<Root<EnableServiceOrderInfo>> getEnableOrderDetail(@Field("orderId") int orderId);

    /**
     * 代授权 子服务单详情
     */
    @FormUrlEncoded
    @POST("/pairing/empower/order/sub/detail/get")
    Observable<Root<OrderDetailsBean>> getChildEnableOrderDetail(@Field("orderDetailId") int orderDetailId);

    /**
     * 代授权 子服务单进展
     */
    @FormUrlEncoded
    @POST("/pairing/empower/order/sub/progress")
    Observable<Root<List<ServiceOrderProgressInfo>>> getChildEnableOrderProgress(@Field("orderDetailId") int orderDetailId);

    /**
     * 代授权 子服务单操作记录
     */
    @FormUrlEncoded
    @POST("/pairing/empower/order/sub/operate/record/list")
    Observable<Root<List<ServiceOrderRecordInfo>>> getChildEnableOrderRecord(@Field("orderDetailId") int orderDetailId);


    /**
     * 代授权 子服务单验收
     */
    @FormUrlEncoded
    @POST("/pairing/empower/order/sub/accept")
    Observable<Root<String>> empowerOrderSubAccept(@Field("orderDetailId") int orderDetailId, @Field("acceptStatus") int acceptStatus, @Field("content") String content);

    /**
     * 代授权 子服务单确认
     */
    @FormUrlEncoded
    @POST("/pairing/empower/order/sub/confirm")
    Observable<Root<String>> empowerOrderSubConfirm(@Field("orderDetailId") int orderDetailId, @Field("type") int type);

    /**
     * 代授权 获取素材地址
     */
    @FormUrlEncoded
    @POST("/pairing/empower/order/material/get-url")
    Observable<Root<String>> getEmpowerOrderSubUrl(@Field("materialId") int materialId, @Field("urlType") int urlType);

    /**
     * 代授权 服务单确认
     */
    @FormUrlEncoded
    @POST("/pairing/empower/order/confirm")
    Observable<Root<String>> empowerOrderConfirm(@Field("orderId") int orderId);

    /**
     * 获取 产品属性和服务标签
     */
    @POST("/pairing/dict/list")
    Observable<Root<String>> getDictList();

    /**
     * saas
     */
    @POST("/pairing/saas/service/url")
    Observable<Root<String>> getSaasUrl();

    /**
     * 获取期刊工具地址
     */
    @POST("/pairing/efficiency/tool/get-periodical-tool-url")
    Observable<Root<String>> getPeriodical();

    /**
     * 获取调研工具地址
     */
    @FormUrlEncoded
    @POST("/pairing/efficiency/tool/get-research-tool-url")
    Observable<Root<String>> getRelationToolUrl(@Field("projectId") int projectId, @Field("writeRequiredId") int writeRequiredId, @Field("orderId") int orderId, @Field("writeMethod") int writeMethod);

    /**
     * 创建子账号
     */
    @FormUrlEncoded
    @POST("/pairing/user/subUser-add")
    Observable<Root<String>> addChild(@Field("account") String account, @Field("passwd") String password, @Field("nickName") String aliasName, @Field("contactPhone") String phone, @Field("acceptSubmitAuthStatus") int acceptSubmitAuthStatus);

    /**
     * 修改子账号密码
     */
    @FormUrlEncoded
    @POST("/pairing/user/subuser-passwd/modify")
    Observable<Root<String>> changeSubPwd(@Field("subUserId") int subUserId, @Field("newPasswd") String newPasswd, @Field("key") String key);

    /**
     * 获取子账户信息
     */
    @POST("/pairing/user/subUser-information")
    Observable<Root<UserInfo>> subUserInformation();

    // 软件圈 start
    /**
     * 需求方首页
     */
    @POST("pairing/require/demander-index")
    Observable<Root<DemanderIndexInfo>> getDemanderIndex();

    /**
     * 服务方首页
     */
    @POST("pairing/service/provider-index")
    Observable<Root<ProviderIndexInfo>> getProviderIndex();

    /**
     * 通过该需求，从需求详情
     */
    @FormUrlEncoded
    @POST("/pairing/require/one-short-requirement")
    Observable<Root<RequireInterestInfo>> requireOneShortRequirement(@Field("requirementId") int requirementId);


    /**
     * 需求列表
     */
    @POST("/pairing/require/list")
    Observable<Root<ListRoot<RequireInterestInfo>>> getRequireList(@Body ServiceCentreRequest parameters);

    /**
     * 感兴趣的需求
     */
    @FormUrlEncoded
    @POST("/pairing/require/recommend")
    Observable<Root<ListRoot<RequireInterestInfo>>> recommendRequire(@Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage);

    /**
     * 感兴趣的服务商
     */
    @FormUrlEncoded
    @POST("/pairing/server/recommend")
    Observable<Root<ListRoot<ServerInterestInfo>>> recommendSever(@Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage);

    /**
     * 通过需求，从服务商详情来
     */
    @FormUrlEncoded
    @POST("/pairing/server/one-short-server")
    Observable<Root<RequireInterestInfo>> requireOneShortServer(@Field("shopId") int shopId, @Field("requirementId") int requirementId);


    /**
     * 服务商列表
     */
    @POST("/pairing/server/server-list")
    Observable<Root<ListRoot<ServerInterestInfo>>> getServicesList(@Body ServiceCentreRequest parameters);

    // 软件圈 end

    // 确认取消
    @FormUrlEncoded
    @POST("/pairing/service/order/confirm/cancel")
    Observable<Root<String>> confirmOrderCancel(@Field("orderId") int orderId, @Field("cancelReason") String content, @Field("confirmCancelType") int confirmCancelType);

    // 撤回验收
    @FormUrlEncoded
    @POST("/pairing/service/order/revoke/acceptance")
    Observable<Root<String>> revokeAcceptance(@Field("orderId") int orderId, @Field("cancelReason") String content);

    // 申请取消
    @FormUrlEncoded
    @POST("/pairing/service/order/apply/cancel")
    Observable<Root<String>> applyOrderCancel(@Field("orderId") int orderId, @Field("cancelReason") String content);

    /**
     * Posts orderId and reviewStatus as int fields that are always sent, and reviewComments as a
     * String that Retrofit leaves out of the form when it is null; an empty string instead sends
     * reviewComments= with no value. confirmOrderChangeV2 further down takes the same three
     * arguments and differs only in its path, so moving callers between the two changes which
     * endpoint answers, not the request body.
     */
    @FormUrlEncoded
    @POST("/pairing/service/order/change/confirm")
    Observable<Root<String>> confirmOrderChange(@Field("orderId") int orderId, @Field("reviewStatus") int reviewStatus, @Field("reviewComments") String reviewComments);

    /**
     * 查询支付列表
     */
    @FormUrlEncoded
    @POST("/pairing/trade/flow/list")
    Observable<Root<ListRoot<TransactionFlowInfo>>> getTradeList(@Field("keywords") String keywords, @Field("tradeType") int tradeType, @Field("tradeChannel") int tradeChannel, @Field("tradeStatus") int tradeStatus, @Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage);

    /**
     * 查询支付列表
     */
    @FormUrlEncoded
    @POST("/pairing/trade/flow/list")
    Observable<Root<ListRoot<TransactionFlowInfo>>> getTradeList(@Field("keywords") String keywords, @Field("orderId") int orderId, @Field("orderType") int orderType, @Field("tradeType") int tradeType, @Field("tradeChannel") int tradeChannel, @Field("tradeStatus") int tradeStatus, @Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage);


    /**
     * 查询列表统计费用
     */
    @FormUrlEncoded
    @POST("/pairing/trade/flow/associated/order/statistics/amount")
    Observable<Root<Long>> getStatisticsAmount(@Field("orderId") int orderId, @Field("orderType") int orderType);

    /**
     * 查询列表统计费用
     */
    @FormUrlEncoded
    @POST("/pairing/trade/flow/associated/order/statistics/amount")
    Observable<Root<Long>> getStatisticsAmount(@Field("flowId") int flowId);

    /**
     * 查询关联单据
     */
    @FormUrlEncoded
    @POST("/pairing/trade/flow/associated/order/list")
    Observable<Root<List<RelationOrderInfo>>> getRelationOrder(@Field("orderId") int orderId, @Field("orderType") int orderType);

    /**
     * 查询关联单据
     */
    @FormUrlEncoded
    @POST("/pairing/trade/flow/associated/order/list")
    Observable<Root<List<RelationOrderInfo>>> getRelationOrder(@Field("flowId") int flowId);


    /**
     * 查询支付明细
     */
    @FormUrlEncoded
    @POST("/pairing/trade/flow/detail")
    Observable<Root<TransactionFlowInfo>> getTradeDetails(@Field("orderId") Integer orderId, @Field("orderType") Integer orderType);

    /**
     * 查询支付明细
     */
    @FormUrlEncoded
    @POST("/pairing/trade/flow/detail")
    Observable<Root<TransactionFlowInfo>> getTradeDetails(@Field("flowId") int flowId);

    /**
     * 查询支付明细进度
     */
    @FormUrlEncoded
    @POST("/pairing/trade/flow/progress")
    Observable<Root<TradeProgressInfo>> getTradeProgress(@Field("flowId") int flowId);

    /**
     * 查询支付明细进度跟进记录
     */
    @FormUrlEncoded
    @POST("/pairing/trade/flow/status/change/record/list")
    Observable<Root<List<ServiceOrderProgressInfo>>> getTradeRecordProgress(@Field("flowId") int flowId);

    /**
     * 查询关联问卷
     */
    @FormUrlEncoded
    @POST("/pairing/research/questionnaire/manage/list")
    Observable<Root<ListRoot<OrderQuestionnaireRequiredListDTO>>> getRelationResearchList2(@Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage, @Field("signupProductIds") String serviceIds, @Field("keyword") String keyword, @Field("questionnaireEnterprise") String questionnaireEnterprise);

    /**
     * 查询关联问卷
     */
    @FormUrlEncoded
    @POST("/pairing/research/questionnaire/manage/list")
    Observable<Root<ListRoot<OrderQuestionnaireRequiredListDTO>>> getRelationResearchList3(@Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage, @Field("signupProductIds") String serviceIds, @Field("keyword") String keyword, @Field("questionnaireEnterprise") String questionnaireEnterprise, @Field("orderId") int orderId);


    /**
     * 查询关联问卷
     */
    @FormUrlEncoded
    @POST("/pairing/research/questionnaire/manage/list")
    Observable<Root<ListRoot<OrderQuestionnaireRequiredListDTO>>> getRelationResearchList2(@Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage, @Field("signupProductIds") String serviceIds, @Field("keyword") String keyword, @Field("questionnaireEnterprise") String questionnaireEnterprise, @Field("agreementId") int agreementId);

    /**
     * 查询关联协议
     */
    @FormUrlEncoded
    @POST("/pairing/contract/list")
    Observable<Root<ListRoot<AgreementListInfo>>> getAssociationAgreement(@Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage, @Field("orderId") int orderId);

    // 关联建立 start
    // 取消关联协议
    @FormUrlEncoded
    @POST("/pairing/contract/relation/contract/cancel")
    Observable<Root<String>> cancelAssociationAgreement(@Field("contractId") int contractId, @Field("orderId") int orderId);
    // 关联建立 end

    /**
     * 查询服务单所有信息
     */
    @FormUrlEncoded
    @POST("/pairing/service/order/detail/v2")
    Observable<Root<OrderEntity>> getOrderDetailsV2(@Field("orderId") int orderId);


    /**
     * 平台服务单详情
     */
    @FormUrlEncoded
    @POST("/pairing/platform/service/order/get")
    Observable<Root<PlatformServiceInfo>> getServiceOrderDetails(@Field("orderId") int orderId);

    /**
     * 平台税务服务单详情
     */
    @FormUrlEncoded
    @POST("/pairing/platform/service/order/tax/record/get")
    Observable<Root<PlatformServiceInfo>> getProxyOrderDetails(@Field("orderId") int orderId);

    /**
     * Mirrors confirmOrderChange field for field: for orderId 12, reviewStatus 1 and comments ok,
     * both post orderId=12&reviewStatus=1&reviewComments=ok, and only the /v2 suffix differs. The
     * same pairing of a base path with a /v2 path appears for modify, modify-draft and change,
     * whose v2 variants take OrderCreateRequest instead of OrderCreateRequest160, and for order
     * detail, where both take only orderId.
     */
    @FormUrlEncoded
    @POST("/pairing/service/order/change/confirm/v2")
    Observable<Root<String>> confirmOrderChangeV2(@Field("orderId") int orderId, @Field("reviewStatus") int reviewStatus, @Field("reviewComments") String reviewComments);

    // 平台消息
    @FormUrlEncoded
    @POST("/pairing/platform/notice/list")
    Observable<Root<List<PlatformNoticeEntity>>> getPlatformNotice(@Field("channelNo") String channelNo);

    /**
     * Carries no parameters and no FormUrlEncoded marker, so Retrofit sends a POST with an empty
     * body, and nothing in the path or body narrows the figures. getPlatformTaxOrderStatistics and
     * getEmpowerOrderStatistics below return the same StatisticsEntity, so adding or renaming a
     * field in that class changes how all three responses are read, while
     * getServiceOrderStatistics returns a String instead.
     */
    @POST("/pairing/platform/service/order/statistics")
    Observable<Root<StatisticsEntity>> getPlatformOrderStatistics();

    /**
     * Unlike most paths here, this one has no leading slash, as with the demander and provider
     * index calls. Retrofit resolves a slash-led path against the host of the base URL, dropping
     * any path the base URL carries, but appends a path without the slash to the base URL's own
     * path. With a base URL whose path is /api/, a slash-led path resolves to /pairing/... while
     * this one resolves to /api/pairing/...; with a root base URL both give /pairing/....
     */
    @POST("pairing/platform/service/order/tax/statistics")
    Observable<Root<StatisticsEntity>> getPlatformTaxOrderStatistics();

    /**
     * Sends paymentStatus, orderStatus, pageNum and numPerPage as form fields in that order. All
     * four are primitive ints, so every filter is always posted and none can be left out with this
     * signature; for pageNum 2 and numPerPage 20 the body ends pageNum=2&numPerPage=20. Rows come
     * back as PlatformServiceInfo inside ListRoot, the same type the platform order detail and tax
     * record detail calls return, so list rows and detail responses are read through one class.
     */
    @FormUrlEncoded
    @POST("/pairing/platform/service/order/list")
    Observable<Root<ListRoot<PlatformServiceInfo>>> getPlatformList(@Field("paymentStatus") int paymentStatus, @Field("orderStatus") int orderStatus, @Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage);

    /**
     * Same shape as getPlatformList but for tax records: there is no orderStatus, so only
     * paymentStatus, pageNum and numPerPage are posted, all as always-present ints. Rows are
     * PlatformServiceInfo, matching getProxyOrderDetails, which fetches one tax record by orderId
     * from the sibling path ending in record/get; if that shared prefix changes, the list and
     * detail paths must change together.
     */
    @FormUrlEncoded
    @POST("/pairing/platform/service/order/tax/record/list")
    Observable<Root<ListRoot<PlatformServiceInfo>>> getProxyList(@Field("paymentStatus") int paymentStatus, @Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage);

    /**
     * Posts an empty body like the other statistics calls but types the payload as a plain String
     * rather than StatisticsEntity. Whatever the server puts in that field therefore reaches the
     * caller as text, any further parsing is the caller's job, and switching the type to
     * StatisticsEntity changes what the converter expects to find in the response.
     */
    @POST("/pairing/service/order/list-statistics")
    Observable<Root<String>> getServiceOrderStatistics();

    /**
     * Returns delegated-order counts as StatisticsEntity, the type the platform statistics calls
     * also use. getEmpower above, on the empower statistics/get path, returns EmpowerInfo instead;
     * the two are separate endpoints with different result types and cannot stand in for each
     * other. No parameters are sent, so the request body is empty.
     */
    @POST("/pairing/empower/order/statistics")
    Observable<Root<StatisticsEntity>> getEmpowerOrderStatistics();

    // 续签单列表 start
    @FormUrlEncoded
    @POST("/pairing/service/order/continue/order/list")
    Observable<Root<ListRoot<OrderEntity>>> getRelationServiceOrderList(@Field("keyword") String keyword, @Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage, @Field("orderId") int orderId);

    /**
     * Overload of the call above without orderId. Because orderId there is a primitive int, it is
     * always posted, even as 0, so this variant is the only way to leave orderId out of the form
     * entirely. keyword is a String in both overloads: a null keyword is omitted, while an empty
     * string is sent as keyword= with no value.
     */
    @FormUrlEncoded
    @POST("/pairing/service/order/continue/order/list")
    Observable<Root<ListRoot<OrderEntity>>> getRelationServiceOrderList(@Field("keyword") String keyword, @Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage);
    // 续签单列表 end

    // 协议关联续签单 start
    @POST("/pairing/contract/order/relation/contract")
    Observable<Root<String>> relationContract(@Body RelationContractRequest request);
    // 协议关联续签单 end

    // 协议附件修改 start
    @POST("/pairing/agreement/attachment/modify")
    Observable<Root<String>> editAgreement(@Body AgreementRequestEntity request);
    // 协议附件修改 end

    @POST("/pairing/chat/usersig")
    Observable<Root<SimpleEntity>> getUserSig();

    // 申请支付
    @POST("/pairing/pay/apply")
    Observable<Root<String>> applyPay(@Body ApplyPayInfo request);

    /**
     * Posts orderId, orderType and operateType as three always-present int fields and returns a
     * String payload. It takes only identifiers, unlike applyPay just above, which sends a whole
     * ApplyPayInfo object as the body. Retrofit rejects a null Body argument with an exception
     * before any request is made; this method has no null case because every parameter is
     * primitive.
     */
    @FormUrlEncoded
    @POST("/pairing/pay/trans/operate")
    Observable<Root<String>> transPayOperate(@Field("orderId") int orderId, @Field("orderType") int orderType, @Field("operateType") int operateType);

    // 发送单据短信
    @FormUrlEncoded
    @POST("/pairing/service/order/urging/send/sms")
    Observable<Root<SimpleEntity>> sendOrderSMS(@Field("orderId") int orderId);

    // 获取单据短信信息
    @FormUrlEncoded
    @POST("/pairing/service/order/urging/information")
    Observable<Root<SimpleEntity>> getUrgingInformation(@Field("orderId") int orderId);

    // 企业 start
    @FormUrlEncoded
    @POST("/pairing/enterprise/list")
    Observable<Root<ListRoot<ChooseCompanyEntity>>> getEnterpriseList(@Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage, @Field("keyWords") String keyWords);

    // 企业 end

    // 服务单管理员变更 start
    @POST("/pairing/service/order/administrator/change")
    Observable<Root<String>> changeServiceOrderSubUser(@Body ServiceOrderSubUserChangedRequest parameters);
    // 服务单管理员变更 end



    // 签约协议列表 start
    @FormUrlEncoded
    @POST("/pairing/agreement/select-agreement")
    Observable<Root<ListRoot<AdmitChooseInfo>>> getAgreement(@Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage,@Field("keyword") String keyword,@Field("signupService") int signupService,@Field("signupArea") int signupArea);
    // 签约协议列表 end

    // 投诉反馈
    @POST("/pairing/chat/complaint/add")
    Observable<Root<String>> feedback(@Body FeedbackRequest request);

    /**
     * Posts an empty body and returns a list of KVInfo. This call, the three below and collectNews
     * further down share the /pairing/IndustryInformation prefix, whose capitalised segment is
     * sent exactly as written. Renaming that prefix on the server means editing all five of these
     * annotations.
     */
    @POST("/pairing/IndustryInformation/industry-category")
    Observable<Root<List<KVInfo>>> getIndustryInformation();

    /**
     * Pages news items. pageNum, numPerPage and informationType are ints and always sent, while
     * keyWords is a String that Retrofit omits when null. A call with page 1, size 10, type 3 and
     * a null keyword posts pageNum=1&numPerPage=10&informationType=3, whereas an empty keyword
     * also adds keyWords= with no value, which is a different request from sending no field at
     * all. Items arrive as NewsInfo inside ListRoot.
     */
    @FormUrlEncoded
    @POST("/pairing/IndustryInformation/industry-page")
    Observable<Root<ListRoot<NewsInfo>>> getIndustryPage(@Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage, @Field("informationType") int informationType, @Field("keyWords") String keyWords);

    /**
     * Fetches one NewsInfo by informationId, a primitive int that is always sent. collectNews
     * posts an informationId under the same field name together with collectStatus, so a detail
     * screen can pass one id value to both calls; a field-name change on one endpoint has to be
     * checked against the other.
     */
    @FormUrlEncoded
    @POST("/pairing/IndustryInformation/industry-page-detail")
    Observable<Root<NewsInfo>> getNewsDetails(@Field("informationId") int informationId);

    /**
     * Posts an empty body and returns the rotation list as BannerInfo items. BannerInfo is a
     * separate type from the ADEntity list that getAd returns when it selects carousel items by
     * adPosition, so code that renders both lists has to handle two item types.
     */
    @POST("/pairing/IndustryInformation/rotationPage")
    Observable<Root<List<BannerInfo>>> getIndustryRotationPage();

    /**
     * 查询读取状态
     */
    @POST("/pairing/common/getReadStatus")
    Observable<Root<ReadStatusInfo>> getReadStatus();

    /**
     * 实名认证
     */
    @FormUrlEncoded
    @POST("/pairing/realname/auth")
    Observable<Root<String>> verified(@Field("idCardName") String idCardName, @Field("idCardNo") String idCardNo);


    /**
     * 商铺信息状态
     */
    @POST("/pairing/shop/info-status/get")
    Observable<Root<ShopStatusInfo>> getShopInfo();

    /**
     * 收藏或取消收藏资讯
     */
    @FormUrlEncoded
    @POST("/pairing/IndustryInformation/cancel-or-collect-articles")
    Observable<Root<String>> collectNews(@Field("informationId") int informationId, @Field("collectStatus") int collectStatus);

    //发票信息
    @POST("/pairing/service/order/invoice/information")
    Observable<Root<InvoiceDetailInfo>> getInvoiceInformation(@Body InvoiceInfoRequest request);

    //发票信息
    @FormUrlEncoded
    @POST("/pairing/service/order/invoice")
    Observable<Root<InvoiceDetailInfo>> getOrderInvoiceInformation(@Field("orderId") int orderId);

    //我的商铺信息
    @POST("/pairing/shop/mine/get")
    Observable<Root<ShopInfo>> getBusinessInfo();

    //提交发票信息
    @POST("/pairing/service/order/submit-invoice")
    Observable<Root<String>> submitInvoice(@Body InvoiceInfoRequest request);

    //修改发票信息
    @POST("/pairing/service/order/modify-invoice")
    Observable<Root<String>> modifyInvoice(@Body InvoiceInfoRequest request);

    //分享
    @FormUrlEncoded
    @POST("/pairing/common/share/content")
    Observable<Root<ShareInfo>> getShareContent(@Field("shareNode") int shareNode, @Field("shareTargetName") String shareTargetName, @Field("shareTargetId") int shareTargetId);


    //获取上传凭证
    @FormUrlEncoded
    @POST("/pairing/common/upload/sts")
    Observable<Root<UploadEntity>> getUploadSts(@Field("bizType")int bizType,@Field("bizId")int bizId);

    //回传上传结果
    @FormUrlEncoded
    @POST("/pairing/common/upload/sts/result")
    Observable<Root<String>> getUploadResult(@Field("bizType")int bizType,@Field("bizId")int bizId, @Field("fileStoragePath")String path);

    //服务单批次列表
    @FormUrlEncoded
    @POST("/pairing/service/order/batch/list")
    Observable<Root<ListRoot<PayInfo>>> getBatchList(@Field("tradeType")int tradeType, @Field("orderType")int orderType,@Field("keyword")String keyword, @Field("startTime")String startTime, @Field("endTime")String endTime, @Field("pageNum")int pageNum, @Field("numPerPage")int numPerPage);

    //查询记账单详情
    @FormUrlEncoded
    @POST("/pairing/service/order/bookkeeping/order/get")
    Observable<Root<OrderEntity>> getBookOrderDetails(@Field("orderId")int orderId);


    //查询支付信息
    @POST("/pairing/pay/information")
    Observable<Root<PayInfo>> getPayInfo(@Body GetPayInfo request);

    //修改记账单
    @POST("/pairing/service/order/bookkeeping/order/modify")
    Observable<Root<String>> modifyOrderBookkeeping(@Body OrderCreateRequest request);

    // 获取银行账户列表
    @FormUrlEncoded
    @POST("/pairing/account/list")
    Observable<Root<ListRoot<AccountInfo>>> getAccountList(@Field("pageNum") int pageNum, @Field("numPerPage") int numPerPage ,@Field("accountType") int accountType);

    // 获取默认银行账户
    @FormUrlEncoded
    @POST("/pairing/account/info")
    Observable<Root<AccountInfo>> getAccount(@Field("accountType") int accountType);

    /**
     * Deletes by accountType only. deleteReceivableAccount below posts to the same account-delete
     * path but sends bankAccountId instead, so each request carries exactly one of the two fields,
     * depending on which overload is called. Neither method can send both, and an account id
     * passed to this method would be posted under accountType.
     */
    @FormUrlEncoded
    @POST("/pairing/account/account-delete")
    Observable<Root<String>> deleteAccount(@Field("accountType") int accountType);

    // 设置默认银行账户
    @FormUrlEncoded
    @POST("/pairing/account/set/default")
    Observable<Root<String>> setAccountDefault(@Field("bankAccountId") int bankAccountId);

    // 获取银行账户详情
    @FormUrlEncoded
    @POST("/pairing/account/info")
    Observable<Root<AccountInfo>> getAccount(@Field("accountType") int accountType, @Field("bankAccountId") int bankAccountId);


    // 删除银行账户
    @FormUrlEncoded
    @POST("/pairing/account/account-delete")
    Observable<Root<String>> deleteReceivableAccount(@Field("bankAccountId") int bankAccountId);

    /**
     * Multipart upload. The image part has no name in its annotation, so it must be a
     * MultipartBody.Part that already carries its form name and file name, as
     * MultipartBody.Part.createFormData builds it; Retrofit refuses a name on a Part of that type.
     * type is a RequestBody sent as the part named type. The reply is a list of MyFileInfo. This
     * upload is separate from the getUploadSts and getUploadResult pair, which exchange bizType,
     * bizId and a storage path with the server rather than file bytes.
     */
    @Multipart
    @POST("/pairing/common/file/upload")
    Observable<Root<List<MyFileInfo>>> uploadPic(@Part MultipartBody.Part image,@Part("type") RequestBody type);

    /**
     * Saves one bank account from ten form fields. bankAccountId and accountType are ints and
     * always sent; every other field is a String, so a null limit such as yearLimitValue is left
     * out of the form, while an empty string posts yearLimitValue= with no value. The four limits
     * are sent as text, so their number format is whatever the caller supplies. The payload is an
     * Integer, unlike the String returned by the delete and set-default account calls.
     */
    @FormUrlEncoded
    @POST("/pairing/account/account-save-or-update")
    Observable<Root<Integer>> updateAccount(@Field("bankAccountId") int bankAccountId,  @Field("accountName") String accountName, @Field("accountNumber") String accountNumber,  @Field("depositBank") String depositBank,  @Field("accountType") int accountType,@Field("accountDesc") String accountDesc,@Field("oneLimitValue") String oneLimitValue,@Field("dayLimitValue") String dayLimitValue,@Field("monthLimitValue") String monthLimitValue,@Field("yearLimitValue") String yearLimitValue);

    //查询验收校验记录
    @FormUrlEncoded
    @POST("/pairing/service/order/service-result-accept-record")
    Observable<Root<ListRoot<CheckRecordInfo>>> serviceResultAcceptRecord(@Field("pageNum") int pageNum, @Field("numPerPage")int numPerPage, @Field("orderId")int orderId, @Field("orderDetailItemId")int orderDetailItemId);

    //查询验收纪录详情
    @FormUrlEncoded
    @POST("/pairing/service/order/service-result-accept-record/get")
    Observable<Root<CheckRecordInfo>> serviceResultAcceptRecordDetail(@Field("acceptLogId") int acceptLogId);

    //创建验收纪录
    @POST("/pairing/service/order/accept-service-result")
    Observable<Root<String>> acceptResultAcceptRecord(@Body ServiceResultRequest request);

    //删除企业
    @FormUrlEncoded
    @POST("/pairing/business/entity/cancel")
    Observable<Root<String>> cancelBusiness(@Field("cancelBizType") int cancelBizType);

    //企业列表
    @POST("/pairing/business/entity/user/all/list")
    Observable<Root<List<BusinessEntity>>> getBusinessList();

    //设置默认企业
    @FormUrlEncoded
    @POST("/pairing/business/entity/set/default")
    Observable<Root<String>> setBusinessDefault(@Field("entityId") int entityId);
}
