package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 潜在客户的跟进计划
 */
public class MS_CustTrack extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 客户 id */
	private Long customer;

	private Integer status;

	/** 相关单据 id */
	private Long sv_id;

	/** yyyy/MM/dd */
	private String track_date;

	private String remark;

	public Long getCustomer() {
		return customer;
	}

	public void setCustomer(Long customer) {
		this.customer = customer;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Long getSv_id() {
		return sv_id;
	}

	public void setSv_id(Long sv_id) {
		this.sv_id = sv_id;
	}

	public String getTrack_date() {
		return track_date;
	}

	public void setTrack_date(String track_date) {
		this.track_date = track_date;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
