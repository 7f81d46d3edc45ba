/*
 * Request that assigns new sub-account admins to the given orders of one order type.
 */
package com.ralvador.app.pairing.old.bean.request;

import java.util.List;

import lombok.Data;

/**
 * 服务单管理员变更
 */
@Data
public class ServiceOrderSubUserChangedRequest {
    /**
     * 新的管理员（子账号）
     */
    private List<Integer> userIds;
    /**
     * 1服务单 2记录单
     */
    private int orderType;
    private List<Integer> orderIds;
}
