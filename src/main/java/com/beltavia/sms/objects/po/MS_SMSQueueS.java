/*
 * Holds one queued text message: category, title, content, optional send time, sent flag and
 * sending department, with its recipient rows as detail list 0. initMaster gives a missing
 * category an empty dictionary entry of category 140 before the inherited setup runs. The three
 * detail methods share index 0, and other indices read null or are ignored. SMSCommand.sendSMS
 * builds one of these with a single recipient and inserts it.
 */
package com.beltavia.sms.objects.po;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Dept;

import java.util.List;

/**
 * 待发短信: 类别, 内容, 发送时间; 收信手机在 MS_SMSQueueSMobile
 */
public class MS_SMSQueueS extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 短信类别 (140): 8 完工通知, 9 维修回访 */
	private MS_DataSet sms_type;

	private String title;

	private String content;

	/** 定时发送的时间, 空为立即 */
	private String send_time;

	/** 已发送 */
	private Boolean issent = Boolean.FALSE;

	private MS_Dept dept;

	/** 0 收信手机 (MS_SMSQueueSMobile) */
	private List mobilelist;

	public void initMaster() {
		if (sms_type == null)
			sms_type = new MS_DataSet(new Integer(140));
		super.initMaster();
	}

	public List getDetailList(int ni) {
		return ni == 0 ? mobilelist : null;
	}

	/**
	 * Stores the caller's list reference itself, so that list becomes the recipient list.
	 */
	public void setDetailList(int ni, List list) {
		if (ni == 0)
			mobilelist = list;
	}

	public MetaObject createDetailMetaObject(int ni) {
		return ni == 0 ? new MS_SMSQueueSMobile() : null;
	}

	public MS_DataSet getSms_type() {
		return sms_type;
	}

	public void setSms_type(MS_DataSet sms_type) {
		this.sms_type = sms_type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public Boolean getIssent() {
		return issent;
	}

	public void setIssent(Boolean issent) {
		this.issent = issent;
	}

	public MS_Dept getDept() {
		return dept;
	}

	public void setDept(MS_Dept dept) {
		this.dept = dept;
	}

	public List getMobilelist() {
		return mobilelist;
	}

	public void setMobilelist(List mobilelist) {
		this.mobilelist = mobilelist;
	}
}
