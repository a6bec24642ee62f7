/*
 * Holds a product name and one detail list, the maintenance BOM of MS_ComDetail rows, reached
 * through the generic detail methods with index 0. getDetailList, setDetailList and
 * createDetailMetaObject all use that index; any other index reads null, writes nothing and
 * creates nothing.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

import java.util.List;

/**
 * 材料: 商品和它的保养 BOM (明细 0, MS_ComDetail)
 */
public class MS_Material extends MetaObject {
	private static final long serialVersionUID = 1L;

	private String item_name;

	/** 0 保养 BOM (MS_ComDetail) */
	private List maintainbomlist;

	public List getDetailList(int ni) {
		return ni == 0 ? maintainbomlist : null;
	}

	public void setDetailList(int ni, List list) {
		if (ni == 0)
			maintainbomlist = list;
	}

	public MetaObject createDetailMetaObject(int ni) {
		return ni == 0 ? new MS_ComDetail() : null;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public List getMaintainbomlist() {
		return maintainbomlist;
	}

	public void setMaintainbomlist(List maintainbomlist) {
		this.maintainbomlist = maintainbomlist;
	}
}
