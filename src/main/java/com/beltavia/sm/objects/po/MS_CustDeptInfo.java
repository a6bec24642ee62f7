/*
 * One row of a customer's department list, linking the customer id to a branch and its staff
 * member. status is kept in memory only and marks a row as saved, new or changed; copies made by
 * colon start as new.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 客户的部门列表: 客户在哪些分公司或加盟店由谁负责
 */
public class MS_CustDeptInfo extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 客户 id */
	private Long customer;

	/** 分公司或加盟店 */
	private MS_Dept dept;

	/** 专员 */
	private MS_Staff_Base staff;

	/** 1 是, 0 否 */
	private Integer zy_type;

	/** 0 已存档, 1 新行, 2 已修改; 不存档 */
	private int status;

	public boolean isEmpty() {
		// A row without a branch, or with an empty one, is empty whatever staff is set.
		return dept == null || dept.isEmpty();
	}

	/** 复制出的行还没有存档, 是新行 */
	public MetaObject colon() {
		MS_CustDeptInfo one = (MS_CustDeptInfo) super.colon();
		// The copy is marked 1 so it is handled as a new row instead of carrying over the source
		// row's status.
		one.status = 1;
		return one;
	}

	public String getZy_type_str() {
		// Only 1 shows yes; null, 0 or any other value shows no.
		return zy_type != null && zy_type.intValue() == 1 ? "是" : "否";
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Long getCustomer() {
		return customer;
	}

	public void setCustomer(Long customer) {
		this.customer = customer;
	}

	public MS_Dept getDept() {
		return dept;
	}

	public void setDept(MS_Dept dept) {
		this.dept = dept;
	}

	public MS_Staff_Base getStaff() {
		return staff;
	}

	public void setStaff(MS_Staff_Base staff) {
		this.staff = staff;
	}

	public Integer getZy_type() {
		return zy_type;
	}

	public void setZy_type(Integer zy_type) {
		this.zy_type = zy_type;
	}
}
