package com.garleria.base.manager;

/**
 * 用户信息的基类，具体字段由应用定义
 */
public class BaseUserInfo {
}
