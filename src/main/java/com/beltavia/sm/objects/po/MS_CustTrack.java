/*
 * Describes one follow-up plan for a customer: chasing a prospect, or a return call after a work
 * order. It records the plan's owner, the related document, the dates and the contact details of
 * the person called. The three-argument constructor keeps only the customer's id, while the
 * vehicle is kept as an object. initCode clears the inherited code field so that a new plan starts
 * without a number. Dates are held as plain strings, not date types.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.autoservice.objects.po.MS_Vehicle;
import com.beltavia.basic.meta.MetaObject;

import java.util.List;

/**
 * 客户的跟进计划: 潜在客户的跟进, 工单出厂后的回访
 */
public class MS_CustTrack extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 跟进类别: 1 为维修回访 */
	private Integer track_type;

	/** 客户 id */
	private Long customer;

	/** 车辆 */
	private MS_Vehicle vehicle;

	/** 空或 0 为未完成 */
	private Integer status;

	/**
	 * Department the plan belongs to, held as an object just like staff.
	 */
	private MS_Dept dept;

	/** 负责人 */
	private MS_Staff_Base staff;

	/** 标题 */
	private String track_title;

	/** 回访模板 id */
	private Long track_title_id;

	/** 相关单据 id */
	private Long sv_id;

	/** 相关单据编号 */
	private String sv_no;

	/** 相关单据类型, 如 SV001 */
	private String o_bill_type;

	/** yyyy/MM/dd */
	private String track_date;

	/** 计划跟进日期 */
	private String next_date;

	/** 受访人 */
	private String sf_staff;

	/** 受访人手机 */
	private String sf_mold;

	/** 受访人电话 */
	private String sf_tel;

	/** true 为客户不接受回访 */
	private Boolean is_hf;

	/** true 为客户不接受短信 */
	private Boolean is_message;

	private String remark;

	/** 跟进记录 (MS_CustTrackDetail), 随计划删除 */
	private List trackdetaillist;

	/**
	 * Leaves every field null. MS_Customer uses this constructor to create blank rows for its
	 * detail list 3.
	 */
	public MS_CustTrack() {
	}

	/** 某类的跟进计划, 客户和车辆可为空 */
	public MS_CustTrack(Integer track_type, MS_CustomerBase cust, MS_Vehicle vehicle) {
		this.track_type = track_type;
		// Only the id is copied, so the plan holds no reference to cust. A null cust gives a null
		// customer id rather than an exception.
		this.customer = cust == null ? null : cust.getId();
		// The vehicle is kept by reference and may be null.
		this.vehicle = vehicle;
	}

	/** 新计划的编号: 留空, 存档时顺序编号 */
	public void initCode() {
		// Does not call any superclass version; it only sets the inherited code field to null.
		code = null;
	}

	public Integer getTrack_type() {
		return track_type;
	}

	public void setTrack_type(Integer track_type) {
		this.track_type = track_type;
	}

	public Long getCustomer() {
		return customer;
	}

	public void setCustomer(Long customer) {
		this.customer = customer;
	}

	public MS_Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(MS_Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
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

	public String getTrack_title() {
		return track_title;
	}

	public void setTrack_title(String track_title) {
		this.track_title = track_title;
	}

	public Long getTrack_title_id() {
		return track_title_id;
	}

	public void setTrack_title_id(Long track_title_id) {
		this.track_title_id = track_title_id;
	}

	public Long getSv_id() {
		return sv_id;
	}

	public void setSv_id(Long sv_id) {
		this.sv_id = sv_id;
	}

	public String getSv_no() {
		return sv_no;
	}

	public void setSv_no(String sv_no) {
		this.sv_no = sv_no;
	}

	public String getO_bill_type() {
		return o_bill_type;
	}

	public void setO_bill_type(String o_bill_type) {
		this.o_bill_type = o_bill_type;
	}

	/**
	 * Returned as stored. Nothing here checks it against the yyyy/MM/dd form.
	 */
	public String getTrack_date() {
		return track_date;
	}

	public void setTrack_date(String track_date) {
		this.track_date = track_date;
	}

	/**
	 * Also a plain string, with no check that it falls after track_date.
	 */
	public String getNext_date() {
		return next_date;
	}

	public void setNext_date(String next_date) {
		this.next_date = next_date;
	}

	public String getSf_staff() {
		return sf_staff;
	}

	public void setSf_staff(String sf_staff) {
		this.sf_staff = sf_staff;
	}

	public String getSf_mold() {
		return sf_mold;
	}

	public void setSf_mold(String sf_mold) {
		this.sf_mold = sf_mold;
	}

	public String getSf_tel() {
		return sf_tel;
	}

	public void setSf_tel(String sf_tel) {
		this.sf_tel = sf_tel;
	}

	public Boolean getIs_hf() {
		return is_hf;
	}

	public void setIs_hf(Boolean is_hf) {
		this.is_hf = is_hf;
	}

	public Boolean getIs_message() {
		return is_message;
	}

	public void setIs_message(Boolean is_message) {
		this.is_message = is_message;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
