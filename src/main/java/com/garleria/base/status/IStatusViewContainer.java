/*
 * Gives access to a page's loading, empty and error container.
 */
package com.garleria.base.status;

/**
 * 带有加载/空/错误状态页的页面
 */
public interface IStatusViewContainer {
    StatusViewContainer getStatusViewContainer();
}
