/*
 * Checks, through the example repository, several related behaviours. Entity cache keys take the
 * form "<tenant>.<id>". Evicting an ID also drops keys under the class prefix. Default switch
 * values and fallback names are tested, as is the tenant suffix on the Elasticsearch index. Each
 * case runs with the default tenant unless it sets one, and clearTenant resets the thread
 * afterwards.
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

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * IBase through the example's repository: the entity cache, its keys, its switches and the index name.
 */
@SpringBootTest(classes = ExampleApplication.class)
class EntityCacheTest {

	@Autowired
	private SampleRepository repository;

	@AfterEach
	void clearTenant() {
		// Without this, a tenant set by one test would stay on the JUnit thread and change the
		// keys the next test expects.
		TenantContext.clear();
	}

	@Test
	void cachingAndEvict() {
		for (String id : List.of("e1", "e2", "e3", "e4")) {
			repository.caching(id, new SamplePo(id, "one"));
		}
		// With no tenant set, the key for e1 in the "sample" region is "-999.e1"; the stored
		// object prints as "id:name".
		assertEquals("e1:one", String.valueOf(repository.getCache().get("sample", "-999.e1").getValue()));
		// An extra entry under "<tenant>.SamplePo." shows that evicting one ID also clears keys
		// under that prefix.
		repository.getCache().set("sample", "-999.SamplePo.listing", "under the prefix");

		repository.evict("e1");
		assertNull(repository.getCache("e1", true));
		// Expected null: evicting e1 removed the prefixed entry too, while e2 stays cached, as the
		// next line checks.
		assertNull(repository.getCache().get("sample", "-999.SamplePo.listing").getValue());
		assertEquals("e2:one", String.valueOf(repository.getCache("e2", true)));

		// Covers both the varargs and the list forms of evict.
		repository.evict("e2", "e3");
		repository.evict(List.of("e4"));
		assertNull(repository.getCache("e2", true));
		assertNull(repository.getCache("e3", true));
		assertNull(repository.getCache("e4", true));
	}

	@Test
	void pkStringForms() {
		assertEquals("-999.1", repository.getPKString("1"));
		// A null or blank ID still yields a key, under "-999.empty.key.", instead of failing.
		assertTrue(repository.getPKString(null).startsWith("-999.empty.key."));
		assertTrue(repository.getPKString(" ").startsWith("-999.empty.key."));

		TenantContext.setCurrentTenantId("t9");
		assertEquals("t9.1", repository.getPKString("1"));
		// With the three-argument form, the third argument replaces the thread's tenant: null
		// gives "-999" even though t9 is set, and "s1" gives "s1.1".
		assertEquals("-999.1", repository.getPKString("1", true, null));
		assertEquals("s1.1", repository.getPKString("1", true, "s1"));
		TenantContext.setCurrentTenantId(" ");
		// A blank tenant ID is treated like no tenant.
		assertEquals("-999.1", repository.getPKString("1"));

		SampleRepository typed = new SampleRepository(null) {
			@Override
			public String getNameSpace() {
				return "ns";
			}

			@Override
			public String getInternalType() {
				return "tp";
			}
		};
		// Namespace and internal type sit between the tenant and the ID: "-999", "ns", "tp", "1"
		// joined by dots.
		assertEquals("-999.ns.tp.1", typed.getPKString("1"));
	}

	@Test
	void switchesDefaults() {
		// With no properties set, only the entity cache is on; null-object caching, list caching
		// and Elasticsearch are off.
		assertTrue(repository.isCacheOpenning());
		assertFalse(repository.isCacheNullObject());
		assertFalse(repository.isCacheListOpenning());
		assertFalse(repository.isElasticsearchOpenning());
		assertFalse(repository.isElasticsearchOpenning("get"));

		SampleRepository unnamed = new SampleRepository(null) {
			@Override
			public String getInternalCacheName() {
				return null;
			}

			@Override
			public String getInternalElasticsearchIndex() {
				return null;
			}
		};
		// Without a cache name the cache reports itself off and the name falls back to "default";
		// a null index falls back to "ibps".
		assertFalse(unnamed.isCacheOpenning());
		assertFalse(unnamed.isCacheListOpenning());
		assertEquals("default", unnamed.getCacheName());
		assertEquals("ibps", unnamed.getElasticsearchIndex());
	}

	@Test
	void elasticsearchIndexTakesTheTenant() {
		assertEquals("sample", repository.getElasticsearchIndex());
		TenantContext.setCurrentTenantId("t1");
		// Tenant t1 adds "_t1" to the index, and the type equals the index.
		assertEquals("sample_t1", repository.getElasticsearchIndex());
		assertEquals("sample_t1", repository.getElasticsearchType());
		TenantContext.setIgnoreOne(true);
		// Either ignore flag drops the suffix again; ignoreOne is reset before ignoreAll is set,
		// so each flag is checked alone.
		assertEquals("sample", repository.getElasticsearchIndex());
		TenantContext.setIgnoreOne(false);
		TenantContext.setIgnoreAll(true);
		assertEquals("sample", repository.getElasticsearchIndex());
	}
}
