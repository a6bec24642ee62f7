/*
 * One contact person of a customer. Contact categories and hobbies are stored as letter strings,
 * str_type using M, O, D, S and cust_habbit A to K, and the checkbox fields map onto them through
 * flag: a box that has been set, true or false, overrides the saved string, while an untouched box
 * shows whether its letter is in the string. getTypeStr and getHabbiteStr rebuild the strings from
 * the boxes in fixed letter order.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

import org.apache.commons.lang.StringUtils;

/**
 * 客户的联系人
 */
public class MS_CustLinkInfo extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 联系人姓名, 空的为空行 */
	private String link_man;

	/** 主联系人 */
	private Boolean main = Boolean.FALSE;

	private String home_tel;

	private String mobile_tel;

	private String email;

	private String qq_msn;

	/** 所在部门(文字) */
	private String dept;

	private String drive_lic_no;

	private String birthday;

	/** 合作日期 */
	private String hz_date;

	/** 0 男, 1 女 */
	private Integer xsex;

	private String zip_code;

	private String addr;

	/**
	 * is_message, is_hf and status start FALSE rather than null.
	 */
	private Boolean is_message = Boolean.FALSE;

	private Boolean is_hf = Boolean.FALSE;

	/** true 为停用 */
	private Boolean status = Boolean.FALSE;

	private String remark;

	/** 类别字母 M/O/D/S */
	private String str_type;

	/** 爱好字母 A..K */
	private String cust_habbit;

	/** 联系人类别的勾选, 不存档; 没勾过时按 str_type 显示 */
	private Boolean typeM;

	private Boolean typeO;

	private Boolean typeD;

	private Boolean typeS;

	/** 爱好的勾选, 不存档; 没勾过时按 cust_habbit 显示 */
	public Boolean habbiteA;

	/**
	 * These public fields hold only the raw tick and stay null until set; read them through the
	 * getters to get the fallback to cust_habbit.
	 */
	public Boolean habbiteB;

	public Boolean habbiteC;

	public Boolean habbiteD;

	public Boolean habbiteE;

	public Boolean habbiteF;

	public Boolean habbiteG;

	public Boolean habbiteH;

	public Boolean habbiteI;

	public Boolean habbiteJ;

	public Boolean habbiteK;

	public boolean isEmpty() {
		// A contact with no name, or only spaces, is an empty row whatever else is filled in.
		return StringUtils.isBlank(link_man);
	}

	/** 勾选过的用勾选值, 否则看存档的字串里有没有这个字母 */
	private static Boolean flag(Boolean b, String saved, String letter) {
		// An explicit FALSE also wins, so clearing a box drops its letter even when the saved
		// string has it.
		if (b != null)
			return b;
		// With no saved string the box reads false; e.g. saved "AC" gives true for letter C and
		// false for letter B.
		return Boolean.valueOf(saved != null && saved.indexOf(letter) >= 0);
	}

	/** 由 typeM/typeO/typeD/typeS 组成的类别字串, 如 "MD" */
	public String getTypeStr() {
		// Letters always come out in M, O, D, S order whatever the saved order; e.g. saved "DM"
		// with no boxes touched gives "MD".
		StringBuffer sb = new StringBuffer();
		if (getTypeM().booleanValue())
			sb.append("M");
		if (getTypeO().booleanValue())
			sb.append("O");
		if (getTypeD().booleanValue())
			sb.append("D");
		if (getTypeS().booleanValue())
			sb.append("S");
		return sb.toString();
	}

	/** 由 habbiteA..habbiteK 组成的爱好字串, 如 "ACK" */
	public String getHabbiteStr() {
		// The raw fields are gathered and each one resolved through flag, since a field is null
		// until its box is touched.
		Boolean[] flags = { habbiteA, habbiteB, habbiteC, habbiteD, habbiteE, habbiteF, habbiteG, habbiteH, habbiteI, habbiteJ, habbiteK };
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < flags.length; i++) {
			// Index i maps to letter 'A' + i, so position 0 is A and position 10 is K; the array
			// order must match the letters.
			String letter = String.valueOf((char) ('A' + i));
			// E.g. saved "KA" with only habbiteC ticked gives "ACK".
			if (flag(flags[i], cust_habbit, letter).booleanValue())
				sb.append(letter);
		}
		return sb.toString();
	}

	/**
	 * Never returns null, since flag falls back to a definite true or false.
	 */
	public Boolean getTypeM() {
		return flag(typeM, str_type, "M");
	}

	public void setTypeM(Boolean typeM) {
		this.typeM = typeM;
	}

	public Boolean getTypeO() {
		return flag(typeO, str_type, "O");
	}

	public void setTypeO(Boolean typeO) {
		this.typeO = typeO;
	}

	public Boolean getTypeD() {
		return flag(typeD, str_type, "D");
	}

	public void setTypeD(Boolean typeD) {
		this.typeD = typeD;
	}

	public Boolean getTypeS() {
		return flag(typeS, str_type, "S");
	}

	public void setTypeS(Boolean typeS) {
		this.typeS = typeS;
	}

	public String getLink_man() {
		return link_man;
	}

	public void setLink_man(String link_man) {
		this.link_man = link_man;
	}

	public Boolean getMain() {
		return main;
	}

	public void setMain(Boolean main) {
		this.main = main;
	}

	public String getHome_tel() {
		return home_tel;
	}

	public void setHome_tel(String home_tel) {
		this.home_tel = home_tel;
	}

	public String getMobile_tel() {
		return mobile_tel;
	}

	public void setMobile_tel(String mobile_tel) {
		this.mobile_tel = mobile_tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq_msn() {
		return qq_msn;
	}

	public void setQq_msn(String qq_msn) {
		this.qq_msn = qq_msn;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getDrive_lic_no() {
		return drive_lic_no;
	}

	public void setDrive_lic_no(String drive_lic_no) {
		this.drive_lic_no = drive_lic_no;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHz_date() {
		return hz_date;
	}

	public void setHz_date(String hz_date) {
		this.hz_date = hz_date;
	}

	public Integer getXsex() {
		return xsex;
	}

	public void setXsex(Integer xsex) {
		this.xsex = xsex;
	}

	public String getZip_code() {
		return zip_code;
	}

	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public Boolean getIs_message() {
		return is_message;
	}

	public void setIs_message(Boolean is_message) {
		this.is_message = is_message;
	}

	public Boolean getIs_hf() {
		return is_hf;
	}

	public void setIs_hf(Boolean is_hf) {
		this.is_hf = is_hf;
	}

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStr_type() {
		return str_type;
	}

	/**
	 * A new string affects only boxes not yet set; a box that already holds a value keeps it.
	 */
	public void setStr_type(String str_type) {
		this.str_type = str_type;
	}

	public String getCust_habbit() {
		return cust_habbit;
	}

	/**
	 * A new string affects only hobby boxes not yet set; a box that already holds a value keeps
	 * it.
	 */
	public void setCust_habbit(String cust_habbit) {
		this.cust_habbit = cust_habbit;
	}

	public Boolean getHabbiteA() {
		return flag(habbiteA, cust_habbit, "A");
	}

	public void setHabbiteA(Boolean habbiteA) {
		this.habbiteA = habbiteA;
	}

	public Boolean getHabbiteB() {
		return flag(habbiteB, cust_habbit, "B");
	}

	public void setHabbiteB(Boolean habbiteB) {
		this.habbiteB = habbiteB;
	}

	public Boolean getHabbiteC() {
		return flag(habbiteC, cust_habbit, "C");
	}

	public void setHabbiteC(Boolean habbiteC) {
		this.habbiteC = habbiteC;
	}

	public Boolean getHabbiteD() {
		return flag(habbiteD, cust_habbit, "D");
	}

	public void setHabbiteD(Boolean habbiteD) {
		this.habbiteD = habbiteD;
	}

	public Boolean getHabbiteE() {
		return flag(habbiteE, cust_habbit, "E");
	}

	public void setHabbiteE(Boolean habbiteE) {
		this.habbiteE = habbiteE;
	}

	public Boolean getHabbiteF() {
		return flag(habbiteF, cust_habbit, "F");
	}

	public void setHabbiteF(Boolean habbiteF) {
		this.habbiteF = habbiteF;
	}

	public Boolean getHabbiteG() {
		return flag(habbiteG, cust_habbit, "G");
	}

	public void setHabbiteG(Boolean habbiteG) {
		this.habbiteG = habbiteG;
	}

	public Boolean getHabbiteH() {
		return flag(habbiteH, cust_habbit, "H");
	}

	public void setHabbiteH(Boolean habbiteH) {
		this.habbiteH = habbiteH;
	}

	public Boolean getHabbiteI() {
		return flag(habbiteI, cust_habbit, "I");
	}

	public void setHabbiteI(Boolean habbiteI) {
		this.habbiteI = habbiteI;
	}

	public Boolean getHabbiteJ() {
		return flag(habbiteJ, cust_habbit, "J");
	}

	public void setHabbiteJ(Boolean habbiteJ) {
		this.habbiteJ = habbiteJ;
	}

	public Boolean getHabbiteK() {
		return flag(habbiteK, cust_habbit, "K");
	}

	public void setHabbiteK(Boolean habbiteK) {
		this.habbiteK = habbiteK;
	}
}
