package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 数据字典: 按 type 分类的编号和说明
 */
public class MS_DataSet extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 类别 */
	private Integer type;

	private String description;

	/** 客户级别(18)时为回访间隔天数 */
	private Integer f_value2;

	public MS_DataSet() {
	}

	public MS_DataSet(Integer type) {
		this.type = type;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getF_value2() {
		return f_value2;
	}

	public void setF_value2(Integer f_value2) {
		this.f_value2 = f_value2;
	}
}
