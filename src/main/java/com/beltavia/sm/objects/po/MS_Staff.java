/*
 * Extends the base staff record with what the logged-in user may do: an admin flag, user-type
 * letters, rights per module, cost and share rights, discount limits, an edit window and a default
 * warehouse. admin, cost_right and info_share are read through boolean methods that treat null as
 * false. isSubDept and getRealSubCode work as a pair: for a user in a branch or franchise store,
 * the second turns that store's code into a SQL prefix condition.
 */
package com.beltavia.sm.objects.po;

import java.util.Map;

/**
 * 登录的员工: 权限和所属分公司
 */
public class MS_Staff extends MS_Staff_Base {
	private static final long serialVersionUID = 1L;

	private Boolean admin;

	/** 用户类型, 如 P 财务 */
	private String user_type;

	/** 所属的分公司或加盟店 */
	private MS_Dept parentsubdept;

	/** 模块编号 -> 权限字串 */
	private Map moduledetail;

	/** 可查看成本 */
	private Boolean cost_right;

	/** 可查看共享部门的资料 (MS_DeptShare) */
	private Boolean info_share;

	/** 默认仓库 */
	private MS_Warehouse whinfo;

	/** 回收件 (不良品) 必须入的仓库编号, 空为不必 */
	private String must_in_wh_code;

	/** true: 工单的领料只能改核销栏位 (经手人, 日期, 批号等), 不可删回收件 */
	private Boolean canEditHx;

	/** 工时折扣权限 (%) */
	private Double sv_agio_limit;

	/** 商品折扣权限 (%) */
	private Double item_agio_limit;

	/** 可编辑单据的天数, 空或 0 为不限 */
	private Integer control_days;

	/** 会员卡读写器类型, 5 为每次结算都写卡 */
	private Integer card_type;

	public boolean isAdmin() {
		return admin != null && admin.booleanValue();
	}

	public void setAdmin(Boolean admin) {
		this.admin = admin;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	/**
	 * Uses a substring test, so a letter matches anywhere in user_type; for example, user_type
	 * "AP" gives true for "P". Null on either side gives false, and a t of several letters must
	 * appear as one contiguous run.
	 */
	public boolean isHaveUserType(String t) {
		return user_type != null && t != null && user_type.indexOf(t) >= 0;
	}

	public MS_Dept getParentsubdept() {
		return parentsubdept;
	}

	public void setParentsubdept(MS_Dept parentsubdept) {
		this.parentsubdept = parentsubdept;
	}

	public Map getModuledetail() {
		return moduledetail;
	}

	public void setModuledetail(Map moduledetail) {
		this.moduledetail = moduledetail;
	}

	public boolean haveCostRight() {
		return cost_right != null && cost_right.booleanValue();
	}

	public void setCost_right(Boolean cost_right) {
		this.cost_right = cost_right;
	}

	public boolean getInfo_share() {
		return info_share != null && info_share.booleanValue();
	}

	public void setInfo_share(Boolean info_share) {
		this.info_share = info_share;
	}

	/** 属于分公司或加盟店, 只看该店的资料 */
	public boolean isSubDept() {
		// A department object that is present but empty, as MetaObject.isEmpty reports, counts as
		// not belonging to a store.
		return parentsubdept != null && !parentsubdept.isEmpty();
	}

	/** 本店及下属部门的编号条件, 如 like '0101%' */
	public String getRealSubCode() {
		// Call this only after isSubDept returns true, because parentsubdept is dereferenced
		// directly. Single quotes are doubled so the code stays inside the SQL literal; for
		// example, code O'1 gives like 'O''1%'.
		return "like '" + parentsubdept.getCode().replace("'", "''") + "%'";
	}

	public MS_Warehouse getWhinfo() {
		return whinfo;
	}

	public void setWhinfo(MS_Warehouse whinfo) {
		this.whinfo = whinfo;
	}

	public String getMust_in_wh_code() {
		return must_in_wh_code;
	}

	public void setMust_in_wh_code(String must_in_wh_code) {
		this.must_in_wh_code = must_in_wh_code;
	}

	public Boolean getCanEditHx() {
		return canEditHx;
	}

	public void setCanEditHx(Boolean canEditHx) {
		this.canEditHx = canEditHx;
	}

	public Double getSv_agio_limit() {
		return sv_agio_limit;
	}

	public void setSv_agio_limit(Double sv_agio_limit) {
		this.sv_agio_limit = sv_agio_limit;
	}

	public Double getItem_agio_limit() {
		return item_agio_limit;
	}

	public void setItem_agio_limit(Double item_agio_limit) {
		this.item_agio_limit = item_agio_limit;
	}

	public Integer getControl_days() {
		return control_days;
	}

	public void setControl_days(Integer control_days) {
		this.control_days = control_days;
	}

	public Integer getCard_type() {
		return card_type;
	}

	public void setCard_type(Integer card_type) {
		this.card_type = card_type;
	}
}
