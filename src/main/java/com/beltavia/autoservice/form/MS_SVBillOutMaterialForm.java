package com.beltavia.autoservice.form;

/**
 * 维修领料画面的表单: 与维修单同一个 Action, 以画面类型 ms_svbillom 区分
 */
public class MS_SVBillOutMaterialForm extends MS_SVBillActionForm {
	private static final long serialVersionUID = 1L;

	public MS_SVBillOutMaterialForm() {
		setFormType("ms_svbillom");
	}
}
