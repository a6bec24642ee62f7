/*
 * Records, for one vehicle and one suggested service item, the mileage at which that item was last
 * done. Both references are held as plain ids, so the row carries no vehicle or item details, only
 * their ids.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 车辆的建议项目: 每个建议项目上次做时的里程 (存档维修单时写入)
 */
public class MS_VehicleAdviceItem extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 车辆 id */
	private Long vehicle;

	/** 维修项目 id */
	private Long serviceitem;

	/** 上次做的里程 */
	private Double last_milimetre;

	public Long getVehicle() {
		return vehicle;
	}

	public void setVehicle(Long vehicle) {
		this.vehicle = vehicle;
	}

	public Long getServiceitem() {
		return serviceitem;
	}

	public void setServiceitem(Long serviceitem) {
		this.serviceitem = serviceitem;
	}

	public Double getLast_milimetre() {
		return last_milimetre;
	}

	public void setLast_milimetre(Double last_milimetre) {
		this.last_milimetre = last_milimetre;
	}
}
