/*
 * Holds a warehouse name; MS_Staff refers to one as the user's default warehouse.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 仓库
 */
public class MS_Warehouse extends MetaObject {
	private static final long serialVersionUID = 1L;

	private String wh_name;

	public String getWh_name() {
		return wh_name;
	}

	public void setWh_name(String wh_name) {
		this.wh_name = wh_name;
	}
}
