package com.lc.ibps.base.framework.domain;

import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;

/**
 * 领域对象。
 */
public interface Domain<PK extends Serializable, P extends PO<PK>> {
}
