/*
 * Holds one automatic-part rule: for a service item given by plain id, a product and quantity to
 * add, limited to one model or to all. Rows for a specific model win over all-model rows of the
 * same category.
 */
package com.beltavia.autoservice.objects.po;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_Product;

/**
 * 项目的自动配件: 某车型 (或所有车型) 做这个项目要用的商品和数量
 */
public class MS_ServiceItemProduct extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 维修项目 id */
	private Long svitemid;

	/** 车型 (整车商品 id), -1 为所有车型 */
	private Long vitemkey;

	/** 配件类别: 同一项目同一类别有指定车型的行时, 所有车型的行不用 */
	private String item_c;

	/**
	 * The product to add.
	 */
	private MS_Product item;

	/**
	 * Quantity of the product; it has no default, so it is null until set.
	 */
	private Double qty;

	/** 折扣, 大于配件自己的折扣时用它 */
	private Double agio;

	public Long getSvitemid() {
		return svitemid;
	}

	public void setSvitemid(Long svitemid) {
		this.svitemid = svitemid;
	}

	public Long getVitemkey() {
		return vitemkey;
	}

	public void setVitemkey(Long vitemkey) {
		this.vitemkey = vitemkey;
	}

	public String getItem_c() {
		return item_c;
	}

	public void setItem_c(String item_c) {
		this.item_c = item_c;
	}

	public MS_Product getItem() {
		return item;
	}

	public void setItem(MS_Product item) {
		this.item = item;
	}

	public Double getQty() {
		return qty;
	}

	public void setQty(Double qty) {
		this.qty = qty;
	}

	public Double getAgio() {
		return agio;
	}

	public void setAgio(Double agio) {
		this.agio = agio;
	}
}
