/*
 * A membership card record that holds the owning customer object, optional holder and vehicle ids,
 * a password, a balance, and labour and material discount percentages, each behind a plain getter
 * and setter. The billing command reads balance, sv_agio and item_agio by query. At payment it
 * checks the balance against a bill's card charge, then lowers the balance with a direct database
 * update rather than through setBalance.
 */
package com.beltavia.associatorl.objects.po;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_CustomerBase;

/**
 * 会员卡: 编号为卡号, 所属客户, 绑定的客户和车辆, 密码, 余额和折扣; 会员画面放在 Session 中
 */
public class MS_AssociatorlBase extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 所属客户 */
	private MS_CustomerBase obj;

	/** 持卡客户 id, 空或 0 为不限 */
	private Long customer;

	/** 绑定车辆 id, 空或 0 为不限 */
	private Long vehicleid;

	/** 结算扣卡时要输入的密码 */
	private String password;

	/** 卡内余额 */
	private Double balance;

	/** 工时折扣 (%), 0 不打折 */
	private Double sv_agio;

	/** 材料折扣 (%), 0 不打折 */
	private Double item_agio;

	public MS_CustomerBase getObj() {
		return obj;
	}

	public void setObj(MS_CustomerBase obj) {
		this.obj = obj;
	}

	public Long getCustomer() {
		return customer;
	}

	public void setCustomer(Long customer) {
		this.customer = customer;
	}

	public Long getVehicleid() {
		return vehicleid;
	}

	public void setVehicleid(Long vehicleid) {
		this.vehicleid = vehicleid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Double getBalance() {
		return balance;
	}

	/**
	 * Stored as given, null included; the billing command's update applies coalesce(balance, 0),
	 * so a null balance counts as 0 there.
	 */
	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public Double getSv_agio() {
		return sv_agio;
	}

	public void setSv_agio(Double sv_agio) {
		this.sv_agio = sv_agio;
	}

	public Double getItem_agio() {
		return item_agio;
	}

	public void setItem_agio(Double item_agio) {
		this.item_agio = item_agio;
	}
}
