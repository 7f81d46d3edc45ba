/*
 * Query for the service order list: paging, keyword and filters.
 */
package com.ralvador.app.pairing.old.bean.request;

import lombok.Data;

/**
 * 服务订单列表查询条件
 */
@Data
public class ServiceOrderListRequest {
    /**
     * Paging starts at page 1 with 20 rows per page unless the caller changes it.
     */
    private int pageNum = 1;
    private int numPerPage = 20;
    private String keyword;
    /**
     * 开票时间范围 yyyy-MM-dd
     */
    private String invoiceStartTime;
    private String invoiceEndTime;
    /**
     * 管理员昵称、账号
     */
    private String nickname;
    private String account;

    /**
     * 清空筛选条件（开票时间、昵称、账号），关键字和分页不变
     */
    public void clear() {
        invoiceStartTime = null;
        invoiceEndTime = null;
        nickname = null;
        account = null;
    }
}
