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

	public boolean isHaveUserType(String t) {
		return user_type != null && t != null && user_type.indexOf(t) >= 0;
	}

	public MS_Dept getParentsubdept() {
		return parentsubdept;
	}

	public void setParentsubdept(MS_Dept parentsubdept) {
		this.parentsubdept = parentsubdept;
	}

	public MS_Dept getDeptinfo() {
		return getDept();
	}

	public Map getModuledetail() {
		return moduledetail;
	}

	public void setModuledetail(Map moduledetail) {
		this.moduledetail = moduledetail;
	}
}
