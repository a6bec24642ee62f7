/*
 * Holds one vehicle a prospective customer wants: a product, series and colour picks, a price
 * range and a quantity. initMaster gives the two dictionary fields MS_DataSet holders for their
 * category before the superclass step runs. isEmpty lets a row be judged blank by its product
 * alone.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 潜在客户的需求车型
 */
public class MS_CustNeedInfo extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 整车 */
	private MS_VehicleProduct item;

	/** 车系 (20) */
	private MS_DataSet v_series;

	/** 颜色 (21) */
	private MS_DataSet color;

	private String equipment;

	private String remark;

	/** 主要需求 */
	private Boolean main = Boolean.FALSE;

	private Integer buy_count;

	/** 价位下限 */
	private Double l_price;

	/** 价位上限 */
	private Double h_price;

	/**
	 * Only null fields are replaced, so values already loaded stay as they are. The numbers are
	 * the category numbers named in the field comments, and super.initMaster runs after both
	 * fields are set.
	 */
	public void initMaster() {
		if (v_series == null)
			v_series = new MS_DataSet(new Integer(20));
		if (color == null)
			color = new MS_DataSet(new Integer(21));
		super.initMaster();
	}

	/**
	 * A row with no product, or whose product reports itself empty, counts as empty even if its
	 * price, count or remark are filled in.
	 */
	public boolean isEmpty() {
		return item == null || item.isEmpty();
	}

	public MS_VehicleProduct getItem() {
		return item;
	}

	public void setItem(MS_VehicleProduct item) {
		this.item = item;
	}

	public MS_DataSet getV_series() {
		return v_series;
	}

	public void setV_series(MS_DataSet v_series) {
		this.v_series = v_series;
	}

	public MS_DataSet getColor() {
		return color;
	}

	public void setColor(MS_DataSet color) {
		this.color = color;
	}

	public String getEquipment() {
		return equipment;
	}

	public void setEquipment(String equipment) {
		this.equipment = equipment;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Boolean getMain() {
		return main;
	}

	public void setMain(Boolean main) {
		this.main = main;
	}

	public Integer getBuy_count() {
		return buy_count;
	}

	public void setBuy_count(Integer buy_count) {
		this.buy_count = buy_count;
	}

	public Double getL_price() {
		return l_price;
	}

	public void setL_price(Double l_price) {
		this.l_price = l_price;
	}

	public Double getH_price() {
		return h_price;
	}

	public void setH_price(Double h_price) {
		this.h_price = h_price;
	}
}
