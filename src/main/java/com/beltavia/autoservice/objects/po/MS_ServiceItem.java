/*
 * Adds the sub-item list to a service item and exposes it to the generic detail methods under
 * index 1, creating MS_ServiceItemDetail rows for it.
 */
package com.beltavia.autoservice.objects.po;

import com.beltavia.basic.meta.MetaObject;

import java.util.List;

/**
 * 维修项目: 项目和它的子项目 (明细 1, MS_ServiceItemDetail), 组合项目可展开为子项目
 */
public class MS_ServiceItem extends MS_ServiceItemBase {
	private static final long serialVersionUID = 1L;

	/** 1 子项目 (MS_ServiceItemDetail) */
	private List comitemlist;

	public List getDetailList(int ni) {
		// Index 1 is the only one recognised: other indexes return null here, and setDetailList
		// ignores them.
		return ni == 1 ? comitemlist : null;
	}

	public void setDetailList(int ni, List list) {
		if (ni == 1)
			comitemlist = list;
	}

	public MetaObject createDetailMetaObject(int ni) {
		return ni == 1 ? new MS_ServiceItemDetail() : null;
	}

	public List getComitemlist() {
		return comitemlist;
	}

	public void setComitemlist(List comitemlist) {
		this.comitemlist = comitemlist;
	}
}
