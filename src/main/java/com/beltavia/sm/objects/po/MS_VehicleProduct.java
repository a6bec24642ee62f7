package com.beltavia.sm.objects.po;

/**
 * 整车商品 (item_type = 1)
 */
public class MS_VehicleProduct extends MS_Product {
	private static final long serialVersionUID = 1L;
}
