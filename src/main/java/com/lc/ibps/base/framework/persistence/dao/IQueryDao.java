package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;
import java.util.List;

/**
 * 查询数据层接口。
 */
public interface IQueryDao<PK extends Serializable, P extends PO<PK>> {

	/**
	 * 根据ID集合获取对象。
	 * @param ids 主键集合
	 * @return
	 */
	List<P> findByIds(List<PK> ids);
}
