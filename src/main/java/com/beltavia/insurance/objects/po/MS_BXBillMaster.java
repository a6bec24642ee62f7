/*
 * Policy record that adds start and end dates, kept as strings, to the id and code from
 * MetaObject; it has no detail lists and no logic of its own.
 */
package com.beltavia.insurance.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 保单: 编号为保单条码, 保险起止日期
 */
public class MS_BXBillMaster extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 保险开始日期 yyyy/MM/dd */
	private String inDate;

	/** 保险结束日期 yyyy/MM/dd */
	private String endDate;

	public String getInDate() {
		return inDate;
	}

	public void setInDate(String inDate) {
		this.inDate = inDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
