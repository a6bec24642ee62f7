/*
 * Holds one web login account that belongs to a customer, and checks it before it is saved. The
 * account id must not be blank. On a row flagged as newly entered, the password must also match
 * its confirmation copy. The caller sets newRow and password_bak before calling validata. The name
 * and net_user_id getters turn null into an empty string, so callers reading them never get null.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.meta.MetaObject;

import org.apache.commons.lang.StringUtils;

/**
 * 客户的网上登录帐号
 */
public class MS_CustLoginAcct extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 所属客户 */
	private Long cust_id;

	private String name;

	/**
	 * Login id. A blank value both marks the row as empty and makes validata throw.
	 */
	private String net_user_id;

	private String password;

	/** true 为停用 */
	private Boolean status = Boolean.FALSE;

	/** 客户方的管理员 */
	private Boolean admin = Boolean.FALSE;

	private String remark;

	/** 确认密码, 不存档 */
	private String password_bak;

	/** 新输入帐号或密码的行, 存档前要核对两次密码 */
	private boolean newRow;

	/**
	 * A row is empty when net_user_id is null, empty or only whitespace, so "  " counts as empty.
	 * The password and other fields are not looked at.
	 */
	public boolean isEmpty() {
		return StringUtils.isBlank(net_user_id);
	}

	/** 存档前检查 */
	public void validata() {
		// Runs first, so a blank id is reported even when the passwords also differ.
		if (StringUtils.isBlank(net_user_id))
			throw new GeneralFailureException("网上帐号不能为空");
		// StringUtils.equals treats two nulls as equal, so a new row with both password fields
		// left null passes. Rows not flagged as new skip the comparison entirely, because their
		// confirmation field is not kept.
		if (newRow && !StringUtils.equals(password, password_bak))
			throw new GeneralFailureException("帐号[" + net_user_id + "]两次输入的密码不一致");
	}

	public boolean isNewRow() {
		return newRow;
	}

	public void setNewRow(boolean newRow) {
		this.newRow = newRow;
	}

	public Long getCust_id() {
		return cust_id;
	}

	public void setCust_id(Long cust_id) {
		this.cust_id = cust_id;
	}

	public String getName() {
		return StringUtils.defaultString(name);
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns "" for null, which keeps it in line with the blank test in isEmpty.
	 */
	public String getNet_user_id() {
		return StringUtils.defaultString(net_user_id);
	}

	public void setNet_user_id(String net_user_id) {
		this.net_user_id = net_user_id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public Boolean getAdmin() {
		return admin;
	}

	public void setAdmin(Boolean admin) {
		this.admin = admin;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPassword_bak() {
		return password_bak;
	}

	public void setPassword_bak(String password_bak) {
		this.password_bak = password_bak;
	}
}
