/*
 * Record of one incoming call: caller, phones, date, branch, follow-up staff, interest details and
 * several code-list fields typed MS_DataSet. initMaster fills each null code-list field with a new
 * MS_DataSet for its list number before running the parent's initialisation, so these fields are
 * non-null afterwards unless a setter later stores null.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 来电记录
 */
public class MS_CallDetail extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 由这个来电建档的客户 id */
	private Long obj_id;

	/** 来电人 */
	private String objName;

	/** 客户类别 (11) */
	private MS_DataSet cust_type;

	/** 固定电话 */
	private String gd_call;

	/** 移动电话 */
	private String tel;

	/** yyyy/MM/dd */
	private String bill_date;

	private String class_resean;

	private MS_Dept dept;

	/** 跟进人 */
	private MS_Staff_Base gj_staff_id;

	/** 客户级别 (18) */
	private MS_DataSet cust_class;

	/** 颜色 (21) */
	private MS_DataSet color;

	/** 信息来源 (45) */
	private MS_DataSet info_from;

	/** 意向车型 */
	private MS_Product v_item;

	/** 车系 (20) */
	private MS_DataSet v_series;

	private String equipment;

	/** 介绍人 */
	private String intrducer;

	/** 客户来源 (82) */
	private MS_DataSet call_kind;

	/**
	 * Fields already set keep their values; only null ones get a new MS_DataSet, each built with
	 * the list number noted on its field, e.g. color gets 21 and call_kind gets 82.
	 */
	public void initMaster() {
		if (cust_type == null)
			cust_type = new MS_DataSet(new Integer(11));
		if (cust_class == null)
			cust_class = new MS_DataSet(new Integer(18));
		if (color == null)
			color = new MS_DataSet(new Integer(21));
		if (info_from == null)
			info_from = new MS_DataSet(new Integer(45));
		if (v_series == null)
			v_series = new MS_DataSet(new Integer(20));
		if (call_kind == null)
			call_kind = new MS_DataSet(new Integer(82));
		// The parent's initMaster runs last, after all six code-list fields have been filled.
		super.initMaster();
	}

	/**
	 * obj_id is a plain customer id, not a loaded customer object, so nothing about that customer
	 * is read through this record.
	 */
	public Long getObj_id() {
		return obj_id;
	}

	public void setObj_id(Long obj_id) {
		this.obj_id = obj_id;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public MS_DataSet getCust_type() {
		return cust_type;
	}

	public void setCust_type(MS_DataSet cust_type) {
		this.cust_type = cust_type;
	}

	public String getGd_call() {
		return gd_call;
	}

	public void setGd_call(String gd_call) {
		this.gd_call = gd_call;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getBill_date() {
		return bill_date;
	}

	public void setBill_date(String bill_date) {
		this.bill_date = bill_date;
	}

	public String getClass_resean() {
		return class_resean;
	}

	public void setClass_resean(String class_resean) {
		this.class_resean = class_resean;
	}

	public MS_Dept getDept() {
		return dept;
	}

	public void setDept(MS_Dept dept) {
		this.dept = dept;
	}

	public MS_Staff_Base getGj_staff_id() {
		return gj_staff_id;
	}

	public void setGj_staff_id(MS_Staff_Base gj_staff_id) {
		this.gj_staff_id = gj_staff_id;
	}

	public MS_DataSet getCust_class() {
		return cust_class;
	}

	public void setCust_class(MS_DataSet cust_class) {
		this.cust_class = cust_class;
	}

	public MS_DataSet getColor() {
		return color;
	}

	public void setColor(MS_DataSet color) {
		this.color = color;
	}

	public MS_DataSet getInfo_from() {
		return info_from;
	}

	public void setInfo_from(MS_DataSet info_from) {
		this.info_from = info_from;
	}

	public MS_Product getV_item() {
		return v_item;
	}

	public void setV_item(MS_Product v_item) {
		this.v_item = v_item;
	}

	public MS_DataSet getV_series() {
		return v_series;
	}

	public void setV_series(MS_DataSet v_series) {
		this.v_series = v_series;
	}

	public String getEquipment() {
		return equipment;
	}

	public void setEquipment(String equipment) {
		this.equipment = equipment;
	}

	public String getIntrducer() {
		return intrducer;
	}

	public void setIntrducer(String intrducer) {
		this.intrducer = intrducer;
	}

	public MS_DataSet getCall_kind() {
		return call_kind;
	}

	public void setCall_kind(MS_DataSet call_kind) {
		this.call_kind = call_kind;
	}
}
