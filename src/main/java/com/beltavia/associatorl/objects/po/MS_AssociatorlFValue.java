/*
 * A card top-up record that holds only a reference to the membership card it belongs to, read and
 * written through one getter and setter pair.
 */
package com.beltavia.associatorl.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 会员充值单, 会员画面放在 Session 中
 */
public class MS_AssociatorlFValue extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 会员卡 */
	private MS_AssociatorlBase associatorl;

	public MS_AssociatorlBase getAssociatorl() {
		return associatorl;
	}

	public void setAssociatorl(MS_AssociatorlBase associatorl) {
		this.associatorl = associatorl;
	}
}
