package com.beltavia.associatorl.objects.po;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_CustomerBase;

/**
 * 会员卡(只有所属客户), 会员画面放在 Session 中
 */
public class MS_AssociatorlBase extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 所属客户 */
	private MS_CustomerBase obj;

	public MS_CustomerBase getObj() {
		return obj;
	}

	public void setObj(MS_CustomerBase obj) {
		this.obj = obj;
	}
}
