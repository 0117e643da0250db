/*
 * Tracks, per thread, which cache entries each Spring transaction has touched, and wraps Spring's
 * transaction synchronization callbacks. The data lives in a TransmittableThreadLocal map of
 * transaction name, then cache name, then a set of cache ids. addTransactionData records an id
 * under a transaction name, and isTransactionData checks for it; the repository list loader uses
 * this to decide whether a freshly loaded row may be cached. With no transaction name bound, a
 * detached set is used, so nothing is recorded and every id counts as non-transactional. The map
 * stays on the thread until clearTransactionData removes it.
 */
package com.lc.ibps.base.framework.tx;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 事务帮助类
 */
public class TransactionHelper {

    /**
     * Used only by the printCurrentTransactionName methods.
     */
    private static final Logger log = LoggerFactory.getLogger(TransactionHelper.class);

    /**
     * 事务数据key池
     * <p>
     * key:事务名称
     * <p>
     * value:事务有关的缓存数据
     */
    private static final ThreadLocal<Map<String, Map<String, Set<String>>>> transactionData = new TransmittableThreadLocal<>();

    /**
     * A single monitor shared by all threads. Because the guarded map is per-thread, the lock only
     * serialises the null check and the creation of the map.
     */
    private static AtomicBoolean locked = new AtomicBoolean(false);

    /**
     * 清理事务数据
     */
    public static void clearTransactionData() {
        // Drops the whole map for this thread, covering every transaction name and not just the
        // current one.
        transactionData.remove();
    }

    /**
     * 添加事务实体数据
     *
     * @param transactionName
     * @param cacheName
     * @param cacheId
     */
    public static void addTransactionData(String transactionName, String cacheName, String cacheId) {
        // When the transaction name is blank, the returned set is detached from the map, so the id
        // is discarded.
        Set<String> cacheIds = createOrGetCacheIdSet(transactionName, cacheName);
        cacheIds.add(cacheId);
    }

    /**
     * 添加事务实体数据
     *
     * @param cacheName
     * @param cacheId
     */
    public static void addTransactionData(String cacheName, String cacheId) {
        // Uses Spring's current transaction name; if none is bound, nothing is stored.
        addTransactionData(getCurrentTransactionName(), cacheName, cacheId);
    }

    /**
     * 创建或者获取缓存集合
     *
     * @param transactionName
     * @param cacheName
     * @return
     */
    private static Set<String> createOrGetCacheIdSet(String transactionName, String cacheName) {
        // The new set is not stored anywhere, so both additions and lookups see nothing for a
        // blank name.
        if (StringUtil.isBlank(transactionName)) {
            return new HashSet<>();
        }
        // Levels are created lazily. A first call with ("tx1", "users", "42") followed by add
        // produces {"tx1": {"users": {"42"}}}.
        Map<String, Map<String, Set<String>>> dataMap = createOrGetDataMap();
        Map<String, Set<String>> transactionDataMap = dataMap.get(transactionName);
        if (Objects.isNull(transactionDataMap)) {
            transactionDataMap = new HashMap<>();
            dataMap.put(transactionName, transactionDataMap);
        }
        Set<String> cacheIds = transactionDataMap.get(cacheName);
        if (Objects.isNull(cacheIds)) {
            cacheIds = new HashSet<>();
            transactionDataMap.put(cacheName, cacheIds);
        }
        return cacheIds;
    }

    /**
     * 是否为事务对应cacheId
     *
     * @param transactionName
     * @param cacheName
     * @param cacheId
     * @return true:是事务实体数据， false:不是事务实体数据
     */
    public static boolean isTransactionData(String transactionName, String cacheName, String cacheId) {
        // A blank id is never transactional, so isNotTransactionData returns true for it.
        if (StringUtil.isBlank(cacheId)) {
            return false;
        }
        // As a side effect, a lookup under a non-blank transaction name creates empty nested
        // entries.
        Set<String> cacheIds = createOrGetCacheIdSet(transactionName, cacheName);
        if (cacheIds.contains(cacheId)) {
            return true;
        }
        return false;
    }

    /**
     * 不是事务对应cacheId
     *
     * @param transactionName
     * @param cacheName
     * @param cacheId
     * @return false:是事务实体数据， true:不是事务实体数据
     */
    public static boolean isNotTransactionData(String transactionName, String cacheName, String cacheId) {
        return !isTransactionData(transactionName, cacheName, cacheId);
    }

    /**
     * 是否为事务实体数据
     *
     * @param cacheName
     * @param cacheId
     * @return true:是事务实体数据， false:不是事务实体数据
     */
    public static boolean isTransactionData(String cacheName, String cacheId) {
        return isTransactionData(getCurrentTransactionName(), cacheName, cacheId);
    }

