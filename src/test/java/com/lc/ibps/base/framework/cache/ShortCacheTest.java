/*
 * Covers the @Cachable aspect with the example's describe method, and a Faulty bean whose
 * annotations hit each failure path. The "sample-short" region is expected to expire entries after
 * about one second, which the sleep relies on. short.faulty.enabled=false switches one Faulty
 * method off.
 */
package com.lc.ibps.base.framework.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.example.ExampleApplication;
import com.lc.ibps.example.SampleDao;
import com.lc.ibps.example.SamplePo;
import com.lc.ibps.example.SampleRepository;

import java.io.Serializable;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;

/**
 * CachableAop with the example's @Cachable method, and a bean whose annotations go wrong.
 */
@SpringBootTest(classes = ExampleApplication.class, properties = "short.faulty.enabled=false")
@Import(ShortCacheTest.Faulty.class)
class ShortCacheTest {

	@Autowired
	private SampleRepository repository;

	@Autowired
	private SampleDao dao;

	@Autowired
	private Faulty faulty;

	@Test
	void secondCallAnsweredFromTheCacheUntilItsTimeToLive() throws InterruptedException {
		dao.insert(new SamplePo("s1", "short"));
		dao.insert(new SamplePo("s2", "short"));
		String first = repository.describe("s1");
		// The same ID within the time to live returns the cached string; a different ID gets its
		// own key and value.
		assertEquals(first, repository.describe("s1"));
		assertNotEquals(first, repository.describe("s2"));
		// 1100 ms passes the region's 1 s time to live, so the next call computes a fresh value.
		Thread.sleep(1100);
		assertNotEquals(first, repository.describe("s1"));
	}

	@Test
	void switchedOffOrWronglyAnnotated() {
		// With its property false, the method runs on every call, so the counter gives two
		// different numbers.
		assertNotEquals(faulty.switchedOff("a"), faulty.switchedOff("a"));
		BaseException missing = assertThrows(BaseException.class, () -> faulty.missingKeyMethod("a"));
		// keyMethod "missing" names no method on Faulty, so the aspect fails with
		// ILLEGAL_KEY_PREFIX_METHOD.
		assertEquals(StateEnum.ILLEGAL_KEY_PREFIX_METHOD.getCode(), missing.getCode());
		BaseException empty = assertThrows(BaseException.class, () -> faulty.emptyKeyPrefix("a"));
		// emptyPrefix returns "", which breaks the rule that a key prefix must not be empty.
		assertEquals(StateEnum.ILLEGAL_KEY_REQUIRED.getCode(), empty.getCode());
		// The region keeps its own time to live of 1s; J2Cache refuses another one.
		assertThrows(IllegalArgumentException.class, () -> faulty.otherTimeToLive("a"));
	}

	public static class Faulty {
		/**
		 * Counts invocations, so a cached answer shows up as a repeated number.
		 */
		private int calls;

		public String createCachePrefix() {
			return "faulty";
		}

		public String emptyPrefix() {
			return "";
		}

		public String getPKString(Serializable key) {
			return key.toString();
		}

		@Cachable(region = "sample-short", property = "short.faulty.enabled")
		public int switchedOff(String arg) {
			return ++calls;
		}

		@Cachable(region = "sample-short", keyMethod = "missing")
		public int missingKeyMethod(String arg) {
			return ++calls;
		}

		@Cachable(region = "sample-short", keyPrefixMethod = "emptyPrefix")
		public int emptyKeyPrefix(String arg) {
			return ++calls;
		}

		@Cachable(region = "sample-short", timeToLiveInSeconds = 5)
		public int otherTimeToLive(String arg) {
			return ++calls;
		}
	}
}
