/*
 * Checks how transferPo and transferPoList reload entities by ID. The cache is tried first and the
 * DAO next, and IDs found in neither are dropped. Loaded rows are cached unless their key is
 * recorded as transaction data or skip-cache is set.
 */
package com.lc.ibps.base.framework.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.example.ExampleApplication;
import com.lc.ibps.example.SampleDao;
import com.lc.ibps.example.SamplePo;
import com.lc.ibps.example.SampleRepository;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * IRepository's loading helpers through the example's repository.
 */
@SpringBootTest(classes = ExampleApplication.class)
class RepositoryLoadingTest {

	@Autowired
	private SampleRepository repository;

	@Autowired
	private SampleDao dao;

	@Autowired
	private PlatformTransactionManager transactionManager;

	@Test
	void transferPoListFillsAPageListInPlace() {
		dao.insert(new SamplePo("r1", "db"));
		dao.insert(new SamplePo("r2", "db"));
		// r1 is cached with a different name than its row, so the result shows that the cache wins
		// over the database.
		repository.caching("r1", new SamplePo("r1", "cached"));
		PageList<SamplePo> page = new PageList<>();
		for (String id : List.of("r1", "r2", "r8", "r9")) {
			page.add(new SamplePo(id, "stale"));
		}

		// Input r1, r2, r8, r9: r1 comes from the cache, r2 from the DAO, and r8 and r9 exist
		// nowhere and are dropped.
		List<SamplePo> result = repository.transferPoList(page);
		// A PageList input is refilled in place, so the caller keeps the same object.
		assertSame(page, result);
		assertEquals("[r1:cached, r2:db]", result.toString());
		// r2, loaded from the DAO, was written to the cache on the way.
		assertEquals("r2:db", String.valueOf(repository.getCache("r2", true)));
	}

	@Test
	void transferPoListCopiesAPlainList() {
		dao.insert(new SamplePo("p1", "db"));
		List<SamplePo> input = new ArrayList<>(List.of(new SamplePo("p1", "stale"), new SamplePo("p8", "stale"), new SamplePo("p9", "stale")));

		List<SamplePo> result = repository.transferPoList(input);
		// A plain list gives a new list, and the input keeps its stale items.
		assertNotSame(input, result);
		assertEquals("[p1:db]", result.toString());
		assertEquals("[p1:stale, p8:stale, p9:stale]", input.toString());
		assertTrue(repository.transferPoList(new ArrayList<>()).isEmpty());
	}

	@Test
	void transferPoReloadsThroughGet() {
		dao.insert(new SamplePo("r3", "db"));
		// The stale copy is replaced by the row loaded by its ID; null in gives null out.
		assertEquals("r3:db", String.valueOf(repository.transferPo(new SamplePo("r3", "stale"))));
		assertNull(repository.transferPo(null));
	}

	@Test
	void loadedRowsNotCachedWhileTransactionDataOrSkipCache() {
		for (String id : List.of("r4", "r5", "r6")) {
			dao.insert(new SamplePo(id, "db"));
		}
		TransactionTemplate template = new TransactionTemplate(transactionManager);
		template.setName("loading");
		template.executeWithoutResult(status -> {
			// Marks r4's cache key as written in this transaction, so loading r4 must skip the
			// cache write.
			TransactionHelper.addTransactionData(repository.getCacheName(), repository.getPKString("r4"));
			assertEquals("[r4:db, r5:db]", repository.transferPoList(List.of(new SamplePo("r4", "stale"), new SamplePo("r5", "stale"))).toString());
			// Cleared inside the callback so that no mark stays behind.
			TransactionHelper.clearTransactionData();
		});
		// r4 stays uncached, while r5, loaded in the same call, was cached.
		assertNull(repository.getCache("r4", true));
		assertEquals("r5:db", String.valueOf(repository.getCache("r5", true)));

		// Skip-cache stops the cache write until removeSkipCache; finally removes the flag even if
		// the assertion fails.
		repository.setSkipCache();
		try {
			assertEquals("[r6:db]", repository.transferPoList(List.of(new SamplePo("r6", "stale"))).toString());
		} finally {
			repository.removeSkipCache();
		}
		assertNull(repository.getCache("r6", true));
	}
}
