/*
 * Holds the least a document needs about a staff member, a name and a department. getDeptinfo
 * returns the same dept field under a second name, so setting dept changes both.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 员工(只有名称和部门, 供单据引用)
 */
public class MS_Staff_Base extends MetaObject {
	private static final long serialVersionUID = 1L;

	private String staff_name;

	private MS_Dept dept;

	public String getStaff_name() {
		return staff_name;
	}

	public void setStaff_name(String staff_name) {
		this.staff_name = staff_name;
	}

	public MS_Dept getDept() {
		return dept;
	}

	public void setDept(MS_Dept dept) {
		this.dept = dept;
	}

	/** 所在部门 (作业单上的班组) */
	public MS_Dept getDeptinfo() {
		return dept;
	}
}
