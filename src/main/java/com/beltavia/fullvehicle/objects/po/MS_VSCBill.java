/*
 * Sale record for a vehicle. It links one stock vehicle by a plain id and keeps one detail list at
 * index 0. The index hooks route index 0 to billdetaillist and ignore every other index, so the
 * base class's detail loops touch only this list.
 */
package com.beltavia.fullvehicle.objects.po;

import com.beltavia.basic.meta.MetaObject;

import java.util.List;

/**
 * 整车销售单: 卖出的库存车和购车赠送的材料
 */
public class MS_VSCBill extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 卖出的整车库存 (MS_VINVDetail) id */
	private Long inv_id;

	/** 0 赠送材料 (MS_VSCBillMRDetail) */
	private List billdetaillist;

	public List getDetailList(int ni) {
		return ni == 0 ? billdetaillist : null;
	}

	public void setDetailList(int ni, List list) {
		if (ni == 0)
			billdetaillist = list;
	}

	public MetaObject createDetailMetaObject(int ni) {
		return ni == 0 ? new MS_VSCBillMRDetail() : null;
	}

	public Long getInv_id() {
		return inv_id;
	}

	public void setInv_id(Long inv_id) {
		this.inv_id = inv_id;
	}

	public List getBilldetaillist() {
		return billdetaillist;
	}

	public void setBilldetaillist(List billdetaillist) {
		this.billdetaillist = billdetaillist;
	}
}
