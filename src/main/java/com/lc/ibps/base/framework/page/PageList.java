/*
 * An ArrayList subtype that marks a list as page data.
 */
package com.lc.ibps.base.framework.page;

import java.util.ArrayList;

/**
 * 分页数据列表。
 */
public class PageList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;
}
