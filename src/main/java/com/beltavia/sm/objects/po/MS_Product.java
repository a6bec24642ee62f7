/*
 * Describes a product with its vehicle series, default variant, prices, warranty, follow-up and
 * maintenance settings, and owning department. initMaster fills the series and the default variant
 * with empty objects and then initialises the variant's own attributes, so a new product reaches
 * the screen with every nested reference present. getDeptFilter and getDeptShareFilter name the
 * field and the share code that department-based lookups use. foundkey is a public screen flag
 * that is not saved.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 商品
 */
public class MS_Product extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 画面上是否代入新的商品, 不存档 */
	public boolean foundkey;

	private String item_name;

	/** 0 普通商品, 1 整车 */
	private Integer item_type;

	/** 车系 */
	private MS_DataSet vehicle_series;

	/** 拼音码 */
	private String py_code;

	/** 1 为作废 */
	private Integer blank_out = new Integer(0);

	/** 项目类别的数据字典 id (sm028 时带到领料明细), 0 或空为没有 */
	private Long vseries;

	/** 默认的商品特性 (批次、进价) */
	private MS_ItemPeculiarity itemattribute;

	/** 规格型号 */
	private String model;

	private String producing_area;

	private String item_desc;

	/** 旧件可回收 */
	private Boolean isRecover;

	/** 保修期, 未设为 0 */
	private Integer bxq = new Integer(0);

	/** 跟踪周期 (天), 领料后按它定跟踪日期 */
	private Integer dhzq;

	/** 保养里程, 领料后下次保养里程 = 进厂里程 + 它 */
	private Double by_milimetre;

	/** 客户指导价 */
	private Double netstock;

	/** 市场指导价 */
	private Double retail_price;

	/** 保险协议单价 */
	private Double bx_price;

	/** 索赔协议单价 */
	private Double sb_price;

	/** 最近进价 */
	private Double last_purchase_price;

	/** 所属部门, 空为各部门共用; 非管理员按它和部门共享查找车型 */
	private MS_Dept dept;

	/**
	 * Creates only what is null; the series placeholder gets dictionary category 20.
	 */
	public void initMaster() {
		if (vehicle_series == null)
			vehicle_series = new MS_DataSet(new Integer(20));
		if (itemattribute == null)
			itemattribute = new MS_ItemPeculiarity();
		// Runs even when the variant was already loaded, so a loaded variant that lacks an
		// attribute still gets a placeholder. It comes after the variant is created and before
		// this object's own super.initMaster.
		itemattribute.initMaster();
		super.initMaster();
	}

	/** 按部门过滤查询时的部门栏位 */
	public String getDeptFilter() {
		// Returns the field name as a plain string, so renaming the dept field means changing this
		// literal too.
		return "dept";
	}

	/** 部门共享 (MS_DeptShare.share_info) 中商品的代号 */
	public String getDeptShareFilter() {
		// Must equal the share_info value of the MS_DeptShare rows meant for products.
		return "product";
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public Integer getItem_type() {
		return item_type;
	}

	public void setItem_type(Integer item_type) {
		this.item_type = item_type;
	}

	public MS_DataSet getVehicle_series() {
		return vehicle_series;
	}

	public void setVehicle_series(MS_DataSet vehicle_series) {
		this.vehicle_series = vehicle_series;
	}

	public String getPy_code() {
		return py_code;
	}

	public void setPy_code(String py_code) {
		this.py_code = py_code;
	}

	public Integer getBlank_out() {
		return blank_out;
	}

	public void setBlank_out(Integer blank_out) {
		this.blank_out = blank_out;
	}

	public Long getVseries() {
		return vseries;
	}

	public void setVseries(Long vseries) {
		this.vseries = vseries;
	}

	public MS_ItemPeculiarity getItemattribute() {
		return itemattribute;
	}

	public void setItemattribute(MS_ItemPeculiarity itemattribute) {
		this.itemattribute = itemattribute;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getProducing_area() {
		return producing_area;
	}

	public void setProducing_area(String producing_area) {
		this.producing_area = producing_area;
	}

	public String getItem_desc() {
		return item_desc;
	}

	public void setItem_desc(String item_desc) {
		this.item_desc = item_desc;
	}

	public Boolean getIsRecover() {
		return isRecover;
	}

	public void setIsRecover(Boolean isRecover) {
		this.isRecover = isRecover;
	}

	public Integer getBxq() {
		return bxq;
	}

	public void setBxq(Integer bxq) {
		this.bxq = bxq;
	}

	public Integer getDhzq() {
		return dhzq;
	}

	public void setDhzq(Integer dhzq) {
		this.dhzq = dhzq;
	}

	public Double getBy_milimetre() {
		return by_milimetre;
	}

	public void setBy_milimetre(Double by_milimetre) {
		this.by_milimetre = by_milimetre;
	}

	public Double getNetstock() {
		return netstock;
	}

	public void setNetstock(Double netstock) {
		this.netstock = netstock;
	}

	public Double getRetail_price() {
		return retail_price;
	}

	public void setRetail_price(Double retail_price) {
		this.retail_price = retail_price;
	}

	public Double getBx_price() {
		return bx_price;
	}

	public void setBx_price(Double bx_price) {
		this.bx_price = bx_price;
	}

	public Double getSb_price() {
		return sb_price;
	}

	public void setSb_price(Double sb_price) {
		this.sb_price = sb_price;
	}

	public Double getLast_purchase_price() {
		return last_purchase_price;
	}

	public void setLast_purchase_price(Double last_purchase_price) {
		this.last_purchase_price = last_purchase_price;
	}
}
