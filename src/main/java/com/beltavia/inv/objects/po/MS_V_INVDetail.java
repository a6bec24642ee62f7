/*
 * Holds one stock balance row: a product in a warehouse, optionally split by batch attributes,
 * with its on-hand quantity, unit cost and sale price. The class exposes only getters, so callers
 * read these values here but cannot set them through this class.
 */
package com.beltavia.inv.objects.po;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_ItemPeculiarity;
import com.beltavia.sm.objects.po.MS_Product;
import com.beltavia.sm.objects.po.MS_Warehouse;

/**
 * 库存: 商品在某仓库 (某批次属性) 的结存数量和成本
 */
public class MS_V_INVDetail extends MetaObject {
	private static final long serialVersionUID = 1L;

	private MS_Product product;

	private MS_Warehouse wh;

	/** 批次等属性 */
	private MS_ItemPeculiarity itemattribute;

	/** 结存数量 */
	private Double cqty = new Double(0);

	/** 单位成本 */
	private Double cunitcost = new Double(0);

	/** 售价 */
	private Double sc_price;

	public MS_Warehouse getWh() {
		return wh;
	}

	public MS_ItemPeculiarity getItemattribute() {
		return itemattribute;
	}

	/**
	 * Quantity and unit cost start at 0 rather than null, so a fresh row reads as zero stock and
	 * zero cost, while the sale price stays null until set.
	 */
	public Double getCqty() {
		return cqty;
	}

	public Double getCunitcost() {
		return cunitcost;
	}

	public Double getSc_price() {
		return sc_price;
	}
}
