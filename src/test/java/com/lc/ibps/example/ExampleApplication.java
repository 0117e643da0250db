/*
 * Starts the Spring context and runs the library's features one after another against SamplePo
 * records held by SampleDao. The steps are entity caching and eviction through SampleRepository,
 * list loading with transferPoList, a method cache with a one-second lifetime, after-commit
 * actions in a committed and a rolled-back transaction, unique-value claims, and tenant-dependent
 * index names. Each step prints its result. Later steps rely on the records inserted first, since
 * repository lookups read them.
 */
package com.lc.ibps.example;

import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 示例应用：扫描com.lc.ibps，以H2为数据源，逐一演示库的功能。
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class ExampleApplication {

	public static void main(String[] args) throws InterruptedException {
		// Try-with-resources closes the context when the demo ends, and also when a step throws.
		try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
			SampleRepository repository = context.getBean(SampleRepository.class);
			SampleDao dao = context.getBean(SampleDao.class);
			SamplePo alpha = new SamplePo("1", "alpha");
			SamplePo beta = new SamplePo("2", "beta");
			// The records go into SampleDao's in-memory map, where repository lookups that miss
			// the cache read them.
			dao.insert(alpha);
			dao.insert(beta);

			// 实体缓存
			repository.caching("1", alpha);
			System.out.println("cached " + repository.getPKString("1") + ": " + repository.getCache("1", true));
			// evict removes the entry for id 1, so the next print shows what the cache holds for
			// that id afterwards.
			repository.evict("1");
			System.out.println("after evict: " + repository.getCache("1", true));

			// 列表加载：1 已缓存，2 未缓存，9 不存在
			repository.caching("1", alpha);
			PageList<SamplePo> page = new PageList<>();
			page.addAll(List.of(alpha, beta, new SamplePo("9", "nowhere")));
			List<SamplePo> loaded = repository.transferPoList(page);
			// The print reports whether the returned list is the same PageList object and whether
			// loading put id 2 into the cache.
			System.out.println("transferPoList: " + loaded + ", same PageList " + (loaded == page) + ", 2 now cached: " + repository.getCache("2", true));

			// 短缓存
			System.out.println("describe 1: " + repository.describe("1"));
			// The call count inside describe's result shows whether this call ran the method or
			// came from the cache.
			System.out.println("describe 1 again: " + repository.describe("1"));
			// 1100 ms is longer than the one-second timeToLiveInSeconds on describe, so the third
			// call comes after that lifetime has passed.
			Thread.sleep(1100);
			System.out.println("describe 1 after its time to live: " + repository.describe("1"));

			// 事务提交后执行
			TransactionTemplate template = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));
			template.setName("example");
			template.executeWithoutResult(status -> TransactionHelper.doAfterCommit(() -> System.out.println("doAfterCommit ran after the commit")));
			// This transaction registers an action and is then marked rollback-only, so it ends in
			// a rollback instead of a commit.
			template.executeWithoutResult(status -> {
				TransactionHelper.doAfterCommit(() -> System.out.println("doAfterCommit ran after a rollback"));
				status.setRollbackOnly();
			});
			System.out.println("rolled back: doAfterCommit did not run");

			// 唯一值验证
			Function<String, String> message = value -> value + " is taken";
			IHandlerValidator<UniqueHandlerValidation> bean = HandlerValidationUtil.createUniqueHandlerValidator("user", "add", null, message);
			// Both validators use "user" and "add", so they compete for the same values.
			IHandlerValidator<UniqueHandlerValidation> inner = HandlerValidationUtil.createUniqueHandlerValidator2("user", "add", null, message);
			System.out.println("createUniqueHandlerValidator claims alice: " + bean.validate("alice").getErrors());
			System.out.println("createUniqueHandlerValidator2 while claimed: " + inner.validate("alice").getErrors());
			// Releasing bean frees alice, so inner can claim it on the next line, and bean then
			// finds alice held by inner.
			HandlerValidationUtil.processAfterInvoke(bean);
			System.out.println("createUniqueHandlerValidator2 after release: " + inner.validate("alice").getErrors());
			System.out.println("createUniqueHandlerValidator while claimed: " + bean.validate("alice").getErrors());
			// inner is released last so that alice is not left claimed.
			HandlerValidationUtil.processAfterInvoke(inner);

			// 索引名称
			System.out.println("index without a tenant: " + repository.getElasticsearchIndex());
			// The index name and cache key are printed with and without tenant t1 so they can be
			// compared, and clear undoes the tenant setting afterwards.
			TenantContext.setCurrentTenantId("t1");
			System.out.println("index of tenant t1: " + repository.getElasticsearchIndex() + ", cache key " + repository.getPKString("1"));
			TenantContext.clear();
		}
	}
}
