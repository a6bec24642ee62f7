/*
 * Insurer record that adds only a customer name string to the id and code from MetaObject.
 */
package com.beltavia.insurance.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 保险公司: 客户档案中的一个客户 (工单的 insurer)
 */
public class MS_Insurance extends MetaObject {
	private static final long serialVersionUID = 1L;

	private String cust_name;

	public String getCust_name() {
		return cust_name;
	}

	public void setCust_name(String cust_name) {
		this.cust_name = cust_name;
	}
}
