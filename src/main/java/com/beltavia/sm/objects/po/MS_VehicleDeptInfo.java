/*
 * Records which branch or franchise store serves a vehicle and which staff member receives it
 * there. The vehicle is held as a plain id, while the department and the staff member are object
 * references.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 车辆的部门列表: 车辆在哪个分公司或加盟店由谁接待
 */
public class MS_VehicleDeptInfo extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 车辆 id */
	private Long vehicle;

	/** 分公司或加盟店 */
	private MS_Dept dept;

	/** 接待人员 */
	private MS_Staff_Base staff;

	public Long getVehicle() {
		return vehicle;
	}

	public void setVehicle(Long vehicle) {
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
}
