package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 客户(只有名称, 供其它档案引用)
 */
public class MS_CustomerBase extends MetaObject {
	private static final long serialVersionUID = 1L;

	private String cust_name;

	private String shortname;

	public MS_CustomerBase() {
	}

	public MS_CustomerBase(Long id) {
		this.id = id;
	}

	public String getCust_name() {
		return cust_name;
	}

	public void setCust_name(String cust_name) {
		this.cust_name = cust_name;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}
}
