/*
 * Defines the repository contract for persisted entities of type P keyed by PK, mixing abstract
 * lookup and query methods with default logic for cache and Elasticsearch switches and for
 * rebuilding entity lists. Each switch check first needs a non-blank cache name, or an index or
 * type, then a global enable flag, and then reads a per-class property named after the
 * implementing class, falling back to the implementation's default. transferPoList fills each
 * position from getCache and batch-loads the misses through queryDao().findByIds. It caches loaded
 * rows whose ids the current transaction has not registered in TransactionHelper, then runs
 * loadInternalList and drops nulls.
 */
package com.lc.ibps.base.framework.repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.IBase;
import com.lc.ibps.base.framework.domain.Domain;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.framework.utils.ElasticsearchPropertyUtil;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 仓储对象 接口
 *
 * @param <PK>
 * @param <P>
 * @param <D>
 */
public interface IRepository<PK extends Serializable, P extends PO<PK>, D extends Domain<PK, P>> extends IBase<PK, P> {
    /**
     * Interface fields are implicitly static and final, so every implementation shares this one
     * logger.
     */
    Logger logger = LoggerFactory.getLogger(IRepository.class);

    /**
     * 创建字段转换设置信息
     *
     * @return
     */
    default Map<String, String> createFieldAttributeSetting() {
        // Returns a new, empty, mutable map on each call, so there are no field conversions unless
        // an implementation overrides this.
        return new HashMap<>();
    }

    /**
     * 获取主键对应的属性字段
     *
     * @return
     */
    String getIdAttribute();

    /**
     * 获取主键字段
     *
     * @return
     */
    String getIdField();

    /**
     * 列表数据缓存默认是否开启
     *
     * @return
     */
    boolean isCacheOpenningListDefault();

    /**
     * 判断列表数据是否启用缓存
     *
     * @return
     */
    default boolean isCacheListOpenning() {
        // 缓存名称为空，默认为不开启缓存
        if (StringUtil.isBlank(getInternalCacheName())) {
            // A blank cache name short-circuits before J2CacheUtil or any property is consulted.
            return false;
        }
        boolean isCacheOpenning = false;
        if (J2CacheUtil.isCaching()) {
            // For an implementing class com.x.FooRepo, the key is
            // "cache.com.x.FooRepo.list.enabled".
            String propertyKey = StringUtil.build("cache", ".", this.getClass().getName(), ".list.enabled");
            // A missing property falls back to isCacheOpenningListDefault(). When global caching
            // is off this line is skipped and the result stays false.
            isCacheOpenning = AppUtil.getProperty(propertyKey, Boolean.class, isCacheOpenningListDefault());
            if (logger.isDebugEnabled()) {
                logger.debug("<==Cache List==> key {} is open {}.", propertyKey, isCacheOpenning);
            }
        }
        return isCacheOpenning;
    }

    /**
     * elasticsearch列表索引数据默认是否开启
     *
     * @return
     */
    boolean isElasticsearchOpenningListDefault();

    /**
     * elasticsearch索引数据是否开启
     *
     * @return
     */
    default boolean isElasticsearchOpenning() {
        // Returns false only when both the index and the type are blank; one non-blank value is
        // enough to continue.
        if (StringUtil.isBlank(getInternalElasticsearchIndex()) && StringUtil.isBlank(getElasticsearchType())) {
            return false;
        }
        boolean isElasticsearchOpenning = false;
        if (ElasticsearchPropertyUtil.isElasticsearchEnabled()) {
            // For com.x.FooRepo the key is "elasticsearch.com.x.FooRepo.list.enabled", with
            // isElasticsearchOpenningListDefault() as the fallback.
            String propertyKey = StringUtil.build("elasticsearch", ".", this.getClass().getName(), ".list.enabled");
            isElasticsearchOpenning = AppUtil.getProperty(propertyKey, Boolean.class, isElasticsearchOpenningListDefault());
            if (logger.isDebugEnabled()) {
                logger.debug("<==Elasticsearch List==> key {} is open {}.", propertyKey, isElasticsearchOpenning);
            }
        }
        return isElasticsearchOpenning;
    }

    /**
     * elasticsearch索引数据默认是否开启
     *
     * @return
     */
    boolean isElasticsearchOpenningDefault();

    /**
     * elasticsearch索引数据是否开启
     *
     * @return
     */
    default boolean isElasticsearchOpenning(String method) {
        if (StringUtil.isBlank(getInternalElasticsearchIndex()) && StringUtil.isBlank(getElasticsearchType())) {
            return false;
        }
        boolean isElasticsearchOpenning = false;
        if (ElasticsearchPropertyUtil.isElasticsearchEnabled()) {
            // The method name is part of the key; method "get" gives
            // "elasticsearch.com.x.FooRepo.get.enabled". Unlike the list check, this one falls
            // back to isElasticsearchOpenningDefault().
            String propertyKey = StringUtil.build("elasticsearch", ".", this.getClass().getName(), ".", method, ".enabled");
            isElasticsearchOpenning = AppUtil.getProperty(propertyKey, Boolean.class, isElasticsearchOpenningDefault());
            if (logger.isDebugEnabled()) {
                logger.debug("<==Elasticsearch List==> key {} is open {}.", propertyKey, isElasticsearchOpenning);
            }
        }
        return isElasticsearchOpenning;
    }

