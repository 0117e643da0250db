/*
 * Serves SamplePo lookups by id from a concurrent in-memory map that insert fills.
 */
package com.lc.ibps.example;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * 示例查询数据层，数据保存在内存表中。
 */
@Component
public class SampleDao implements IQueryDao<String, SamplePo> {

	private final Map<String, SamplePo> table = new ConcurrentHashMap<>();

	public void insert(SamplePo po) {
		// A repeated id replaces the earlier record.
		table.put(po.getId(), po);
	}

	@Override
	public List<SamplePo> findByIds(List<String> ids) {
		// Ids without a record are dropped, so the list can be shorter than ids and keeps their
		// order. A null id fails because ConcurrentHashMap rejects null keys.
		return ids.stream().map(table::get).filter(Objects::nonNull).collect(Collectors.toList());
	}
}