    /**
     * 不是事务实体数据
     *
     * @param cacheName
     * @param cacheId
     * @return false:是事务实体数据， true:不是事务实体数据
     */
    public static boolean isNotTransactionData(String cacheName, String cacheId) {
        // Equivalent to negating isTransactionData(cacheName, cacheId). Outside a named
        // transaction this always returns true.
        return !isTransactionData(getCurrentTransactionName(), cacheName, cacheId);
    }

    /**
     * 创建或者获取事务数据集合
     *
     * @return
     */
    private static Map<String, Map<String, Set<String>>> createOrGetDataMap() {
        // The map is read before the lock is taken; if it is missing, a new one is set and then
        // read again below.
        Map<String, Map<String, Set<String>>> dataMap = transactionData.get();
        synchronized (locked) {
            if (Objects.isNull(dataMap)) {
                transactionData.set(new HashMap<>());
            }
        }
        return transactionData.get();
    }

    /**
     * 获取当前事务名称。
     *
     * @return
     */
    public static String getCurrentTransactionName() {
        // Spring returns null when no transaction name is bound to the thread.
        return TransactionSynchronizationManager.getCurrentTransactionName();
    }

    /**
     * 事务提交执行操作
     *
     * @param action
     */
    public static void doAfterCommit(Runnable action) {
        // 参数为空判断
        Assert.notNull(action, StateEnum.ERROR_PARAMETER_ACTION_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_ACTION_REQUIRED.getCode());

        // 判断是否在事务活跃范围内
        Assert.isTrue(inTransactionScope(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getText(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getCode());

        // 设置同步操作信息
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCommit() {
                // Runs only after a successful commit and never on rollback. The assertion above
                // ensures that synchronization is active before registration.
                action.run();
            }
        });
    }

    /**
     * 事务完成之后执行操作
     *
     * @param consumer
     */
    public static void doAfterCompletion(Consumer<Integer> consumer) {
        // 参数为空判断
        Assert.notNull(consumer, StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED.getCode());

        // 判断是否在事务活跃范围内
        Assert.isTrue(inTransactionScope(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getText(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getCode());

        // 设置同步操作信息
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCompletion(int status) {
                // The status is Spring's completion code: 0 for committed, 1 for rolled back, 2
                // for unknown.
                consumer.accept(status);
            }
        });
    }

    /**
     * 设置事务提交前执行。
     *
     * @param consumer
     */
    public static void doBeforeCommit(Consumer<Boolean> consumer) {
        // 参数为空判断
        Assert.notNull(consumer, StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED.getCode());

        // 判断是否在事务活跃范围内
        Assert.isTrue(inTransactionScope(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getText(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getCode());

        // 设置同步操作信息
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void beforeCommit(boolean readOnly) {
                // Receives the transaction's read-only flag and runs before the commit happens.
                consumer.accept(readOnly);
            }
        });
    }

    /**
     * 判断是否在事务活跃范围内
     *
     * @return
     */
    public static boolean inTransactionScope() {
        // Both an actual transaction and active synchronization are required. If either is
        // missing, the register methods above fail their assertion.
        return TransactionSynchronizationManager.isActualTransactionActive()
                && TransactionSynchronizationManager.isSynchronizationActive();
    }

    /**
     * 打印当前事务名称
     */
    public static void printCurrentTransactionName() {
        // Logs only at debug level.
        if (log.isDebugEnabled()) {
            log.debug("######Current transaction name is {}.", getCurrentTransactionName());
        }
    }

    /**
     * 打印当前事务名称
     */
    public static void printCurrentTransactionName(int level) {
        // Compares against SLF4J level codes, for example INFO is 20. An unmatched level, or a
        // matched level whose logger is disabled, falls through to the trace branch.
        if (Level.DEBUG.toInt() == level && log.isDebugEnabled()) {
            log.debug("######Current transaction name is {}.", getCurrentTransactionName());
        } else if (Level.INFO.toInt() == level && log.isInfoEnabled()) {
            log.info("######Current transaction name is {}.", getCurrentTransactionName());
        } else if (Level.WARN.toInt() == level && log.isWarnEnabled()) {
            log.warn("######Current transaction name is {}.", getCurrentTransactionName());
        } else if (Level.ERROR.toInt() == level && log.isErrorEnabled()) {
            log.error("######Current transaction name is {}.", getCurrentTransactionName());
        } else if (log.isTraceEnabled()) {
            log.trace("######Current transaction name is {}.", getCurrentTransactionName());
        }
    }
}
