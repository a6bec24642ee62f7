/*
 * Holds a car-wash ticket that points back to its repair order by id. It also keeps the vehicle,
 * the plate and model names as separate strings, a wash type, a wash entry from data set 803, the
 * lister and the department. initMaster fills the wash entry when it is null.
 */
package com.beltavia.autoservice.objects.po;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Dept;
import com.beltavia.sm.objects.po.MS_Staff_Base;

/**
 * 洗车单: 由维修单生成
 */
public class MS_SVXCMaster extends MetaObject {
	/**
	 * sv_id is a plain number rather than an object reference, unlike vehicle_id, so reaching the
	 * repair order needs a separate lookup.
	 */
	private static final long serialVersionUID = 1L;

	/** 维修单 id */
	private Long sv_id;

	/** 车辆 */
	private MS_Vehicle vehicle_id;

	/** 车牌号 */
	private String license_plate_code;

	/** 车型名称 */
	private String item_name;

	/** yyyy/MM/dd HH:mm */
	private String bill_date;

	/** 洗车类型 (维修单的预约类型) */
	private Integer xc_type;

	/** 洗车项目 (803) */
	private MS_DataSet data_id;

	/** 制单人 */
	private MS_Staff_Base lister_id;

	/**
	 * Department of the ticket; no default is created, so it may stay null.
	 */
	private MS_Dept dept_id;

	public void initMaster() {
		// Creates the data set of type 803 only when none is loaded, then runs the base
		// initialisation.
		if (data_id == null)
			data_id = new MS_DataSet(new Integer(803));
		super.initMaster();
	}

	public Long getSv_id() {
		return sv_id;
	}

	public void setSv_id(Long sv_id) {
		this.sv_id = sv_id;
	}

	public MS_Vehicle getVehicle_id() {
		return vehicle_id;
	}

	public void setVehicle_id(MS_Vehicle vehicle_id) {
		this.vehicle_id = vehicle_id;
	}

	public String getLicense_plate_code() {
		return license_plate_code;
	}

	public void setLicense_plate_code(String license_plate_code) {
		this.license_plate_code = license_plate_code;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getBill_date() {
		return bill_date;
	}

	public void setBill_date(String bill_date) {
		this.bill_date = bill_date;
	}

	public Integer getXc_type() {
		return xc_type;
	}

	public void setXc_type(Integer xc_type) {
		this.xc_type = xc_type;
	}

	public MS_DataSet getData_id() {
		return data_id;
	}

	public void setData_id(MS_DataSet data_id) {
		this.data_id = data_id;
	}

	public MS_Staff_Base getLister_id() {
		return lister_id;
	}

	public void setLister_id(MS_Staff_Base lister_id) {
		this.lister_id = lister_id;
	}

	public MS_Dept getDept_id() {
		return dept_id;
	}

	public void setDept_id(MS_Dept dept_id) {
		this.dept_id = dept_id;
	}
}
