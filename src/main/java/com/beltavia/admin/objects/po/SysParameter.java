/*
 * A stored system parameter that adds a string value and a remark to the MetaObject base.
 * getS_value returns the same param_value field as getParam_value, under a second read-only name.
 */
package com.beltavia.admin.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 系统参数: 编号和值
 */
public class SysParameter extends MetaObject {
	private static final long serialVersionUID = 1L;

	private String param_value;

	private String remark;

	public String getParam_value() {
		return param_value;
	}

	public void setParam_value(String param_value) {
		this.param_value = param_value;
	}

	/** 参数的字串值 (如短信模板) */
	public String getS_value() {
		return param_value;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
