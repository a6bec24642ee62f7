package com.beltavia.inv.objects.po;

import com.beltavia.sm.objects.po.MS_Warehouse;

/**
 * 出库单: 维修单的材料出库单 (INV016), 与 MS_INVBill 同表 MS_INVBillMaster, 按单据类型区分, 多一个出库仓库
 */
public class MS_INVSCBill extends MS_INVBill {
	private static final long serialVersionUID = 1L;

	/** 维修单的材料出库单 */
	public static final String BILLTYPE_OUT = "INV016";

	/** 出库仓库, 取配件库存时用 */
	private MS_Warehouse wh_id;

	public MS_INVSCBill() {
		super(BILLTYPE_OUT);
	}

	public MS_Warehouse getWh_id() {
		return wh_id;
	}

	public void setWh_id(MS_Warehouse wh_id) {
		this.wh_id = wh_id;
	}
}
