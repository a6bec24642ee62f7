/*
 * The form for the card top-up screen: createMetaObject returns a new, empty MS_AssociatorlFValue
 * on each call, which gives the form the object type it edits.
 */
package com.beltavia.associatorl.form;

import com.beltavia.associatorl.objects.po.MS_AssociatorlFValue;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.meta.MetaObject;

/**
 * 会员卡充值画面的表单; 客户画面存档后刷新其中缓存的客户
 */
public class MS_AssociatorlFValueForm extends MetaActionForm {
	private static final long serialVersionUID = 1L;

	public MetaObject createMetaObject() {
		return new MS_AssociatorlFValue();
	}
}
