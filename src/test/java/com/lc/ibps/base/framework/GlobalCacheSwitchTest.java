/*
 * Runs the context with cache.enabled=false while the per-class null-object and list switches are
 * true. Every cache switch is expected to be off, and caching is expected to store nothing. The
 * describe method, which ShortCacheTest shows is answered from the short cache when caching is on,
 * is expected to run on every call.
 */
package com.lc.ibps.base.framework;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lc.ibps.example.ExampleApplication;
import com.lc.ibps.example.SampleDao;
import com.lc.ibps.example.SamplePo;
import com.lc.ibps.example.SampleRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * cache.enabled=false wins over every per-class switch.
 */
@SpringBootTest(classes = ExampleApplication.class, properties = {
		"cache.enabled=false",
		"cache.com.lc.ibps.example.SampleRepository.null-object=true",
		"cache.com.lc.ibps.example.SampleRepository.list.enabled=true" })
class GlobalCacheSwitchTest {

	@Autowired
	private SampleRepository repository;

	@Autowired
	private SampleDao dao;

	@Test
	void globalSwitchTurnsEveryCacheOff() {
		assertFalse(repository.isCacheOpenning());
		assertFalse(repository.isCacheNullObject());
		assertFalse(repository.isCacheListOpenning());
		repository.caching("g1", new SamplePo("g1", "off"));
		// caching does nothing while the switches are off, so no entry can be read back.
		assertNull(repository.getCache("g1", true));

		dao.insert(new SamplePo("g2", "short"));
		// The two calls give different results, so neither was answered from the short cache.
		assertNotEquals(repository.describe("g2"), repository.describe("g2"));
	}
}
