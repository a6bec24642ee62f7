/*
 * Holds one recipient of a queued message: the mobile number, plus the plate and related document
 * number that sendSMS stores for use when the message is sent.
 */
package com.beltavia.sms.objects.po;

import com.beltavia.basic.meta.MetaObject;
import org.apache.commons.lang.StringUtils;

/**
 * 短信的一个收信手机和相关单据; SMS_ID 由 MS_SMSQueueS 的 mobilelist 维护
 */
public class MS_SMSQueueSMobile extends MetaObject {
	private static final long serialVersionUID = 1L;

	private String mobile;

	/** 车牌号 */
	private String license_plate_code;

	/** 相关单据编号 */
	private String billno;

	/** 没有手机号的是空行 */
	public boolean isEmpty() {
		// StringUtils.isBlank treats null, "" and whitespace alone as blank, so a row whose mobile
		// is "  " counts as empty.
		return StringUtils.isBlank(mobile);
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLicense_plate_code() {
		return license_plate_code;
	}

	public void setLicense_plate_code(String license_plate_code) {
		this.license_plate_code = license_plate_code;
	}

	public String getBillno() {
		return billno;
	}

	public void setBillno(String billno) {
		this.billno = billno;
	}
}
