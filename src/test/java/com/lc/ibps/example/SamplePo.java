/*
 * Immutable sample entity with a string id and name, which the example stores, caches and prints.
 */
package com.lc.ibps.example;

import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;

/**
 * 示例实体。
 */
public class SamplePo implements PO<String>, Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	private final String name;

	public SamplePo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// Gives id:name, for example 1:alpha, which is how the example's printed lists show each
		// record.
		return id + ":" + name;
	}
}
