package com.lc.ibps.api.base.page;

/**
 * 分页信息。
 */
public interface Page {
}
