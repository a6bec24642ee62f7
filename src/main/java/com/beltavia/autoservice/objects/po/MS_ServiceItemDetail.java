/*
 * Holds one sub-item row of a combined item, with its own discount.
 */
package com.beltavia.autoservice.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 组合项目的一个子项目
 */
public class MS_ServiceItemDetail extends MetaObject {
	private static final long serialVersionUID = 1L;

	private MS_ServiceItemBase subitem;

	/** 子项目的折扣, 展开时与原行的折扣取大者 */
	private Double agio;

	/** 没有选子项目的行为空行 */
	public boolean isEmpty() {
		// A row counts as empty when no sub-item is set or the set sub-item reports itself empty.
		return subitem == null || subitem.isEmpty();
	}

	public MS_ServiceItemBase getSubitem() {
		return subitem;
	}

	public void setSubitem(MS_ServiceItemBase subitem) {
		this.subitem = subitem;
	}

	public Double getAgio() {
		return agio;
	}

	public void setAgio(Double agio) {
		this.agio = agio;
	}
}
