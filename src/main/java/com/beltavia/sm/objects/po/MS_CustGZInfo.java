/*
 * One modification item of a prospective customer: a service item or a free-text item name, an
 * amount, further text fields and a remark.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.autoservice.objects.po.MS_ServiceItem;
import com.beltavia.basic.meta.MetaObject;

import org.apache.commons.lang.StringUtils;

/**
 * 潜在客户的改装项目
 */
public class MS_CustGZInfo extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 维修项目 */
	private MS_ServiceItem serviceitem;

	private String serviceitem_name;

	/** 金额 */
	private Double gz_amt;

	private String gz_c;

	private String gz_pz;

	private String gz_yq;

	private String remark;

	public boolean isEmpty() {
		// A row is empty only when it has neither a non-empty service item nor a non-blank name,
		// so a typed name alone keeps the row; e.g. name "  " with no item is empty.
		return (serviceitem == null || serviceitem.isEmpty()) && StringUtils.isBlank(serviceitem_name);
	}

	public MS_ServiceItem getServiceitem() {
		return serviceitem;
	}

	public void setServiceitem(MS_ServiceItem serviceitem) {
		this.serviceitem = serviceitem;
	}

	public String getServiceitem_name() {
		return serviceitem_name;
	}

	public void setServiceitem_name(String serviceitem_name) {
		this.serviceitem_name = serviceitem_name;
	}

	public Double getGz_amt() {
		return gz_amt;
	}

	public void setGz_amt(Double gz_amt) {
		this.gz_amt = gz_amt;
	}

	public String getGz_c() {
		return gz_c;
	}

	public void setGz_c(String gz_c) {
		this.gz_c = gz_c;
	}

	public String getGz_pz() {
		return gz_pz;
	}

	public void setGz_pz(String gz_pz) {
		this.gz_pz = gz_pz;
	}

	public String getGz_yq() {
		return gz_yq;
	}

	public void setGz_yq(String gz_yq) {
		this.gz_yq = gz_yq;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
