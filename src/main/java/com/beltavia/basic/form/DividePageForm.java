/*
 * Abstract MetaActionForm subclass that adds no fields or methods of its own.
 */
package com.beltavia.basic.form;

import com.beltavia.basic.MetaActionForm;

/**
 * 明细分页显示的画面表单
 */
public abstract class DividePageForm extends MetaActionForm {
	private static final long serialVersionUID = 1L;
}
