/*
 * One line of a material's maintenance BOM: a component product and its quantity per base unit of
 * the material, where a line without a product counts as empty.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 材料的保养 BOM 的一行: 一个组成商品和每单位材料用的数量
 */
public class MS_ComDetail extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 组成商品 */
	private MS_Product item;

	/** 每单位材料 (基本单位) 的用量 */
	private Double qty;

	/** 没有选商品的行为空行 */
	public boolean isEmpty() {
		// A product object that reports itself empty counts the same as no product; qty plays no
		// part.
		return item == null || item.isEmpty();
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
}
