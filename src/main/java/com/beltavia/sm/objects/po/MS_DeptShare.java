/*
 * Links one staff member to one department for the kind of data named by share_info. The staff
 * member may see that department's data and the data of every department whose code starts with
 * its code. MS_Product.getDeptShareFilter returns the share code used for products.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 部门资料共享: 员工可看到的部门 (及其下级) 和共享的资料种类
 */
public class MS_DeptShare extends MetaObject {
	private static final long serialVersionUID = 1L;

	private MS_Staff_Base staff;

	/** 共享的部门, 编号以它开头的部门都包括 */
	private MS_Dept dept;

	/** 共享的资料种类代号 */
	private String share_info;

	public MS_Staff_Base getStaff() {
		return staff;
	}

	public void setStaff(MS_Staff_Base staff) {
		this.staff = staff;
	}

	public MS_Dept getDept() {
		return dept;
	}

	public void setDept(MS_Dept dept) {
		this.dept = dept;
	}

	public String getShare_info() {
		return share_info;
	}

	public void setShare_info(String share_info) {
		this.share_info = share_info;
	}
}
