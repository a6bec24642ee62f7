package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 商品
 */
public class MS_Product extends MetaObject {
	private static final long serialVersionUID = 1L;

	private String item_name;

	/** 0 普通商品, 1 整车 */
	private Integer item_type;

	/** 车系 */
	private MS_DataSet vehicle_series;

	public void initMaster() {
		if (vehicle_series == null)
			vehicle_series = new MS_DataSet(new Integer(20));
		super.initMaster();
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public Integer getItem_type() {
		return item_type;
	}

	public void setItem_type(Integer item_type) {
		this.item_type = item_type;
	}

	public MS_DataSet getVehicle_series() {
		return vehicle_series;
	}

	public void setVehicle_series(MS_DataSet vehicle_series) {
		this.vehicle_series = vehicle_series;
	}
}
