/*
 * Claim record tied to a source service bill. It holds department, staff, vehicle, policy details,
 * insurer and an approval status that starts at 0. One detail list of MS_CXBillDetail rows is kept
 * at index 0 through the MetaObject hooks, so the base class's initDetail and removeEmptyDetail
 * work on it with no further code.
 */
package com.beltavia.insurance.objects.po;

import com.beltavia.autoservice.objects.po.MS_SVBillBase;
import com.beltavia.autoservice.objects.po.MS_Vehicle;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_Dept;
import com.beltavia.sm.objects.po.MS_Staff_Base;

import java.util.List;

/**
 * 出险档案: 含保险账类的工单结算时产生, 审核后不可取消该工单的结算
 */
public class MS_CXBillMaster extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** yyyy/MM/dd */
	private String bill_date;

	private MS_Dept dept;

	private MS_Staff_Base staff;

	private MS_Vehicle vehicle;

	/** 保单 (MS_BXBillMaster) id */
	private Long bxBillId;

	/** 保单号 (车辆的保险条码) */
	private String bxBillCode;

	/** 保险开始日期 */
	private String insureBeginDay;

	/** 保险结束日期 */
	private String insureEndDay;

	/** 保险公司 */
	private MS_Insurance insurance;

	/** 来源工单 */
	private MS_SVBillBase svbill;

	/** 维修接待 */
	private MS_Staff_Base desk_clerk;

	/** 制单人 */
	private MS_Staff_Base lister;

	/** 报案号 */
	private String baoanno;

	/** 系统外单号 */
	private String f_bill_no;

	/** 审核状态: 0 未审核, 大于 0 已审核 */
	private Integer status = new Integer(0);

	/** 0 出险项目 (MS_CXBillDetail) */
	private List billdetaillist;

	/** 新单的编号: 留空, 存档时顺序编号 */
	public void initCode() {
		// Only code is cleared; id and every other field stay as they are.
		code = null;
	}

	public List getDetailList(int ni) {
		// Any index other than 0 gives null, so the base loops over MAX_DETAIL skip it.
		return ni == 0 ? billdetaillist : null;
	}

	public void setDetailList(int ni, List list) {
		// Other indexes are ignored, so a list can be attached only at index 0.
		if (ni == 0)
			billdetaillist = list;
	}

	public MetaObject createDetailMetaObject(int ni) {
		// Returning null for the other indexes is what makes initDetail stop there.
		return ni == 0 ? new MS_CXBillDetail() : null;
	}

	public String getBill_date() {
		return bill_date;
	}

	public void setBill_date(String bill_date) {
		this.bill_date = bill_date;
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

	public MS_Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(MS_Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	/**
	 * Only the policy's id is kept, not an MS_BXBillMaster reference, so initMaster and
	 * clearMaster leave it alone and the policy must be loaded separately.
	 */
	public Long getBxBillId() {
		return bxBillId;
	}

	public void setBxBillId(Long bxBillId) {
		this.bxBillId = bxBillId;
	}

	public String getBxBillCode() {
		return bxBillCode;
	}

	public void setBxBillCode(String bxBillCode) {
		this.bxBillCode = bxBillCode;
	}

	public String getInsureBeginDay() {
		return insureBeginDay;
	}

	public void setInsureBeginDay(String insureBeginDay) {
		this.insureBeginDay = insureBeginDay;
	}

	public String getInsureEndDay() {
		return insureEndDay;
	}

	public void setInsureEndDay(String insureEndDay) {
		this.insureEndDay = insureEndDay;
	}

	public MS_Insurance getInsurance() {
		return insurance;
	}

	public void setInsurance(MS_Insurance insurance) {
		this.insurance = insurance;
	}

	public MS_SVBillBase getSvbill() {
		return svbill;
	}

	public void setSvbill(MS_SVBillBase svbill) {
		this.svbill = svbill;
	}

	public MS_Staff_Base getDesk_clerk() {
		return desk_clerk;
	}

	public void setDesk_clerk(MS_Staff_Base desk_clerk) {
		this.desk_clerk = desk_clerk;
	}

	public MS_Staff_Base getLister() {
		return lister;
	}

	public void setLister(MS_Staff_Base lister) {
		this.lister = lister;
	}

	public String getBaoanno() {
		return baoanno;
	}

	public void setBaoanno(String baoanno) {
		this.baoanno = baoanno;
	}

	public String getF_bill_no() {
		return f_bill_no;
	}

	public void setF_bill_no(String f_bill_no) {
		this.f_bill_no = f_bill_no;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public List getBilldetaillist() {
		return billdetaillist;
	}

	public void setBilldetaillist(List billdetaillist) {
		this.billdetaillist = billdetaillist;
	}
}
