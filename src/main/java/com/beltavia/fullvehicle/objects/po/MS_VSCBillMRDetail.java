/*
 * One gift-material row of a vehicle sale bill: product, quantity, a free-or-paid flag and cost.
 */
package com.beltavia.fullvehicle.objects.po;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_Product;

/**
 * 整车销售单的赠送材料; BILL_ID 由 MS_VSCBill 的 billdetaillist 维护
 */
public class MS_VSCBillMRDetail extends MetaObject {
	private static final long serialVersionUID = 1L;

	private MS_Product product;

	private Double qty;

	/** 领料结算: true 免费 (账类 7), false 自费 (账类 0) */
	private Boolean rl_status;

	/** 工单领料的成本, 由工单结算时重算 */
	private Double cost_amt;

	/** 没选商品的是空行 */
	public boolean isEmpty() {
		// Emptiness depends on the product, not the id, so a saved row whose product is cleared
		// counts as blank and removeEmptyDetail drops it.
		return product == null || product.isEmpty();
	}

	public MS_Product getProduct() {
		return product;
	}

	public void setProduct(MS_Product product) {
		this.product = product;
	}

	public Double getQty() {
		return qty;
	}

	public void setQty(Double qty) {
		this.qty = qty;
	}

	public Boolean getRl_status() {
		return rl_status;
	}

	public void setRl_status(Boolean rl_status) {
		this.rl_status = rl_status;
	}

	public Double getCost_amt() {
		return cost_amt;
	}

	public void setCost_amt(Double cost_amt) {
		this.cost_amt = cost_amt;
	}
}
