/*
 * Holds the prospect-only data that is stored inside the customer record and has no identity of
 * its own. This covers the wanted product, ten dictionary picks, dates for the current vehicle, a
 * personal profile and a price range. MS_Customer holds one of these, creates it when missing, and
 * calls its initMaster and clearMaster along with its own. After initMaster, none of the ten
 * dictionary fields is null, but item and every other field can still be.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 潜在客户的资料: 作为客户的组成部分存在 MS_Customer 表中, 自己没有 id
 */
public class MS_CustomerExp extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 意向车型 */
	private MS_Product item;

	/** 车系 (20) */
	private MS_DataSet v_series;

	/** 颜色 (21) */
	private MS_DataSet color;

	/** 购置用途 (22) */
	private MS_DataSet used_type;

	/** 车型 (23) */
	private MS_DataSet v_type;

	/** 信息来源 (45) */
	private MS_DataSet info_from;

	/** 购置原因 (24) */
	private MS_DataSet buy_reason;

	/** 学历 (25) */
	private MS_DataSet degree;

	/** 职业 (26) */
	private MS_DataSet work_type;

	/** 公司性质 (27) */
	private MS_DataSet company_type;

	/** 客户来源 (82) */
	private MS_DataSet cust_from;

	/** 现有车辆 */
	private String license_plate_code;

	/**
	 * Date fields here are plain strings. Nothing in this class parses them or checks their
	 * format.
	 */
	private String plate_date;

	private String emission_mete;

	private String insurance_end_date;

	private String yl_fee_date;

	private String lq_fee_date;

	private String relate_time;

	private String equipment;

	private String buy_factor;

	private Double in_milimetre;

	private Integer gear_box;

	private Double sale_price;

	/** 潜客备注 */
	private String remark;

	/**
	 * Stored as a number with no range check.
	 */
	private Double salary;

	private Integer age;

	private Integer hy_status;

	private String spending_habits;

	private String personal_liking;

	/** 介绍人 */
	private String introduced;

	private Integer impression;

	private String jc_person;

	private String c_time;

	private Boolean trans_cust;

	/**
	 * buy_count, l_price and h_price repeat the fields of the same names in MS_CustNeedInfo. This
	 * object holds one such set, while the customer's need list can hold several.
	 */
	private Integer buy_count;

	private Double l_price;

	private Double h_price;

	/**
	 * Each dictionary field is created only when null, using the category number from its field
	 * comment. For example, a loaded color stays, while a missing degree becomes new
	 * MS_DataSet(new Integer(25)). The fields do not depend on each other, so the order of
	 * creation has no effect; super.initMaster runs last.
	 */
	public void initMaster() {
		if (v_series == null)
			v_series = new MS_DataSet(new Integer(20));
		if (color == null)
			color = new MS_DataSet(new Integer(21));
		if (used_type == null)
			used_type = new MS_DataSet(new Integer(22));
		if (v_type == null)
			v_type = new MS_DataSet(new Integer(23));
		if (buy_reason == null)
			buy_reason = new MS_DataSet(new Integer(24));
		if (degree == null)
			degree = new MS_DataSet(new Integer(25));
		if (work_type == null)
			work_type = new MS_DataSet(new Integer(26));
		if (company_type == null)
			company_type = new MS_DataSet(new Integer(27));
		if (info_from == null)
			info_from = new MS_DataSet(new Integer(45));
		if (cust_from == null)
			cust_from = new MS_DataSet(new Integer(82));
		super.initMaster();
	}

	/**
	 * Unlike MS_CustNeedInfo, which holds an MS_VehicleProduct, this holds an MS_Product.
	 * initMaster does not create it, so it can stay null.
	 */
	public MS_Product getItem() {
		return item;
	}

	public void setItem(MS_Product item) {
		this.item = item;
	}

	public MS_DataSet getV_series() {
		return v_series;
	}

	public void setV_series(MS_DataSet v_series) {
		this.v_series = v_series;
	}

	public MS_DataSet getColor() {
		return color;
	}

	public void setColor(MS_DataSet color) {
		this.color = color;
	}

	public MS_DataSet getUsed_type() {
		return used_type;
	}

	public void setUsed_type(MS_DataSet used_type) {
		this.used_type = used_type;
	}

	public MS_DataSet getV_type() {
		return v_type;
	}

	public void setV_type(MS_DataSet v_type) {
		this.v_type = v_type;
	}

	public MS_DataSet getInfo_from() {
		return info_from;
	}

	public void setInfo_from(MS_DataSet info_from) {
		this.info_from = info_from;
	}

	public MS_DataSet getBuy_reason() {
		return buy_reason;
	}

	public void setBuy_reason(MS_DataSet buy_reason) {
		this.buy_reason = buy_reason;
	}

	public MS_DataSet getDegree() {
		return degree;
	}

	public void setDegree(MS_DataSet degree) {
		this.degree = degree;
	}

	public MS_DataSet getWork_type() {
		return work_type;
	}

	public void setWork_type(MS_DataSet work_type) {
		this.work_type = work_type;
	}

	public MS_DataSet getCompany_type() {
		return company_type;
	}

	public void setCompany_type(MS_DataSet company_type) {
		this.company_type = company_type;
	}

	public MS_DataSet getCust_from() {
		return cust_from;
	}

	public void setCust_from(MS_DataSet cust_from) {
		this.cust_from = cust_from;
	}

	/**
	 * The current plate number is a plain string, with no link to a vehicle record.
	 */
	public String getLicense_plate_code() {
		return license_plate_code;
	}

	public void setLicense_plate_code(String license_plate_code) {
		this.license_plate_code = license_plate_code;
	}

	public String getPlate_date() {
		return plate_date;
	}

	public void setPlate_date(String plate_date) {
		this.plate_date = plate_date;
	}

	public String getEmission_mete() {
		return emission_mete;
	}

	public void setEmission_mete(String emission_mete) {
		this.emission_mete = emission_mete;
	}

	public String getInsurance_end_date() {
		return insurance_end_date;
	}

	public void setInsurance_end_date(String insurance_end_date) {
		this.insurance_end_date = insurance_end_date;
	}

	public String getYl_fee_date() {
		return yl_fee_date;
	}

	public void setYl_fee_date(String yl_fee_date) {
		this.yl_fee_date = yl_fee_date;
	}

	public String getLq_fee_date() {
		return lq_fee_date;
	}

	public void setLq_fee_date(String lq_fee_date) {
		this.lq_fee_date = lq_fee_date;
	}

	public String getRelate_time() {
		return relate_time;
	}

	public void setRelate_time(String relate_time) {
		this.relate_time = relate_time;
	}

	public String getEquipment() {
		return equipment;
	}

	public void setEquipment(String equipment) {
		this.equipment = equipment;
	}

	public String getBuy_factor() {
		return buy_factor;
	}

	public void setBuy_factor(String buy_factor) {
		this.buy_factor = buy_factor;
	}

	public Double getIn_milimetre() {
		return in_milimetre;
	}

	public void setIn_milimetre(Double in_milimetre) {
		this.in_milimetre = in_milimetre;
	}

	public Integer getGear_box() {
		return gear_box;
	}

	public void setGear_box(Integer gear_box) {
		this.gear_box = gear_box;
	}

	public Double getSale_price() {
		return sale_price;
	}

	public void setSale_price(Double sale_price) {
		this.sale_price = sale_price;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Double getSalary() {
		return salary;
	}

	public void setSalary(Double salary) {
		this.salary = salary;
	}

	/**
	 * Stored on its own. Nothing here derives it from MS_Customer.birthday.
	 */
	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Integer getHy_status() {
		return hy_status;
	}

	public void setHy_status(Integer hy_status) {
		this.hy_status = hy_status;
	}

	public String getSpending_habits() {
		return spending_habits;
	}

	public void setSpending_habits(String spending_habits) {
		this.spending_habits = spending_habits;
	}

	public String getPersonal_liking() {
		return personal_liking;
	}

	public void setPersonal_liking(String personal_liking) {
		this.personal_liking = personal_liking;
	}

	public String getIntroduced() {
		return introduced;
	}

	public void setIntroduced(String introduced) {
		this.introduced = introduced;
	}

	public Integer getImpression() {
		return impression;
	}

	public void setImpression(Integer impression) {
		this.impression = impression;
	}

	public String getJc_person() {
		return jc_person;
	}

	public void setJc_person(String jc_person) {
		this.jc_person = jc_person;
	}

	public String getC_time() {
		return c_time;
	}

	public void setC_time(String c_time) {
		this.c_time = c_time;
	}

	public Boolean getTrans_cust() {
		return trans_cust;
	}

	public void setTrans_cust(Boolean trans_cust) {
		this.trans_cust = trans_cust;
	}

	public Integer getBuy_count() {
		return buy_count;
	}

	public void setBuy_count(Integer buy_count) {
		this.buy_count = buy_count;
	}

	public Double getL_price() {
		return l_price;
	}

	public void setL_price(Double l_price) {
		this.l_price = l_price;
	}

	public Double getH_price() {
		return h_price;
	}

	public void setH_price(Double h_price) {
		this.h_price = h_price;
	}
}
