/*
 * One row of an inventory bill: product, quantities and units, prices, discount, tax, account
 * type, issue status and used-part handling. calculateAll derives the row's amounts from quantity,
 * original price, discount and tax rate. It remembers the tax flag, so a later change of tax rate
 * recalculates with the same flag. The doUpdate methods check input from the page and return an
 * error message instead of throwing. A row counts as blank when no product is chosen.
 */
package com.beltavia.inv.objects.po;

import static com.beltavia.autoservice.objects.po.MS_SVItemDetail.num;
import static com.beltavia.autoservice.objects.po.MS_SVItemDetail.round;

import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_ItemPeculiarity;
import com.beltavia.sm.objects.po.MS_Product;
import com.beltavia.sm.objects.po.MS_Staff;
import com.beltavia.sm.objects.po.MS_Staff_Base;
import com.beltavia.sm.objects.po.MS_Warehouse;


/**
 * 库存单明细 (维修单的出库材料和回收件). 金额规则:
 * 折前金额 o_amount = 结算数量 (没有则领用数量) x 原价 o_price; agio 为折扣百分比, 折后 = o_amount x (100 - agio) / 100,
 * 单价 price = o_price 打折后; 含税时折后即 amount, 税额 = amount x 税率 / (100 + 税率); 不含税时折后为 amount_ntax,
 * 税额 = amount_ntax x 税率 / 100, amount = amount_ntax + 税额.
 */
