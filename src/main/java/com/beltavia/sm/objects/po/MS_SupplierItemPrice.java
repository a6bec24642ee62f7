/*
 * Holds one customer's price, quantity figures and own item number for one product, where the
 * inherited id is the customer id. equals and hashCode compare the pair of that id and the product
 * id, so two rows for the same customer and product are equal whatever their prices. A row is
 * empty when it has no product or an empty one.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 客户的商品价格; id 为客户 id, 与商品一起为主键
 */
public class MS_SupplierItemPrice extends MetaObject {
	private static final long serialVersionUID = 1L;

	private MS_Product item;

	private Double price;

	private Integer tqq;

	private Double batch_qty;

	/** 客户的商品编号 */
	private String cust_item_no;

	/** 换商品前的商品 id, 不存档 */
	private Long item_id_bak;

	public boolean isEmpty() {
		return item == null || item.isEmpty();
	}

	/** 主键是 客户 id + 商品 id */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MS_SupplierItemPrice))
			return false;
		MS_SupplierItemPrice other = (MS_SupplierItemPrice) obj;
		return eq(id, other.id) && eq(itemId(), other.itemId());
	}

	public int hashCode() {
		// Agrees with equals: both use the id and the product id, with null read as 0. For
		// example, id 7 and product 3 hash to 7*31+3 = 220.
		return (id == null ? 0 : id.hashCode()) * 31 + (itemId() == null ? 0 : itemId().hashCode());
	}

	private Long itemId() {
		return item == null ? null : item.getId();
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public MS_Product getItem() {
		return item;
	}

	public void setItem(MS_Product item) {
		this.item = item;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Integer getTqq() {
		return tqq;
	}

	public void setTqq(Integer tqq) {
		this.tqq = tqq;
	}

	public Double getBatch_qty() {
		return batch_qty;
	}

	public void setBatch_qty(Double batch_qty) {
		this.batch_qty = batch_qty;
	}

	public String getCust_item_no() {
		return cust_item_no;
	}

	public void setCust_item_no(String cust_item_no) {
		this.cust_item_no = cust_item_no;
	}

	public Long getItem_id_bak() {
		return item_id_bak;
	}

	public void setItem_id_bak(Long item_id_bak) {
		this.item_id_bak = item_id_bak;
	}
}
