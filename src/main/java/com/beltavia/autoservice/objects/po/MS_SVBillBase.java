/*
 * Carries the header fields shared with the full repair order: bill type, date, vehicle,
 * department, staff, insurer, front-desk clerk and the insurance totals, so records that need only
 * these can reference it. Every member is a plain field or accessor, and the insurance totals
 * start at 0. MS_SVBill writes those totals through the setters as it books rows of account type
 * 1.
 */
package com.beltavia.autoservice.objects.po;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import com.beltavia.sm.objects.po.MS_Dept;
import com.beltavia.sm.objects.po.MS_Staff_Base;

/**
 * 维修单(只有抬头和保险金额, 供出险档案等引用), 与 MS_SVBill 同表 MS_SVMaster
 */
public class MS_SVBillBase extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 单据类型, 如 SV001 */
	private String billtype;

	/** yyyy/MM/dd */
	private String bill_date;

	/**
	 * MS_SVBill.initMaster calls initMaster on this without a null check, and
	 * MS_SVBill.clearMaster puts back a needsave vehicle after the base clear.
	 */
	private MS_Vehicle vehicle;

	private MS_Dept dept;

	/** 业务员 */
	private MS_Staff_Base staff;

	/** 保险公司 */
	private MS_CustomerBase insurer;

	/** 维修接待 */
	private MS_Staff_Base desk_clerk;

	/** 保险材料金额 (账类 1 的材料) */
	private Double bx_cl_amt = new Double(0);

	/** 保险工时金额 (账类 1 的项目) */
	private Double bx_gs_amt = new Double(0);

	/** 保险金额 (账类 1 的明细合计) */
	private Double bx_amt = new Double(0);

	/** 保险已结金额 */
	private Double bx_balance_amt = new Double(0);

	/** 报案号 */
	private String bx_no;

	private String receivable_remark;

	/** 系统外单号 */
	private String f_bill_no;

	public String getBilltype() {
		return billtype;
	}

	public void setBilltype(String billtype) {
		this.billtype = billtype;
	}

	public String getBill_date() {
		return bill_date;
	}

	public void setBill_date(String bill_date) {
		this.bill_date = bill_date;
	}

	public MS_Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(MS_Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public MS_Dept getDept() {
		return dept;
	}

	public void setDept(MS_Dept dept) {
		this.dept = dept;
	}

	public MS_Staff_Base getStaff() {
		return staff;
	}

	public void setStaff(MS_Staff_Base staff) {
		this.staff = staff;
	}

	public MS_CustomerBase getInsurer() {
		return insurer;
	}

	/**
	 * MS_SVBill.initMaster replaces a null insurer with an empty customer entry, so it is present
	 * after initialization.
	 */
	public void setInsurer(MS_CustomerBase insurer) {
		this.insurer = insurer;
	}

	public MS_Staff_Base getDesk_clerk() {
		return desk_clerk;
	}

	public void setDesk_clerk(MS_Staff_Base desk_clerk) {
		this.desk_clerk = desk_clerk;
	}

	public Double getBx_cl_amt() {
		return bx_cl_amt;
	}

	/**
	 * Fed only by list-1 rows of account type 1. Insurance cost rows go into bx_amt alone, so
	 * bx_amt can exceed bx_gs_amt plus bx_cl_amt.
	 */
	public void setBx_cl_amt(Double bx_cl_amt) {
		this.bx_cl_amt = bx_cl_amt;
	}

	public Double getBx_gs_amt() {
		return bx_gs_amt;
	}

	public void setBx_gs_amt(Double bx_gs_amt) {
		this.bx_gs_amt = bx_gs_amt;
	}

	public Double getBx_amt() {
		return bx_amt;
	}

	/**
	 * bx_amt is also added into MS_SVBill's ttl_ar_amt, so setting it directly leaves that total
	 * unchanged until caculateArAmt runs again.
	 */
	public void setBx_amt(Double bx_amt) {
		this.bx_amt = bx_amt;
	}

	public Double getBx_balance_amt() {
		return bx_balance_amt;
	}

	public void setBx_balance_amt(Double bx_balance_amt) {
		this.bx_balance_amt = bx_balance_amt;
	}

	public String getBx_no() {
		return bx_no;
	}

	public void setBx_no(String bx_no) {
		this.bx_no = bx_no;
	}

	public String getReceivable_remark() {
		return receivable_remark;
	}

	public void setReceivable_remark(String receivable_remark) {
		this.receivable_remark = receivable_remark;
	}

	public String getF_bill_no() {
		return f_bill_no;
	}

	public void setF_bill_no(String f_bill_no) {
		this.f_bill_no = f_bill_no;
	}
}