public class MS_INVBillDetail extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 项目类别的数据字典类别 (与维修项目相同) */
	public static final int TYPE_ITEM_TYPE = 126;

	/** 商品, 没有则为空行 */
	private MS_Product product;

	private String item_name;

	private String item_desc;

	/** 规格型号 */
	private String model;

	private String producing_area;

	/** 批次等属性 */
	private MS_ItemPeculiarity itemattribute;

	/** 项目类别, f_value3 为 1 时不打折 */
	private MS_DataSet item_type;

	private MS_Warehouse wh;

	/** 领用数量 */
	private Double qty = new Double(0);

	/** 结算数量 */
	private Double js_qty = new Double(0);

	/** 领用单位和结算单位 */
	private String unit;

	private String js_unit;

	/** 单位类型: 0 基本单位 */
	private Integer unittype = new Integer(0);

	/** 一个单位合多少基本单位 */
	private Double unitqty = new Double(1);

	/** 原价 */
	private Double o_price = new Double(0);

	/** 折后单价 */
	private Double price = new Double(0);

	/** 折前金额 */
	private Double o_amount = new Double(0);

	/** 折扣 (%) */
	private Double agio = new Double(0);

	/** 税率 (%) */
	private Double tax_rate = new Double(0);

	/** 金额 (含税) */
	private Double amount = new Double(0);

	/**
	 * Set with amount and tax_amt by calculateAll from the splitTax result.
	 */
	private Double amount_ntax = new Double(0);

	/**
	 * Has a getter but no setter, so only calculateAll changes it.
	 */
	private Double tax_amt = new Double(0);

	/** 最近一次计算所用的含税标志 (改税率时按它重算) */
	private Boolean tax_flag;

	/** 客户指导价和市场指导价 */
	private Double kh_price;

	private Double sc_price;

	/** 账类 (77) 的 f_value1: 0 自费, 1 保险, 2 索赔, 3 会员卡 ... */
	private Integer acct_type = new Integer(0);

	/**
	 * The account-type record that goes with acct_type; initAcct_type_id keeps the two in step.
	 */
	private MS_DataSet acct_type_id;

	/** 会员卡或定保套餐的明细序号 */
	private Long card_seq;

	/** 0 未出库, 1 已出库 (仓库已确认) */
	private Integer status = new Integer(0);

	/** 领用人 */
	private String functionary;

	private Integer functionary_id;

	/** 出入库日期 */
	private String inout_date;

	/** 结算方式: 3 为急件 */
	private Integer js_type = new Integer(0);

	/** 保修期和回访日期 */
	private Integer bxq;

	private String track_date;

	/** 下次保养里程 */
	private Double next_by_milimetre;

	/** 旧件处理: 0 报废, 1 回收, 2 索赔, 3 领走, 4 无 */
	private Integer old_cl = new Integer(0);

	/**
	 * Defaults to true; isPrintitem treats null as false.
	 */
	private Boolean printitem = Boolean.TRUE;

	/** 可回收 */
	private Boolean isRecover;

	/** 建议索赔 */
	private Boolean sugg_sb;

	private String ly_code;

	private String remark;

	/** 上料人 */
	private MS_Staff_Base add_Cl_Person_id;

	/** 必须入指定仓库, 不存档 */
	private boolean is_must_in_wh;

	/** 库存数量, 不存档 */
	private Double kcqty;

	/**
	 * Used for the bill's blank row, so product stays null and the row counts as empty.
	 */
	public MS_INVBillDetail() {
	}

	/** 某个商品的新行 */
	public MS_INVBillDetail(MS_Product product) {
		// A row made this way is blank only if the given product is null or itself empty.
		this.product = product;
	}

	/**
	 * item_type and acct_type_id get MS_DataSet instances built with their type numbers before the
	 * reflective pass, which would otherwise fill them with no-arg instances; super.initMaster
	 * fills the remaining empty associations.
	 */
	public void initMaster() {
		if (item_type == null)
			item_type = new MS_DataSet(new Integer(TYPE_ITEM_TYPE));
		if (acct_type_id == null)
			acct_type_id = new MS_DataSet(new Integer(77));
		super.initMaster();
	}

	/** 没有商品的为空行 */
	public boolean isEmpty() {
		return product == null || product.isEmpty();
	}

	/** 复制出的行是新行 */
	public MetaObject colon() {
		// super.colon copies every field; clearing id makes the copy a new row when saved.
		MetaObject one = super.colon();
		one.id = null;
		return one;
	}

	/** 按数量, 原价, 折扣和税率算金额 */
	public void calculateAll(Boolean tax_flag) {
		// Stored so that setTax_rate can repeat the calculation with the same flag.
		this.tax_flag = tax_flag;
		// The settlement quantity wins when it is non-zero, otherwise the issued quantity is used:
		// js_qty 0 and qty 2 give q = 2.
		double q = num(js_qty) != 0 ? num(js_qty) : num(qty);
		// agio is a percentage off: 10 gives off = 0.9, and 0 leaves the price unchanged.
		double off = (100 - num(agio)) / 100;
		o_amount = new Double(round(q * num(o_price)));
		// The discounted unit price: o_price 50 with agio 10 gives round(45).
		price = new Double(round(num(o_price) * off));
		// The discounted total, for example round(100 x 0.9) for q = 2 and o_price 50, goes to
		// splitTax, whose result array holds the amount with tax, the tax and the amount without
		// tax in that order.
		Double[] split = MS_SVItemDetail.splitTax(round(num(o_amount) * off), num(tax_rate), tax_flag);
		amount = split[0];
		tax_amt = split[1];
		amount_ntax = split[2];
	}

	/** 结算数量 (没有时为领用数量) 折成基本单位 */
	public Double getBasicunitqty() {
		// A unit size of zero is taken as 1, so the quantity passes through unchanged; js_qty 3
		// with unitqty 12 gives 36, and js_qty 0 falls back to qty.
		double u = num(unitqty) == 0 ? 1 : num(unitqty);
		return new Double((num(js_qty) != 0 ? num(js_qty) : num(qty)) * u);
	}

	/** 账类与 acct_type 不符时, 取 f_value1 等于 acct_type 的账类 (77) */
	public void initAcct_type_id() {
		// A null acct_type is reset to 0 before matching.
		if (acct_type == null)
			acct_type = new Integer(0);
		// Nothing changes when the current record is non-empty and its f_value1 equals acct_type.
		if (acct_type_id != null && !acct_type_id.isEmpty() && acct_type_id.getF_value1() != null
				&& acct_type_id.getF_value1().intValue() == acct_type.intValue())
			return;
		// Otherwise the record for acct_type is looked up; when none is found, an MS_DataSet built
		// with 77 is used, so the field is not null after this method.
		MS_DataSet ds = MS_SVItemDetail.findAcctType(acct_type);
		acct_type_id = ds != null ? ds : new MS_DataSet(new Integer(77));
	}

	/** 改结算方式, 返回错误信息 */
	public String doUpdateJs_Type(String value) {
		try {
			// Null and blank input fail to parse, so they return the message just as negatives do.
			// For example, " 3" is trimmed and stored as 3, while "-1" and "abc" return the
			// message and leave js_type unchanged.
			int n = Integer.parseInt(value == null ? "" : value.trim());
			if (n < 0)
				return "请正确输入结算方式";
			js_type = new Integer(n);
			return null;
		} catch (NumberFormatException e) {
			return "请正确输入结算方式";
		}
	}

	/** 结算方式在页面上的值 */
	public String getJs_type_src() {
		return js_type == null ? "" : js_type.toString();
	}

	/** 改领用单位, 返回错误信息; 空的不接受 */
	public String doUpdateUnit(String value) {
		// Null or blank input is refused and unit keeps its old value; otherwise the trimmed text
		// is stored.
		if (value == null || value.trim().length() == 0)
			return "请输入单位";
		unit = value.trim();
		return null;
	}

	/** 旧件处理的名称 */
	public String getStrold_cl() {
		if (old_cl == null)
			return "";
		// Codes 0 to 4 map to names; any other code is shown as its number, and null as an empty
		// string.
		switch (old_cl.intValue()) {
		case 0:
			return "报废";
		case 1:
			return "回收";
		case 2:
			return "索赔";
		case 3:
			return "领走";
		case 4:
			return "无";
		default:
			return old_cl.toString();
		}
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

	public String getItem_desc() {
		return item_desc;
	}

	public void setItem_desc(String item_desc) {
		this.item_desc = item_desc;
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

	public MS_Warehouse getWh() {
		return wh;
	}

	public void setWh(MS_Warehouse wh) {
		this.wh = wh;
	}

	public Double getQty() {
		return qty;
	}

	public void setQty(Double qty) {
		this.qty = qty;
	}

	public Double getJs_qty() {
		return js_qty;
	}

	public void setJs_qty(Double js_qty) {
		this.js_qty = js_qty;
	}

	/**
	 * There is no setUnit; the unit changes only through doUpdateUnit.
	 */
	public String getUnit() {
		return unit;
	}

	public String getJs_unit() {
		return js_unit;
	}

	public void setJs_unit(String js_unit) {
		this.js_unit = js_unit;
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

	public Double getO_price() {
		return o_price;
	}

	public void setO_price(Double o_price) {
		this.o_price = o_price;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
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

	/** 已计算过的行按新税率重算 */
	public void setTax_rate(Double tax_rate) {
		// A row never calculated has a null tax_flag and only stores the rate; a calculated row
		// reruns calculateAll, so all its amounts follow the new rate.
		this.tax_rate = tax_rate;
		if (tax_flag != null)
			calculateAll(tax_flag);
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

	public Double getTax_amt() {
		return tax_amt;
	}

	public Double getKh_price() {
		return kh_price;
	}

	public void setKh_price(Double kh_price) {
		this.kh_price = kh_price;
	}

	public Double getSc_price() {
		return sc_price;
	}

	public void setSc_price(Double sc_price) {
		this.sc_price = sc_price;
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

	public Long getCard_seq() {
		return card_seq;
	}

	public void setCard_seq(Long card_seq) {
		this.card_seq = card_seq;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getFunctionary() {
		return functionary;
	}

	public void setFunctionary(String functionary) {
		this.functionary = functionary;
	}

	public Integer getFunctionary_id() {
		return functionary_id;
	}

	public void setFunctionary_id(Integer functionary_id) {
		this.functionary_id = functionary_id;
	}

	public String getInout_date() {
		return inout_date;
	}

	public void setInout_date(String inout_date) {
		this.inout_date = inout_date;
	}

	public Integer getJs_type() {
		return js_type;
	}

	public void setJs_type(Integer js_type) {
		this.js_type = js_type;
	}

	public Integer getBxq() {
		return bxq;
	}

	public void setBxq(Integer bxq) {
		this.bxq = bxq;
	}

	public String getTrack_date() {
		return track_date;
	}

	public void setTrack_date(String track_date) {
		this.track_date = track_date;
	}

	public Double getNext_by_milimetre() {
		return next_by_milimetre;
	}

	public void setNext_by_milimetre(Double next_by_milimetre) {
		this.next_by_milimetre = next_by_milimetre;
	}

	public Integer getOld_cl() {
		return old_cl;
	}

	public void setOld_cl(Integer old_cl) {
		this.old_cl = old_cl;
	}

	public boolean isPrintitem() {
		return printitem != null && printitem.booleanValue();
	}

	public void setPrintitem(Boolean printitem) {
		this.printitem = printitem;
	}

	public Boolean getIsRecover() {
		return isRecover;
	}

	public void setIsRecover(Boolean isRecover) {
		this.isRecover = isRecover;
	}

	public Boolean getSugg_sb() {
		return sugg_sb;
	}

	public void setSugg_sb(Boolean sugg_sb) {
		this.sugg_sb = sugg_sb;
	}

	public String getLy_code() {
		return ly_code;
	}

	public void setLy_code(String ly_code) {
		this.ly_code = ly_code;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public MS_Staff_Base getAdd_Cl_Person_id() {
		return add_Cl_Person_id;
	}

	public void setAdd_Cl_Person_id(MS_Staff add_Cl_Person_id) {
		this.add_Cl_Person_id = add_Cl_Person_id;
	}

	public boolean isIs_must_in_wh() {
		return is_must_in_wh;
	}

	public void setIs_must_in_wh(boolean is_must_in_wh) {
		this.is_must_in_wh = is_must_in_wh;
	}

	public Double getKcqty() {
		return kcqty;
	}

	public void setKcqty(Double kcqty) {
		this.kcqty = kcqty;
	}
}