    /**
     * 是否跳过字段信息加载
     * @return 默认：false
     */
    default Boolean isSkipInternal(){
        return false;
    }

    /**
     * 设置跳过字段信息加载
     */
    void setSkipInternal();

    /**
     * 移除跳过字段信息加载
     */
    void removeSkipInternal();

    /**
     * 是否不需要关键字搜索
     * @return 默认：true
     */
    default Boolean isNonNeedKeyword(){
        // Unlike the other flags here, this one defaults to true.
        return true;
    }

    /**
     * 设置不要关键字搜索
     */
    void setNonNeedKeyword();

    /**
     * 移除不要关键字搜索
     */
    void removeNonNeedKeyword();

    /**
     * 是否跳过缓存
     * @return 默认：false
     */
    default Boolean isSkipCache(){
        return false;
    }

    /**
     * 设置跳过缓存
     */
    void setSkipCache();

    /**
     * 移除跳过缓存
     */
    void removeSkipCache();

    /**
     * 是否为更新数据库数据获取相关数据
     * @return  默认：false
     */
    default Boolean isForUpdate(){
        return false;
    }

    /**
     * 设置为更新数据库服务获取数据
     */
    void setForUpdate();

    /**
     * 移除为更新数据库服务获取数据
     */
    void removeForUpdate();

    /**
     * 是否构建内部属性
     * @return 默认：false
     */
    default Boolean isBuildInternal(){
        return false;
    }

    /**
     * 设置构建内部属性
     */
    void setBuildInternal();

    /**
     * 移除构建内部属性
     */
    void removeBuildInternal();

    /**
     * 获取查询数据层
     * @return
     */
    IQueryDao<PK, P> queryDao();

    /**
     * 直接获取缓存里面的数据，不会去数据库查询
     * @param id
     * @param unloadInternal 不加载内部属性
     * @return 缓存数据
     */
    P getCache(PK id, boolean unloadInternal);

    /**
     * 加载模型信息
     *
     * @param p
     * @return
     */
    default P transferPo(P p) {
        // A null or empty entity yields null; otherwise the entity is reloaded by id through get,
        // so the returned object can differ from the argument.
        if (BeanUtils.isEmpty(p)) {
            return null;
        }
        return get(p.getId());
    }

