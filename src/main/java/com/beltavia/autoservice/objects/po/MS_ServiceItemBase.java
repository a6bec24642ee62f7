/*
 * Holds the service-item fields that bill rows refer to, shared by MS_ServiceItem and by
 * MS_SVItemDetail and MS_ServiceItemDetail. The price fields come in pairs of hours and amount for
 * the standard, bx, sb and jt cases. fee_man_hour and fee_amt hold per-vehicle-category values
 * that are not stored. sv001 decides whether MS_SVItemDetail prices a row by hours or by amount,
 * and initMaster gives the item type a blank entry of dictionary type 126.
 */
package com.beltavia.autoservice.objects.po;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_DataSet;

/**
 * 维修项目 (单据明细引用的部分): 名称、类别、价格、计提和各种开关
 */
public class MS_ServiceItemBase extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 项目类别的数据字典类别, f_value3 = 1 的类别不打折 */
	public static final int TYPE_ITEM_TYPE = 126;

	/** 按工时计价的单据类型 (维修单) */
	public static final String BILLTYPE_SV001 = "SV001";

	/**
	 * Name shown on bill rows unless a row sets its own sv_item_name.
	 */
	private String serviceitem_name;

	/** 项目类别 (126) */
	private MS_DataSet serviceitem_type;

	/** 所属单据类型: SV001 (维修) 的项目按工时 × 工时单价计价, 其它 (美容、装潢) 按金额计价 */
	private String billtype;

	/** 标准工时 */
	private Double std_man_hour;

	/** 标准金额 */
	private Double std_amt;

	/** 保险工时和金额 (sy014 为 1 时用) */
	private Double bx_man_hour;

	/**
	 * Amount used together with bx_man_hour.
	 */
	private Double bx_amt;

	/** 索赔工时和金额 (sy015 为 1 时用) */
	private Double sb_man_hour;

	/**
	 * Amount used together with sb_man_hour.
	 */
	private Double sb_amt;

	/** 计提工时和金额 */
	private Double jt_man_hour;

	/**
	 * Amount used together with jt_man_hour; MS_SVItemDetail keeps its own jt fields per row.
	 */
	private Double jt_amt;

	/** 各车辆类别同价, 不用车辆类别的费率 */
	private Boolean is_same_price = Boolean.FALSE;

	/** true 为停用 */
	private Boolean sv_status = Boolean.FALSE;

	/** 保养周期 (天), 带出下次提醒日期 */
	private Integer byzq;

	/** 禁止在单据上改名称 */
	private Boolean update_gs;

	/** 建议项目: 存档单据时记下车辆做它的里程 */
	private Boolean advice_item = Boolean.FALSE;

	/** 有自动配件 (MS_ServiceItemProduct) */
	private Boolean auto_product = Boolean.FALSE;

	/** 展开子项目前先请用户确认 */
	private Boolean exp_confirm;

	/**
	 * Free text for the work steps; MS_SVItemDetail has a field of the same name for each row.
	 */
	private String operation_process;

	private String remark;

	/** 车辆类别费率的工时和金额, 由 loadVehicleFeeSet 载入, 不存档 */
	private Double fee_man_hour;

	/**
	 * Amount matching fee_man_hour; null until a category rate has been loaded.
	 */
	private Double fee_amt;

	public void initMaster() {
		// Creates a blank type-126 entry only when none is loaded, so an existing type is kept.
		if (serviceitem_type == null)
			serviceitem_type = new MS_DataSet(new Integer(TYPE_ITEM_TYPE));
		super.initMaster();
	}

	/** 按工时计价 (维修项目); 否则按金额计价 */
	public boolean sv001() {
		// The comparison starts from the constant, so a null billtype gives false, and the match
		// is case-sensitive.
		return BILLTYPE_SV001.equals(billtype);
	}

	public String getServiceitem_name() {
		return serviceitem_name;
	}

	public void setServiceitem_name(String serviceitem_name) {
		this.serviceitem_name = serviceitem_name;
	}

	public MS_DataSet getServiceitem_type() {
		return serviceitem_type;
	}

	public void setServiceitem_type(MS_DataSet serviceitem_type) {
		this.serviceitem_type = serviceitem_type;
	}

	public String getBilltype() {
		return billtype;
	}

	public void setBilltype(String billtype) {
		this.billtype = billtype;
	}

	public Double getStd_man_hour() {
		return std_man_hour;
	}

	public void setStd_man_hour(Double std_man_hour) {
		this.std_man_hour = std_man_hour;
	}

	public Double getStd_amt() {
		return std_amt;
	}

	public void setStd_amt(Double std_amt) {
		this.std_amt = std_amt;
	}

	public Double getBx_man_hour() {
		return bx_man_hour;
	}

	public void setBx_man_hour(Double bx_man_hour) {
		this.bx_man_hour = bx_man_hour;
	}

	public Double getBx_amt() {
		return bx_amt;
	}

	public void setBx_amt(Double bx_amt) {
		this.bx_amt = bx_amt;
	}

	public Double getSb_man_hour() {
		return sb_man_hour;
	}

	public void setSb_man_hour(Double sb_man_hour) {
		this.sb_man_hour = sb_man_hour;
	}

	public Double getSb_amt() {
		return sb_amt;
	}

	public void setSb_amt(Double sb_amt) {
		this.sb_amt = sb_amt;
	}

	public Double getJt_man_hour() {
		return jt_man_hour;
	}

	public void setJt_man_hour(Double jt_man_hour) {
		this.jt_man_hour = jt_man_hour;
	}

	public Double getJt_amt() {
		return jt_amt;
	}

	public void setJt_amt(Double jt_amt) {
		this.jt_amt = jt_amt;
	}

	public Boolean getIs_same_price() {
		return is_same_price;
	}

	public void setIs_same_price(Boolean is_same_price) {
		this.is_same_price = is_same_price;
	}

	public Boolean getSv_status() {
		return sv_status;
	}

	public void setSv_status(Boolean sv_status) {
		this.sv_status = sv_status;
	}

	public Integer getByzq() {
		return byzq;
	}

	public void setByzq(Integer byzq) {
		this.byzq = byzq;
	}

	public Boolean getUpdate_gs() {
		return update_gs;
	}

	public void setUpdate_gs(Boolean update_gs) {
		this.update_gs = update_gs;
	}

	public Boolean getAdvice_item() {
		return advice_item;
	}

	public void setAdvice_item(Boolean advice_item) {
		this.advice_item = advice_item;
	}

	public Boolean getAuto_product() {
		return auto_product;
	}

	public void setAuto_product(Boolean auto_product) {
		this.auto_product = auto_product;
	}

	public Boolean getExp_confirm() {
		return exp_confirm;
	}

	public void setExp_confirm(Boolean exp_confirm) {
		this.exp_confirm = exp_confirm;
	}

	public String getOperation_process() {
		return operation_process;
	}

	public void setOperation_process(String operation_process) {
		this.operation_process = operation_process;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Double getFee_man_hour() {
		return fee_man_hour;
	}

	public void setFee_man_hour(Double fee_man_hour) {
		this.fee_man_hour = fee_man_hour;
	}

	public Double getFee_amt() {
		return fee_amt;
	}

	public void setFee_amt(Double fee_amt) {
		this.fee_amt = fee_amt;
	}
}
