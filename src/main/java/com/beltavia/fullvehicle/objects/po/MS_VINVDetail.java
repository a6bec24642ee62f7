/*
 * Stored record for one vehicle in stock: product, VIN, engine number, factory date and colour.
 */
package com.beltavia.fullvehicle.objects.po;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_VehicleProduct;

/**
 * 整车库存: 一辆车 (车架号, 发动机号, 出厂日期, 颜色)
 */
public class MS_VINVDetail extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 车型 (整车商品) */
	private MS_VehicleProduct product;

	/** 车架号 */
	private String vin_no;

	private String engine_no;

	/** 出厂日期 yyyy/MM/dd */
	private String of_date;

	/** 颜色 (21) */
	private MS_DataSet color;

	/**
	 * Colour is set first to an MS_DataSet built with 21, the number the field comment gives for
	 * colour. super.initMaster then finds it non-null and does not replace it with a no-arg
	 * instance; it fills any other empty association.
	 */
	public void initMaster() {
		if (color == null)
			color = new MS_DataSet(new Integer(21));
		super.initMaster();
	}

	public MS_VehicleProduct getProduct() {
		return product;
	}

	public void setProduct(MS_VehicleProduct product) {
		this.product = product;
	}

	public String getVin_no() {
		return vin_no;
	}

	public void setVin_no(String vin_no) {
		this.vin_no = vin_no;
	}

	public String getEngine_no() {
		return engine_no;
	}

	public void setEngine_no(String engine_no) {
		this.engine_no = engine_no;
	}

	public String getOf_date() {
		return of_date;
	}

	public void setOf_date(String of_date) {
		this.of_date = of_date;
	}

	public MS_DataSet getColor() {
		return color;
	}

	public void setColor(MS_DataSet color) {
		this.color = color;
	}
}
