/*
 * Holds a vehicle record: identification numbers, owner, department, model, colour and category,
 * driver contact data, and last and next service mileage and dates. Dates are plain strings and
 * mileages are nullable Doubles. initMaster gives colour and category blank entries of dictionary
 * types 21 and 124 when they are null. getProductinfo lets callers read the model without checking
 * for null.
 */
package com.beltavia.autoservice.objects.po;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Dept;
import com.beltavia.sm.objects.po.MS_VehicleProduct;

/**
 * 车辆档案: 编号为车牌号, 车主、车型、车辆类别、送修人和保养里程与日期
 */
public class MS_Vehicle extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 车辆类别的数据字典类别 */
	public static final int TYPE_CATEGORY = 124;

	/** 颜色的数据字典类别 */
	public static final int TYPE_COLOR = 21;

	/** 画面上是否代入新的车辆, 不存档 */
	private boolean foundkey;

	/** 车架号 (VIN) */
	private String vin_no;

	/** 发动机号 */
	private String engine_no;

	/** 车主 */
	private MS_CustomerBase owner;

	/** 建档部门 */
	private MS_Dept dept;

	/** 车型 */
	private MS_VehicleProduct product;

	/** 厂牌 */
	private String brand;

	/** 颜色 (21) */
	private MS_DataSet color;

	/** 车辆类别 (124), 按它取项目的费率 */
	private MS_DataSet vehicle_category;

	/** 出厂日期 */
	private String out_factory_date;

	/** 来源: 2 由整车销售建档 */
	private Integer gs_status;

	/** true 为在用 */
	private Boolean veh_status;

	/** 送修人 (驾驶员) */
	private String driver_name;

	/**
	 * The driver's contact fields are free strings, and no format is checked on set.
	 */
	private String driver_tel;

	private String driver_mobile_tel;

	private String driver_addr;

	/**
	 * Kept as text like the other dates, so no date check happens here.
	 */
	private String driver_birthday;

	/** 驾驶员身份证号 */
	private String driver_code;

	/** 保险单条码编号 */
	private String insurance_item;

	/** 上次进厂里程 */
	private Double vin_bxq;

	/** 上次保养里程 */
	private Double engine_bxq;

	/** 保养间隔里程 */
	private Double vehicle_frame_bxq;

	/** 上次进厂日期 */
	private String last_come_date;

	/** 上次保养日期 */
	private String lmaintain_date;

	/** 下次保养里程 */
	private Double yl_fee;

	/** 下次保养日期 */
	private String quarter_check_date;

	public void initMaster() {
		// Each blank entry is created only for a null field, so colours and categories already
		// loaded are kept.
		if (color == null)
			color = new MS_DataSet(new Integer(TYPE_COLOR));
		if (vehicle_category == null)
			vehicle_category = new MS_DataSet(new Integer(TYPE_CATEGORY));
		// Base initialisation runs after both data sets are in place.
		super.initMaster();
	}

	/** 车型信息 (自动配件按它取) */
	public MS_VehicleProduct getProductinfo() {
		// When no model is set, a new empty model object is returned but not stored, so changes
		// made to it are lost.
		return product == null ? new MS_VehicleProduct() : product;
	}

	public boolean isFoundkey() {
		// A primitive, so a new vehicle starts with false.
		return foundkey;
	}

	public void setFoundkey(boolean foundkey) {
		this.foundkey = foundkey;
	}

	public String getVin_no() {
		return vin_no;
	}

	public void setVin_no(String vin_no) {
		this.vin_no = vin_no;
	}

	public String getEngine_no() {
		return engine_no;
	}

	public void setEngine_no(String engine_no) {
		this.engine_no = engine_no;
	}

	public MS_CustomerBase getOwner() {
		return owner;
	}

	public void setOwner(MS_CustomerBase owner) {
		this.owner = owner;
	}

	public MS_Dept getDept() {
		return dept;
	}

	public void setDept(MS_Dept dept) {
		this.dept = dept;
	}

	public MS_VehicleProduct getProduct() {
		return product;
	}

	public void setProduct(MS_VehicleProduct product) {
		this.product = product;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public MS_DataSet getColor() {
		return color;
	}

	public void setColor(MS_DataSet color) {
		this.color = color;
	}

	public MS_DataSet getVehicle_category() {
		return vehicle_category;
	}

	public void setVehicle_category(MS_DataSet vehicle_category) {
		this.vehicle_category = vehicle_category;
	}

	public String getOut_factory_date() {
		return out_factory_date;
	}

	public void setOut_factory_date(String out_factory_date) {
		this.out_factory_date = out_factory_date;
	}

	public Integer getGs_status() {
		return gs_status;
	}

	public void setGs_status(Integer gs_status) {
		this.gs_status = gs_status;
	}

	public Boolean getVeh_status() {
		return veh_status;
	}

	public void setVeh_status(Boolean veh_status) {
		this.veh_status = veh_status;
	}

	public String getDriver_name() {
		return driver_name;
	}

	public void setDriver_name(String driver_name) {
		this.driver_name = driver_name;
	}

	public String getDriver_tel() {
		return driver_tel;
	}

	public void setDriver_tel(String driver_tel) {
		this.driver_tel = driver_tel;
	}

	public String getDriver_mobile_tel() {
		return driver_mobile_tel;
	}

	public void setDriver_mobile_tel(String driver_mobile_tel) {
		this.driver_mobile_tel = driver_mobile_tel;
	}

	public String getDriver_addr() {
		return driver_addr;
	}

	public void setDriver_addr(String driver_addr) {
		this.driver_addr = driver_addr;
	}

	public String getDriver_birthday() {
		return driver_birthday;
	}

	public void setDriver_birthday(String driver_birthday) {
		this.driver_birthday = driver_birthday;
	}

	public String getDriver_code() {
		return driver_code;
	}

	public void setDriver_code(String driver_code) {
		this.driver_code = driver_code;
	}

	public String getInsurance_item() {
		return insurance_item;
	}

	public void setInsurance_item(String insurance_item) {
		this.insurance_item = insurance_item;
	}

	public Double getVin_bxq() {
		// Mileage fields are Double objects, so null means not recorded and arithmetic on them
		// needs a null check.
		return vin_bxq;
	}

	public void setVin_bxq(Double vin_bxq) {
		this.vin_bxq = vin_bxq;
	}

	public Double getEngine_bxq() {
		return engine_bxq;
	}

	public void setEngine_bxq(Double engine_bxq) {
		this.engine_bxq = engine_bxq;
	}

	public Double getVehicle_frame_bxq() {
		return vehicle_frame_bxq;
	}

	public void setVehicle_frame_bxq(Double vehicle_frame_bxq) {
		this.vehicle_frame_bxq = vehicle_frame_bxq;
	}

	public String getLast_come_date() {
		return last_come_date;
	}

	public void setLast_come_date(String last_come_date) {
		this.last_come_date = last_come_date;
	}

	public String getLmaintain_date() {
		return lmaintain_date;
	}

	public void setLmaintain_date(String lmaintain_date) {
		// Service dates are strings, so the setters accept any text without parsing it.
		this.lmaintain_date = lmaintain_date;
	}

	public Double getYl_fee() {
		return yl_fee;
	}

	public void setYl_fee(Double yl_fee) {
		this.yl_fee = yl_fee;
	}

	public String getQuarter_check_date() {
		return quarter_check_date;
	}

	public void setQuarter_check_date(String quarter_check_date) {
		// Stored as given, with no link to yl_fee or lmaintain_date being kept in step here.
		this.quarter_check_date = quarter_check_date;
	}
}
