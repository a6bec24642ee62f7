/*
 * Adds the fields of a whole vehicle to a product: brand, a maintenance-model reference, and
 * maintenance intervals by mileage and by months. sv_item_id starts at 0, which the field comment
 * reads as having no separate maintenance model.
 */
package com.beltavia.sm.objects.po;

/**
 * 整车商品 (item_type = 1)
 */
public class MS_VehicleProduct extends MS_Product {
	private static final long serialVersionUID = 1L;

	/** 厂牌 */
	private String brand;

	/** 维修车型 (另一个整车商品的 id), 大于 0 时车辆档案用它作车型 */
	private Long sv_item_id = new Long(0);

	/** 保养间隔里程, 车辆没有设时用它 */
	private Double weight;

	/** 保养间隔月数 */
	private Integer by_month;

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public Long getSv_item_id() {
		return sv_item_id;
	}

	public void setSv_item_id(Long sv_item_id) {
		this.sv_item_id = sv_item_id;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public Integer getBy_month() {
		return by_month;
	}

	public void setBy_month(Integer by_month) {
		this.by_month = by_month;
	}
}
