/*
 * Carries one module for a customer login account as a plain serializable value rather than a
 * MetaObject. It holds the module id and name, every right letter the module offers, and the
 * letters granted to this account.
 */
package com.beltavia.sm.objects.pojo;

import java.io.Serializable;

/**
 * 客户登录帐号可用的一个模块: 模块的全部权限和给这个帐号设的权限
 */
public class MS_CustMdlDtl implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fun_id;

	private String fun_name;

	/** 模块的全部权限字母 */
	private String right;

	/** 给登录帐号设的权限字母 */
	private String setRight;

	public String getFun_id() {
		return fun_id;
	}

	public void setFun_id(String fun_id) {
		this.fun_id = fun_id;
	}

	public String getFun_name() {
		return fun_name;
	}

	public void setFun_name(String fun_name) {
		this.fun_name = fun_name;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

	public String getSetRight() {
		return setRight;
	}

	public void setSetRight(String setRight) {
		this.setRight = setRight;
	}
}
