/*
 * Repository over SampleDao whose overrides name the cache region and the index "sample", take the
 * cache channel from J2CacheUtil and keep the skip-cache flag per thread. get reads through the
 * cache: on a miss it loads the single record from SampleDao and stores it with caching. describe
 * adds a separately cached, counted view of a record's name. The other query methods throw.
 */
package com.lc.ibps.example;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.AbstractBase;
import com.lc.ibps.base.framework.cache.Cachable;
import com.lc.ibps.base.framework.domain.Domain;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.util.Collections;
import java.util.List;

import net.oschina.j2cache.CacheChannel;

import org.springframework.stereotype.Repository;

/**
 * 示例仓储：缓存分区sample，索引sample，数据来自SampleDao。
 */
@Repository
public class SampleRepository extends AbstractBase<String, SamplePo> implements IRepository<String, SamplePo, Domain<String, SamplePo>> {

	private final SampleDao dao;

	/**
	 * Each thread has its own flag, starting at false. removeSkipCache drops the thread's value,
	 * so the next isSkipCache returns false again.
	 */
	private final ThreadLocal<Boolean> skipCache = ThreadLocal.withInitial(() -> false);

	/**
	 * Counts every run of describe's body across all ids and threads. A cached result keeps the
	 * count it had when it was computed.
	 */
	private int describeCalls;

	public SampleRepository(SampleDao dao) {
		this.dao = dao;
	}

	/**
	 * 短缓存方法：结果带有调用次数，缓存1秒。
	 */
	@Cachable(region = "sample-short", timeToLiveInSeconds = 1)
	public String describe(String id) {
		describeCalls++;
		// get supplies the record, so a call that runs this body can also fill the entity cache.
		// The result is the name, then "#", then the count.
		return StringUtil.build(get(id).getName(), "#", describeCalls);
	}

	@Override
	public CacheChannel getCache() {
		return J2CacheUtil.getChannel();
	}

	@Override
	public String getInternalCacheName() {
		return "sample";
	}

	@Override
	public String getInternalElasticsearchIndex() {
		return "sample";
	}

	@Override
	public Class<SamplePo> getPoClass() {
		return SamplePo.class;
	}

	@Override
	public IQueryDao<String, SamplePo> queryDao() {
		return dao;
	}

	@Override
	public SamplePo getCache(String id, boolean unloadInternal) {
		// Looks up key getPKString(id) in region getCacheName() of the J2Cache channel and casts
		// the stored value. A missing entry gives the null that get treats as a miss.
		return (SamplePo) getCache().get(getCacheName(), getPKString(id)).getValue();
	}

	@Override
	public SamplePo get(String id) {
		SamplePo po = getCache(id, false);
		if (po == null) {
			// Loads one record. An unknown id gives null, and caching is still called with that
			// null.
			po = dao.findByIds(Collections.singletonList(id)).stream().findFirst().orElse(null);
			caching(id, po);
		}
		return po;
	}

	@Override
	public Boolean isSkipCache() {
		return skipCache.get();
	}

	@Override
	public void setSkipCache() {
		skipCache.set(true);
	}

	@Override
	public void removeSkipCache() {
		skipCache.remove();
	}

	@Override
	public boolean isCacheOpenningListDefault() {
		// List loading, list indexing and single-record indexing all default to off here.
		return false;
	}

	@Override
	public boolean isElasticsearchOpenningListDefault() {
		return false;
	}

	@Override
	public boolean isElasticsearchOpenningDefault() {
		return false;
	}

	@Override
	public String getIdAttribute() {
		return "id";
	}

	@Override
	public String getIdField() {
		// SamplePo's id property is "id", and "ID_" is the field name paired with it.
		return "ID_";
	}

	// Nothing in the example calls the methods below.

	@Override
	public void setSkipInternal() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeSkipInternal() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setNonNeedKeyword() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeNonNeedKeyword() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setForUpdate() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeForUpdate() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setBuildInternal() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeBuildInternal() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Integer countAll() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SamplePo> findByIds(List<String> idList) {
		// get loads through dao.findByIds directly, not through this method.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SamplePo> findAll() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SamplePo> findPaged(Page page) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SamplePo> queryAll() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SamplePo> countExists(QueryFilter queryFilter) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SamplePo> query(QueryFilter queryFilter) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SamplePo> queryByKey(String key, String value, QueryFilter fetchVar) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SamplePo> queryByKey(String key, String value, QueryFilter fetchVar, boolean internal) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SamplePo> findByKey(String key, String value, Object fetchVar) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SamplePo> find() {
		throw new UnsupportedOperationException();
	}
}
