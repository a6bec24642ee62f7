/*
 * Customer form whose constructor sets type "3", so createMetaObject builds prospective customers;
 * it also carries a registration date.
 */
package com.beltavia.sm.form;

/**
 * 潜在客户画面的表单
 */
public class MS_CustomerExpForm extends MS_CustomerActionForm {
	private static final long serialVersionUID = 1L;

	/** 登记日期, 潜在客户的首次日期 */
	private String billDate;

	public MS_CustomerExpForm() {
		setCust_type("3");
	}

	public String getBillDate() {
		return billDate;
	}

	public void setBillDate(String billDate) {
		this.billDate = billDate;
	}
}
