/*
 * Holds one data-dictionary entry: a category number, a description, up to four numeric values
 * whose meaning depends on the category, and a status where true marks the entry disabled. Other
 * objects point at entries by category, as MS_ItemPeculiarity does with 120 to 123 and
 * MS_SMSQueueS with 140, and SMSCommand sets the inherited code before looking an entry up.
 */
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

	/** 数值1: 账类(77)为账款类型, 发票类型(16)为税率, 其它费用为金额, 维修类型为 1 定期保养 */
	private Double f_value1;

	/** 客户级别(18)时为回访间隔天数; 未设置时读作 0 */
	private Integer f_value2;

	/** 数值3: 项目类别为 1 时不打折; 预约时段为结束的时 */
	private Integer f_value3;

	/** 数值4: 预约时段为结束的分 */
	private Integer f_value4;

	/** true 为停用 */
	private Boolean status = Boolean.FALSE;

	public MS_DataSet() {
	}

	/**
	 * Builds an entry with only its category set. The initMaster methods of the item variant,
	 * product and queued message use it for empty references, and SMSCommand adds a code before
	 * loadByCode.
	 */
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

	public Double getF_value1() {
		return f_value1;
	}

	public void setF_value1(Double f_value1) {
		this.f_value1 = f_value1;
	}

	public Integer getF_value2() {
		return f_value2 == null ? new Integer(0) : f_value2;
	}

	public void setF_value2(Integer f_value2) {
		this.f_value2 = f_value2;
	}

	public Integer getF_value3() {
		return f_value3;
	}

	public void setF_value3(Integer f_value3) {
		this.f_value3 = f_value3;
	}

	public Integer getF_value4() {
		return f_value4;
	}

	public void setF_value4(Integer f_value4) {
		this.f_value4 = f_value4;
	}

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}
}
