/*
 * Holds one material row of a quote: the chosen product, its quantity and unit, original and
 * discounted prices and amounts, tax rate, and the account-type and settlement fields. initMaster
 * fills missing dictionary references and the product attribute with empty entries before the base
 * initialization runs, so a new row can be bound for input at once. isEmpty treats a row without a
 * usable product as blank. The other members are plain accessors, and nothing here derives amount
 * from qty, price or agio, so whoever sets one must keep the rest consistent.
 */
package com.beltavia.autoservice.objects.po;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_ItemPeculiarity;
import com.beltavia.sm.objects.po.MS_Product;

/**
 * 报价单的材料行
 */
public class MS_SVBJMaterialDetail extends MetaObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Decides emptiness: both a null product and one whose own isEmpty is true make the row blank.
	 */
	private MS_Product product;

	private String item_name;

	/** 商品特性 */
	private MS_ItemPeculiarity itemattribute;

	/** 项目类别 (126) */
	private MS_DataSet item_type;

	/**
	 * Counted in the unit named by unit. When unittype is not 0, unitqty gives how many base units
	 * one such unit holds.
	 */
	private Double qty;

	private String unit;

	/** 单位类型: 0 基本单位 */
	private Integer unittype = new Integer(0);

	/** 每单位的基本单位数 */
	private Double unitqty;

	private Double price;

	/** 原单价 */
	private Double o_price;

	/** 原金额 */
	private Double o_amount;

	/** 折扣 (%) */
	private Double agio;

	private Double tax_rate;

	private Double amount;

	/** 不含税金额 */
	private Double amount_ntax;

	/** 账款类型 (账类的 f_value1) */
	private Integer acct_type;

	/** 账类 (77) */
	private MS_DataSet acct_type_id;

	/** 结算方式 */
	private Integer js_type;

	private String model;

	private String item_desc;

	private String producing_area;

	private String remark;

	/**
	 * Creates only references that are still null, so values loaded or set earlier are kept.
	 * itemattribute.initMaster runs on every call, even when the attribute was already present,
	 * and the base step runs last.
	 */
	public void initMaster() {
		if (item_type == null)
			item_type = new MS_DataSet(new Integer(MS_ServiceItemBase.TYPE_ITEM_TYPE));
		if (acct_type_id == null)
			acct_type_id = new MS_DataSet(new Integer(77));
		if (itemattribute == null)
			itemattribute = new MS_ItemPeculiarity();
		itemattribute.initMaster();
		super.initMaster();
	}

	/** 没有选商品的行为空行 */
	public boolean isEmpty() {
		// A row stays blank until a product is chosen, even if its prices or quantity are filled.
		return product == null || product.isEmpty();
	}

	public MS_Product getProduct() {
		return product;
	}

	public void setProduct(MS_Product product) {
		this.product = product;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public MS_ItemPeculiarity getItemattribute() {
		return itemattribute;
	}

	public void setItemattribute(MS_ItemPeculiarity itemattribute) {
		this.itemattribute = itemattribute;
	}

	public MS_DataSet getItem_type() {
		return item_type;
	}

	public void setItem_type(MS_DataSet item_type) {
		this.item_type = item_type;
	}

	public Double getQty() {
		return qty;
	}

	public void setQty(Double qty) {
		this.qty = qty;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Integer getUnittype() {
		return unittype;
	}

	public void setUnittype(Integer unittype) {
		this.unittype = unittype;
	}

	public Double getUnitqty() {
		return unitqty;
	}

	public void setUnitqty(Double unitqty) {
		this.unitqty = unitqty;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getO_price() {
		return o_price;
	}

	public void setO_price(Double o_price) {
		this.o_price = o_price;
	}

	public Double getO_amount() {
		return o_amount;
	}

	public void setO_amount(Double o_amount) {
		this.o_amount = o_amount;
	}

	public Double getAgio() {
		return agio;
	}

	public void setAgio(Double agio) {
		this.agio = agio;
	}

	public Double getTax_rate() {
		return tax_rate;
	}

	public void setTax_rate(Double tax_rate) {
		this.tax_rate = tax_rate;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Double getAmount_ntax() {
		return amount_ntax;
	}

	public void setAmount_ntax(Double amount_ntax) {
		this.amount_ntax = amount_ntax;
	}

	public Integer getAcct_type() {
		return acct_type;
	}

	public void setAcct_type(Integer acct_type) {
		this.acct_type = acct_type;
	}

	public MS_DataSet getAcct_type_id() {
		return acct_type_id;
	}

	public void setAcct_type_id(MS_DataSet acct_type_id) {
		this.acct_type_id = acct_type_id;
	}

	public Integer getJs_type() {
		return js_type;
	}

	public void setJs_type(Integer js_type) {
		this.js_type = js_type;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getItem_desc() {
		return item_desc;
	}

	public void setItem_desc(String item_desc) {
		this.item_desc = item_desc;
	}

	public String getProducing_area() {
		return producing_area;
	}

	public void setProducing_area(String producing_area) {
		this.producing_area = producing_area;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
