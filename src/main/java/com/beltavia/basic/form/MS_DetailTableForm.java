/*
 * Abstract form that extends DividePageForm with one string property, detailTableId, exposed
 * through a getter and a setter.
 */
package com.beltavia.basic.form;

/**
 * 有明细表格的单据画面表单
 */
public abstract class MS_DetailTableForm extends DividePageForm {
	private static final long serialVersionUID = 1L;

	/** 当前明细在页面上的表格 */
	private String detailTableId;

	public String getDetailTableId() {
		return detailTableId;
	}

	public void setDetailTableId(String detailTableId) {
		this.detailTableId = detailTableId;
	}
}
