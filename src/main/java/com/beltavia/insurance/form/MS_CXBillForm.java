/*
 * Form for the claim record screen: createMetaObject supplies a new MS_CXBillMaster, and
 * sv_bill_id carries the source bill id as text for MS_CXBillCommand.
 */
package com.beltavia.insurance.form;

import com.beltavia.basic.form.MS_DetailTableForm;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.insurance.objects.po.MS_CXBillMaster;

/**
 * 出险档案画面的表单; sv_bill_id 为来源工单的 id
 */
public class MS_CXBillForm extends MS_DetailTableForm {
	private static final long serialVersionUID = 1L;

	/** 来源工单 id */
	private String sv_bill_id;

	public MetaObject createMetaObject() {
		return new MS_CXBillMaster();
	}

	public String getSv_bill_id() {
		return sv_bill_id;
	}

	public void setSv_bill_id(String sv_bill_id) {
		this.sv_bill_id = sv_bill_id;
	}
}
