/*
 * Sets the per-class properties under "cache.<class name>." and "elasticsearch.<class name>." for
 * SampleRepository, turns tenancy off with db.tenant.enabled=false, and checks the switches and
 * key forms that follow.
 */
package com.lc.ibps.base.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.example.ExampleApplication;
import com.lc.ibps.example.SamplePo;
import com.lc.ibps.example.SampleRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The per-class properties of the cache and Elasticsearch switches, with tenancy off.
 */
@SpringBootTest(classes = ExampleApplication.class, properties = {
		"cache.com.lc.ibps.example.SampleRepository.enabled=false",
		"cache.com.lc.ibps.example.SampleRepository.null-object=true",
		"cache.com.lc.ibps.example.SampleRepository.list.enabled=true",
		"elasticsearch.enabled=true",
		"elasticsearch.com.lc.ibps.example.SampleRepository.list.enabled=true",
		"elasticsearch.com.lc.ibps.example.SampleRepository.get.enabled=true",
		"db.tenant.enabled=false" })
class SwitchesTest {

	@Autowired
	private SampleRepository repository;

	@Test
	void perClassProperties() {
		// The class's enabled=false turns the entity cache off even though the global switch
		// defaults to on, so caching stores nothing.
		assertFalse(repository.isCacheOpenning());
		repository.caching("w1", new SamplePo("w1", "off"));
		assertNull(repository.getCache("w1", true));
		// The null-object and list switches are read independently of the class's enabled=false.
		assertTrue(repository.isCacheNullObject());
		assertTrue(repository.isCacheListOpenning());
		assertTrue(repository.isElasticsearchOpenning());
		// "get" has its own enabled property set to true; "find" has none and reads as off.
		assertTrue(repository.isElasticsearchOpenning("get"));
		assertFalse(repository.isElasticsearchOpenning("find"));
	}

	@Test
	void tenancyOff() {
		// With tenancy off, the tenant that is set is ignored: the index gets no suffix and keys
		// use "-999".
		TenantContext.setCurrentTenantId("t1");
		try {
			assertEquals("sample", repository.getElasticsearchIndex());
			assertEquals("-999.1", repository.getPKString("1"));
		} finally {
			// Reset in finally, because this class has no AfterEach.
			TenantContext.clear();
		}
	}
}
