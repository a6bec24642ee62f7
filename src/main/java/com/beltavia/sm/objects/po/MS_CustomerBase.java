/*
 * Shared customer core that other records and documents reference. It holds the name and type, the
 * owning department and staff, phone numbers, contact preferences, invoice and payment categories,
 * and labour pricing. MS_Customer extends it. initMaster fills the two dictionary fields before
 * the MetaObject step. The three constructors give a blank object, one carrying only an id, or one
 * carrying only a type.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 客户(供其它档案和单据引用): 名称, 类型, 所属部门和负责人, 联系电话, 结算和价格资料
 */
public class MS_CustomerBase extends MetaObject {
	private static final long serialVersionUID = 1L;

	private String cust_name;

	private String shortname;

	/** 客户类型: 0 为正式客户, 2 供应商, 3 保险公司, 潜在客户为其它值; 按编号载入时按类型找 */
	private Integer type;

	/** 所属部门 */
	private MS_Dept dept;

	/** 负责人 */
	private MS_Staff_Base staff;

	/** 发票类型 (16), f_value1 为税率 */
	private MS_DataSet tax_id;

	/** 收付款方式 (17) */
	private MS_DataSet receive_pay;

	private String link_men_tel;

	private String mobile_tel;

	/** true 为不接受回访 */
	private Boolean is_hf;

	/** true 为不接受短信通知 */
	private Boolean is_message;

	/** 工时折扣 */
	private Double service_agio;

	/** 工时价格类型 (客户身份): 维修项目按它取标准工时和金额 */
	private Integer gs_price_type;

	/** 符合客户身份的工时单价 */
	private Double gs_price;

	/**
	 * Leaves every field null, type included.
	 */
	public MS_CustomerBase() {
	}

	public MS_CustomerBase(Long id) {
		// Sets only the inherited id; every field declared here stays null.
		this.id = id;
	}

	/** 某类客户, 如 0 客户, 2 供应商 */
	public MS_CustomerBase(Integer type) {
		// Long and Integer are distinct types, so new MS_CustomerBase(new Integer(2)) picks this
		// constructor while a Long argument picks the id one. A bare null argument would be
		// ambiguous and would not compile.
		this.type = type;
	}

	/**
	 * Fills tax_id and receive_pay only when they are null, using categories 16 and 17, then runs
	 * the MetaObject step. MS_Customer reaches this method through its own super call, after its
	 * own fields are set.
	 */
	public void initMaster() {
		if (tax_id == null)
			tax_id = new MS_DataSet(new Integer(16));
		if (receive_pay == null)
			receive_pay = new MS_DataSet(new Integer(17));
		super.initMaster();
	}

	public String getCust_name() {
		return cust_name;
	}

	public void setCust_name(String cust_name) {
		this.cust_name = cust_name;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public MS_Dept getDept() {
		return dept;
	}

	public void setDept(MS_Dept dept) {
		this.dept = dept;
	}

	public MS_Staff_Base getStaff() {
		return staff;
	}

	public void setStaff(MS_Staff_Base staff) {
		this.staff = staff;
	}

	public MS_DataSet getTax_id() {
		return tax_id;
	}

	public void setTax_id(MS_DataSet tax_id) {
		this.tax_id = tax_id;
	}

	public MS_DataSet getReceive_pay() {
		return receive_pay;
	}

	public void setReceive_pay(MS_DataSet receive_pay) {
		this.receive_pay = receive_pay;
	}

	public String getLink_men_tel() {
		return link_men_tel;
	}

	public void setLink_men_tel(String link_men_tel) {
		this.link_men_tel = link_men_tel;
	}

	public String getMobile_tel() {
		return mobile_tel;
	}

	public void setMobile_tel(String mobile_tel) {
		this.mobile_tel = mobile_tel;
	}

	public Boolean getIs_hf() {
		return is_hf;
	}

	public void setIs_hf(Boolean is_hf) {
		this.is_hf = is_hf;
	}

	public Boolean getIs_message() {
		return is_message;
	}

	public void setIs_message(Boolean is_message) {
		this.is_message = is_message;
	}

	public Double getService_agio() {
		return service_agio;
	}

	public void setService_agio(Double service_agio) {
		this.service_agio = service_agio;
	}

	/**
	 * Plain value. Nothing here looks up gs_price from it; the two are set separately.
	 */
	public Integer getGs_price_type() {
		return gs_price_type;
	}

	public void setGs_price_type(Integer gs_price_type) {
		this.gs_price_type = gs_price_type;
	}

	public Double getGs_price() {
		return gs_price;
	}

	public void setGs_price(Double gs_price) {
		this.gs_price = gs_price;
	}
}
