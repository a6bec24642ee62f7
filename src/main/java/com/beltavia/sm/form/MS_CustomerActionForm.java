/*
 * Form state for the customer screen, with paging from its parent. It builds new customers of the
 * type held in cust_type, keeps search text, accounts to delete on the next save and the account
 * whose module rights are being edited, and checks the current field for ID-number format.
 */
package com.beltavia.sm.form;

import com.beltavia.basic.form.DividePageForm;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_CustLoginAcct;
import com.beltavia.sm.objects.po.MS_Customer;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户画面的表单
 */
public class MS_CustomerActionForm extends DividePageForm {
	private static final long serialVersionUID = 1L;

	/** 客户类型: 0 客户, 2 托外单位, 3 潜在客户 */
	private String cust_type = "0";

	private String findItem;

	private String findAcct;

	/** 已删除、下次存档时要从数据库删除的登录帐号 */
	private List removeAcctList = new ArrayList();

	/** 正在设置权限的登录帐号和所有模块 */
	private MS_CustLoginAcct loginAcct;

	private List allFunList;

	public MetaObject createMetaObject() {
		MS_Customer customer = new MS_Customer();
		// cust_type must hold an integer string or new Integer throws NumberFormatException; e.g.
		// "3" gives type 3.
		customer.setType(new Integer(cust_type));
		return customer;
	}

	/** 当前栏位值是身份证号(15 位或 18 位) */
	public boolean isIdNo() {
		// Accepts exactly 15 digits, or 17 digits followed by a digit or X/x; e.g. 17 digits plus
		// "x" matches, 16 digits does not, and a null value is false.
		return getCurrentfieldvalue() != null && getCurrentfieldvalue().matches("\\d{15}|\\d{17}[\\dXx]");
	}

	public String getCust_type() {
		return cust_type;
	}

	public void setCust_type(String cust_type) {
		this.cust_type = cust_type;
	}

	public String getFindItem() {
		return findItem;
	}

	public void setFindItem(String findItem) {
		this.findItem = findItem;
	}

	public String getFindAcct() {
		return findAcct;
	}

	public void setFindAcct(String findAcct) {
		this.findAcct = findAcct;
	}

	public List getRemoveAcctList() {
		return removeAcctList;
	}

	public MS_CustLoginAcct getLoginAcct() {
		return loginAcct;
	}

	public void setLoginAcct(MS_CustLoginAcct loginAcct) {
		this.loginAcct = loginAcct;
	}

	public List getAllFunList() {
		return allFunList;
	}

	public void setAllFunList(List allFunList) {
		this.allFunList = allFunList;
	}
}
