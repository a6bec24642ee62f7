/*
 * One item row of a claim record, holding a single MS_DataSet.
 */
package com.beltavia.insurance.objects.po;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_DataSet;

/**
 * 出险档案的项目 (38); BILL_ID 由 MS_CXBillMaster 的 billdetaillist 维护
 */
public class MS_CXBillDetail extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 出险项目 (38) */
	private MS_DataSet product;

	/** 没选项目的是空行 */
	public boolean isEmpty() {
		// A row counts as blank while no item is chosen, whatever its id.
		return product == null || product.isEmpty();
	}

	public MS_DataSet getProduct() {
		return product;
	}

	public void setProduct(MS_DataSet product) {
		this.product = product;
	}
}
