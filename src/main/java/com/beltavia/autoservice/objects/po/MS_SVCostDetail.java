/*
 * Holds one other-cost row of a repair order. The amount includes tax, and the tax share is
 * recomputed each time the amount or the rate is set. initMaster supplies empty references for the
 * cost item, account type and outsourcing supplier. isEmpty treats a row with no chosen cost as
 * blank. MS_SVBill adds each non-blank row into orther_cost and the account totals, using amt,
 * tax_amt and acct_type.
 */
package com.beltavia.autoservice.objects.po;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import com.beltavia.sm.objects.po.MS_DataSet;

/**
 * 维修单的其它费用明细 (明细 3). 金额 amt 含税, 税额 = amt x 税率 / (100 + 税率), 改金额或税率时重算.
 */
public class MS_SVCostDetail extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 其它费用的数据字典类别, f_value1 为默认金额 */
	public static final int TYPE_COST = 100;

	/** 费用项目, 没有则为空行 */
	private MS_DataSet cost;

	/** 金额 (含税) */
	private Double amt = new Double(0);

	/** 税率 (%) */
	private Double tax_rate = new Double(0);

	private Double tax_amt = new Double(0);

	/** 账类 (77) 的 f_value1 */
	private Integer acct_type = new Integer(0);

	/** 账类 (77) */
	private MS_DataSet acct_type_id;

	/** 托外单位 (供应商) */
	private MS_CustomerBase tw_factory;

	/** 托外金额和冲账金额 */
	private Double tw_amt = new Double(0);

	private Double tw_amt_strike = new Double(0);

	private String remark;

	/** 新增的费用, 分拆差异单时只移这些行 */
	private Boolean newitem = Boolean.TRUE;

	public void initMaster() {
		if (cost == null)
			cost = new MS_DataSet(new Integer(TYPE_COST));
		if (acct_type_id == null)
			acct_type_id = new MS_DataSet(new Integer(77));
		if (tw_factory == null)
			tw_factory = new MS_CustomerBase(new Integer(2));
		super.initMaster();
	}

	/** 没有选费用的为空行 */
	public boolean isEmpty() {
		return cost == null || cost.isEmpty();
	}

	private void calculateTax() {
		double rate = MS_SVItemDetail.num(tax_rate);
		// Example: amt 113 at rate 13 gives 113 × 13 / 113 = 13, the tax contained in the amount;
		// a rate of 0 gives 0.
		tax_amt = new Double(MS_SVItemDetail.round(MS_SVItemDetail.num(amt) * rate / (100 + rate)));
	}

	public MS_DataSet getCost() {
		return cost;
	}

	public void setCost(MS_DataSet cost) {
		this.cost = cost;
	}

	public Double getAmt() {
		return amt;
	}

	public void setAmt(Double amt) {
		this.amt = amt;
		calculateTax();
	}

	public Double getTax_rate() {
		return tax_rate;
	}

	public void setTax_rate(Double tax_rate) {
		this.tax_rate = tax_rate;
		calculateTax();
	}

	/**
	 * There is no setter, so tax_amt changes only through setAmt or setTax_rate.
	 */
	public Double getTax_amt() {
		return tax_amt;
	}

	public Integer getAcct_type() {
		return acct_type;
	}

	/**
	 * Set separately from acct_type_id. MS_SVBill books the row by this value, not by
	 * acct_type_id.
	 */
	public void setAcct_type(Integer acct_type) {
		this.acct_type = acct_type;
	}

	public MS_DataSet getAcct_type_id() {
		return acct_type_id;
	}

	public void setAcct_type_id(MS_DataSet acct_type_id) {
		this.acct_type_id = acct_type_id;
	}

	public MS_CustomerBase getTw_factory() {
		return tw_factory;
	}

	public void setTw_factory(MS_CustomerBase tw_factory) {
		this.tw_factory = tw_factory;
	}

	public Double getTw_amt() {
		return tw_amt;
	}

	public void setTw_amt(Double tw_amt) {
		this.tw_amt = tw_amt;
	}

	public Double getTw_amt_strike() {
		return tw_amt_strike;
	}

	public void setTw_amt_strike(Double tw_amt_strike) {
		this.tw_amt_strike = tw_amt_strike;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isNewitem() {
		// A null flag reads as false, while new rows start as true.
		return newitem != null && newitem.booleanValue();
	}
}
