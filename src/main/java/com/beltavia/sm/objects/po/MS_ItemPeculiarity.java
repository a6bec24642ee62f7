/*
 * Describes one variant of a product: four dictionary attributes plus batch number, expiry date
 * and purchase price, so that stock and document lines can tell apart units of the same product.
 * initMaster fills each missing attribute with an empty MS_DataSet of the matching category before
 * the inherited setup runs, so afterwards each attribute carries its category. status is a
 * screen-only flag and is not saved.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 商品特性: 四个自定义特性、批号、有效期和进价, 库存和单据明细按它区分同一商品
 */
public class MS_ItemPeculiarity extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 数据字典 120 到 123 */
	public static final int TYPE_ATTRIBUTE1 = 120;

	public static final int TYPE_ATTRIBUTE2 = 121;

	public static final int TYPE_ATTRIBUTE3 = 122;

	public static final int TYPE_ATTRIBUTE4 = 123;

	/** 特性1 (120) */
	private MS_DataSet itemattribute1;

	/** 特性2 (121) */
	private MS_DataSet itemattribute2;

	/** 特性3 (122) */
	private MS_DataSet itemattribute3;

	/** 特性4 (123) */
	private MS_DataSet itemattribute4;

	/** 批号 */
	private String batch_no;

	/** 有效期 yyyy/MM/dd */
	private String bad_date;

	/** 进价 */
	private Double po_price;

	/** 0 未改, 1 画面上改过特性 (存档时要另找或新建特性); 不存档 */
	private int status;

	/**
	 * Replaces only null attributes, so attributes that are already loaded keep their values.
	 * Attribute n gets category 119 + n; for example, itemattribute3 gets 122. The super call
	 * comes last, after all four attributes are in place.
	 */
	public void initMaster() {
		if (itemattribute1 == null)
			itemattribute1 = new MS_DataSet(new Integer(TYPE_ATTRIBUTE1));
		if (itemattribute2 == null)
			itemattribute2 = new MS_DataSet(new Integer(TYPE_ATTRIBUTE2));
		if (itemattribute3 == null)
			itemattribute3 = new MS_DataSet(new Integer(TYPE_ATTRIBUTE3));
		if (itemattribute4 == null)
			itemattribute4 = new MS_DataSet(new Integer(TYPE_ATTRIBUTE4));
		super.initMaster();
	}

	public MS_DataSet getItemattribute1() {
		return itemattribute1;
	}

	public void setItemattribute1(MS_DataSet itemattribute1) {
		this.itemattribute1 = itemattribute1;
	}

	public MS_DataSet getItemattribute2() {
		return itemattribute2;
	}

	public void setItemattribute2(MS_DataSet itemattribute2) {
		this.itemattribute2 = itemattribute2;
	}

	public MS_DataSet getItemattribute3() {
		return itemattribute3;
	}

	public void setItemattribute3(MS_DataSet itemattribute3) {
		this.itemattribute3 = itemattribute3;
	}

	public MS_DataSet getItemattribute4() {
		return itemattribute4;
	}

	public void setItemattribute4(MS_DataSet itemattribute4) {
		this.itemattribute4 = itemattribute4;
	}

	public String getBatch_no() {
		return batch_no;
	}

	public void setBatch_no(String batch_no) {
		this.batch_no = batch_no;
	}

	public String getBad_date() {
		return bad_date;
	}

	public void setBad_date(String bad_date) {
		this.bad_date = bad_date;
	}

	public Double getPo_price() {
		return po_price;
	}

	public void setPo_price(Double po_price) {
		this.po_price = po_price;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
