/*
 * Holds one vehicle check-in record: the vehicle, a time string, the key entry and the responsible
 * staff member.
 */
package com.beltavia.autoservice.objects.po;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Staff_Base;

/**
 * 接车检查单: 车辆进厂时的检查记录, 挂的钥匙号和负责的维修人员
 */
public class MS_SVJCMaster extends MetaObject {
	private static final long serialVersionUID = 1L;

	private MS_Vehicle vehicle;

	/** 检查时间 yyyy/MM/dd HH:mm */
	private String bill_date;

	/** 钥匙号 (129) */
	private MS_DataSet key_no;

	/** 维修人员 */
	private MS_Staff_Base staff_id;

	public void initMaster() {
		// Only a null key_no gets an empty data set of type 129, so a loaded key is kept.
		if (key_no == null)
			key_no = new MS_DataSet(new Integer(129));
		super.initMaster();
	}

	public MS_Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(MS_Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public String getBill_date() {
		return bill_date;
	}

	public void setBill_date(String bill_date) {
		this.bill_date = bill_date;
	}

	public MS_DataSet getKey_no() {
		return key_no;
	}

	public void setKey_no(MS_DataSet key_no) {
		this.key_no = key_no;
	}

	public MS_Staff_Base getStaff_id() {
		return staff_id;
	}

	public void setStaff_id(MS_Staff_Base staff_id) {
		this.staff_id = staff_id;
	}
}
