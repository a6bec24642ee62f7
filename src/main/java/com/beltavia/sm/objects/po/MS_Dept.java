/*
 * Describes a department: its name, its type from 0 to 3, and through subCom the branch or
 * franchise store it belongs to, which is the department itself for those two kinds. It also
 * carries per-department defaults: the internal customer number, the claim supplier and the
 * station number that new documents start from.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 部门
 */
public class MS_Dept extends MetaObject {
	private static final long serialVersionUID = 1L;

	private String dept_name;

	/** 0 总公司, 1 分公司, 2 加盟店, 3 普通部门 */
	private Integer dept_type;

	/** 所属的分公司或加盟店 (维修站); 总公司和普通部门之外的部门是它自己 */
	private MS_Dept subCom;

	/** 本部门的内部客户编号, 赠送单以它为客户 */
	private String inner_cust;

	/** 默认的索赔供应商编号 */
	private String sp_supplier;

	/** 工位编号, 新单据的车辆编号默认为它 */
	private String v_title;

	public String getDept_name() {
		return dept_name;
	}

	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}

	public Integer getDept_type() {
		return dept_type;
	}

	public void setDept_type(Integer dept_type) {
		this.dept_type = dept_type;
	}

	/**
	 * Can return this same object for a branch or franchise store, so any loop that climbs subCom
	 * must stop when it gets itself back.
	 */
	public MS_Dept getSubCom() {
		return subCom;
	}

	public void setSubCom(MS_Dept subCom) {
		this.subCom = subCom;
	}

	public String getInner_cust() {
		return inner_cust;
	}

	public void setInner_cust(String inner_cust) {
		this.inner_cust = inner_cust;
	}

	public String getSp_supplier() {
		return sp_supplier;
	}

	public void setSp_supplier(String sp_supplier) {
		this.sp_supplier = sp_supplier;
	}

	public String getV_title() {
		return v_title;
	}

	public void setV_title(String v_title) {
		this.v_title = v_title;
	}
}
