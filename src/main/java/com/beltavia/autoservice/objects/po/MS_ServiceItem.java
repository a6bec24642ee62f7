package com.beltavia.autoservice.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 维修项目
 */
public class MS_ServiceItem extends MetaObject {
	private static final long serialVersionUID = 1L;

	private String serviceitem_name;

	/** 标准金额 */
	private Double std_amt;

	public String getServiceitem_name() {
		return serviceitem_name;
	}

	public void setServiceitem_name(String serviceitem_name) {
		this.serviceitem_name = serviceitem_name;
	}

	public Double getStd_amt() {
		return std_amt;
	}

	public void setStd_amt(Double std_amt) {
		this.std_amt = std_amt;
	}
}