    /**
     * 加载模型集合信息
     *
     * @param list
     * @return
     */
    default List<P> transferPoList(List<P> list) {
        if (BeanUtils.isEmpty(list)) {
            // The empty list is immutable, so callers must not add to the result of the empty
            // case.
            return Collections.emptyList();
        }

        // A PageList is refilled in place and returned as the same instance, so the caller's
        // argument is mutated. Any other list is copied into a new ArrayList below.
        if (list instanceof PageList) {
            // 查询出无缓存数据信息
            Map<PK, Integer> pkIndexMap = new LinkedHashMap<>();
            // 用缓存数据填充list，并记录无缓存数据信息
            int sz = list.size();
            for (int i = 0; i < sz; i++) {
                // Passing true makes the cache read skip internal loading, because
                // loadInternalList runs once for the whole list afterwards.
                P cached = this.getCache(list.get(i).getId(), true);
                if (cached == null) {
                    // Records the miss position for a later batch query. For a duplicate id only
                    // the last position is kept, so the earlier slot stays null and is removed at
                    // the end.
                    pkIndexMap.put(list.get(i).getId(), i);
                }
                // Misses are stored as null placeholders so the positions keep the original order.
                list.set(i, cached);
            }
            if (BeanUtils.isNotEmpty(pkIndexMap)) {
                List<PK> idsTemp = new ArrayList<>(pkIndexMap.keySet());
                // A single batched query loads every id that was not in the cache.
                List<P> ps = queryDao().findByIds(idsTemp);
                if (BeanUtils.isNotEmpty(ps)) {
                    // 加入缓存
                    for (int idx = 0; idx < ps.size(); idx++) {
                        // Example: ids [a,b,c] with b and c uncached gives a map of {b:1, c:2}.
                        // The rows come back in any order and each is put at its recorded index.
                        // An id the database does not return leaves its slot null.
                        list.set(pkIndexMap.get(ps.get(idx).getId()), ps.get(idx));
                        // Ids that the current transaction registered through addTransactionData
                        // are never written to the cache.
                        if (!isSkipCache() && isCacheOpenning() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString(ps.get(idx).getId()))) {
                            this.caching(ps.get(idx).getId(), ps.get(idx));
                        }
                    }
                }
            }
            // Runs while null slots are still present, so getInternal overrides can receive null
            // entries.
            loadInternalList(list);
            //移除空数据
            list.removeAll(Collections.singleton(null));
            // The same PageList instance is returned; it may be shorter than before because the
            // nulls were removed.
            return list;
        }
        // In this path the input list is left unchanged and a new list is built.
        List<P> result = new ArrayList<>();
        // 查询出无缓存数据信息
        Map<PK, Integer> pkIndexMap = new LinkedHashMap<>();
        // Tracks the position in result that matches the current iteration, so misses can be
        // filled by index later.
        int index = 0;
        for (P p : list) {
            P cached = this.getCache(p.getId(), true);
            if (cached == null) {
                pkIndexMap.put(p.getId(), index);
            }
            result.add(cached);
            index++;
        }
        if (BeanUtils.isNotEmpty(pkIndexMap)) {
            List<PK> idsTemp = new ArrayList<>(pkIndexMap.keySet());
            // Same batch fill as the PageList branch, but against the new list.
            List<P> ps = queryDao().findByIds(idsTemp);
            if (BeanUtils.isNotEmpty(ps)) {
                // 加入缓存
                for (int idx = 0; idx < ps.size(); idx++) {
                    // Places each loaded row at its original position in result.
                    result.set(pkIndexMap.get(ps.get(idx).getId()), ps.get(idx));
                    if (!isSkipCache() && isCacheOpenning() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString(ps.get(idx).getId()))) {
                        this.caching(ps.get(idx).getId(), ps.get(idx));
                    }
                }
            }
        }
        // Internal loading happens before null removal, as in the PageList branch.
        loadInternalList(result);
        //移除空数据
        result.removeAll(Collections.singleton(null));
        // The result can be shorter than the input when ids were found neither in the cache nor in
        // the database.
        return result;
    }

    /**
     * 加载内部实体列表
     *
     * @param list
     */
    default void loadInternalList(List<P> list) {
        // A null or empty list skips both per-entity loading and buildInternal.
        if (BeanUtils.isEmpty(list)) {
            return;
        }
        // The skip flag only suppresses per-entity getInternal calls; buildInternal still runs for
        // the list.
        if (!isSkipInternal()) {
            for (P p : list) {
                getInternal(p);
            }
        }
        buildInternal(list);
    }

    /**
     * 构建内部属性信息
     *
     * @param list
     */
    default void buildInternal(List<P> list) {
        // With the flag on, the default still does nothing, so list-level building exists only in
        // overrides.
        if (!isBuildInternal()) {
            return;
        }
    }

    /**
     * 加载内部实体信息
     *
     * @param p 实体数据
     */
    default void getInternal(P p) {
    }

    /**
     * 返回对象的数量
     *
     * @return
     */
    abstract Integer countAll();

    /**
     * 根据ID获取对象
     *
     * @param idList 主键
     * @return
     */
    List<P> findByIds(List<PK> idList);

    /**
     * 根据ID获取对象
     *
     * @param id 主键
     * @return
     */
    P get(PK id);

    /**
     * 返回所有
     *
     * @return
     */
    abstract List<P> findAll();

    /**
     * 分页查询
     *
     * @param page 分页实体
     * @return
     */
    List<P> findPaged(Page page);

    /**
     * 查询所有的记录
     *
     * @return 数据列表
     */
    abstract List<P> queryAll();

    /**
     * 统计查询
     *
     * @param queryFilter 查询过滤器
     * @return 数据列表
     */
    abstract List<P> countExists(QueryFilter queryFilter);

    /**
     * 查询
     *
     * @param queryFilter 查询过滤器
     * @return 数据列表
     */
    abstract List<P> query(QueryFilter queryFilter);

    /**
     * 根据 key 和 value 进行查询
     *
     * @param key      键
     * @param value    值
     * @param fetchVar fetchVar 值
     * @return 数据列表
     */
    abstract List<P> queryByKey(String key, String value, QueryFilter fetchVar);

    /**
     * 根据 key 和 value 进行查询
     *
     * @param key      键
     * @param value    值
     * @param fetchVar fetchVar 值
     * @param internal 是否包含内部实体
     * @return 数据列表
     */
    abstract List<P> queryByKey(String key, String value, QueryFilter fetchVar, boolean internal);

    /**
     * 获得实体列表
     *
     * @param key     键
     * @param value   值
     * @param fetchVar fetchVar
     * @return 实体列表
     */
    abstract List<P> findByKey(String key, String value, Object fetchVar);

    /**
     * 获得数据对象
     *
     * @return 数据对象
     */
    abstract List<P> find();
}
