/*
 * Holds one service-item row of a quotation: the chosen item and its name, account type,
 * man-hours, accrual hours and amount, unit price, tax, discount and amounts. initMaster fills a
 * missing account-type reference, and isEmpty treats a row without an item as blank.
 */
package com.beltavia.autoservice.objects.po;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_DataSet;

/**
 * 报价单的项目行
 */
public class MS_SVBJItemDetail extends MetaObject {
	private static final long serialVersionUID = 1L;

	/**
	 * A row counts as blank unless this is set and not itself empty.
	 */
	private MS_ServiceItemBase sv_item;

	private String sv_item_name;

	/** 账款类型 (账类的 f_value1) */
	private Integer acct_type;

	/** 账类 (77) */
	private MS_DataSet acct_type_id;

	/** 工时 */
	private Double std_man_hour;

	/** 工时费 */
	private Double std_hour_amt;

	/** 计提工时 */
	private Double jt_man_hour;

	/** 计提金额 */
	private Double jt_amt;

	/** 工时单价 */
	private Double o_price;

	private Double tax_rate;

	/** 原金额 */
	private Double o_amount;

	/** 折扣 (%) */
	private Double agio;

	private Double amount;

	/** 不含税金额 */
	private Double amount_ntax;

	private String remark;

	public void initMaster() {
		// Only a null reference is replaced, so an account type that is already loaded or was
		// posted from the page is kept. The placeholder is set before super.initMaster runs.
		if (acct_type_id == null)
			acct_type_id = new MS_DataSet(new Integer(77));
		super.initMaster();
	}

	/** 没有选项目的行为空行 */
	public boolean isEmpty() {
		// A row whose sv_item is null or empty counts as blank whatever amounts or remark it
		// holds.
		return sv_item == null || sv_item.isEmpty();
	}

	public MS_ServiceItemBase getSv_item() {
		return sv_item;
	}

	public void setSv_item(MS_ServiceItemBase sv_item) {
		this.sv_item = sv_item;
	}

	public String getSv_item_name() {
		return sv_item_name;
	}

	public void setSv_item_name(String sv_item_name) {
		this.sv_item_name = sv_item_name;
	}

	public Integer getAcct_type() {
		return acct_type;
	}

	public void setAcct_type(Integer acct_type) {
		this.acct_type = acct_type;
	}

	public MS_DataSet getAcct_type_id() {
		return acct_type_id;
	}

	public void setAcct_type_id(MS_DataSet acct_type_id) {
		this.acct_type_id = acct_type_id;
	}

	public Double getStd_man_hour() {
		return std_man_hour;
	}

	public void setStd_man_hour(Double std_man_hour) {
		this.std_man_hour = std_man_hour;
	}

	public Double getStd_hour_amt() {
		return std_hour_amt;
	}

	public void setStd_hour_amt(Double std_hour_amt) {
		this.std_hour_amt = std_hour_amt;
	}

	public Double getJt_man_hour() {
		return jt_man_hour;
	}

	public void setJt_man_hour(Double jt_man_hour) {
		this.jt_man_hour = jt_man_hour;
	}

	public Double getJt_amt() {
		return jt_amt;
	}

	public void setJt_amt(Double jt_amt) {
		this.jt_amt = jt_amt;
	}

	public Double getO_price() {
		return o_price;
	}

	public void setO_price(Double o_price) {
		this.o_price = o_price;
	}

	public Double getTax_rate() {
		return tax_rate;
	}

	public void setTax_rate(Double tax_rate) {
		this.tax_rate = tax_rate;
	}

	public Double getO_amount() {
		return o_amount;
	}

	public void setO_amount(Double o_amount) {
		this.o_amount = o_amount;
	}

	public Double getAgio() {
		return agio;
	}

	public void setAgio(Double agio) {
		this.agio = agio;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Double getAmount_ntax() {
		return amount_ntax;
	}

	public void setAmount_ntax(Double amount_ntax) {
		this.amount_ntax = amount_ntax;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
