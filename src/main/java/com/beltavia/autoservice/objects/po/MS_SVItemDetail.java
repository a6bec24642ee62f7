/*
 * Represents one line of a repair order's item list and works out its money fields. calculateAll
 * uses the item's sv001 flag to choose between two paths. calculateAmount builds o_amount from
 * hours times unit price. calculateAmountByOAmt keeps o_amount and derives the unit price from it.
 * Both paths end in calculateTax, which applies the discount, splits the result with splitTax and
 * stores the tax flag so that setTax_rate can redo the split later. num turns null into 0, and
 * round gives the derived amounts two decimals. initAcct_type_id keeps acct_type_id in step with
 * acct_type, querying through findAcctType when the two differ.
 */
package com.beltavia.autoservice.objects.po;

import com.beltavia.basic.cmd.BaseDAO;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Dept;
import com.beltavia.sm.objects.po.MS_Staff_Base;

import java.math.BigDecimal;

/**
 * 维修单的项目明细 (明细 0). 金额规则:
 * o_amount 为折前金额 (按工时的项目为 工时 x 工时单价); agio 为折扣百分比, 折后 = o_amount x (100 - agio) / 100;
 * 含税时折后金额即 amount, 税额 = amount x 税率 / (100 + 税率); 不含税时折后金额为 amount_ntax, 税额 = amount_ntax x 税率 / 100,
 * amount = amount_ntax + 税额. amount 总是含税金额, 单据合计按它和 tax_amt 累计.
 */
public class MS_SVItemDetail extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 维修项目, 没有则为空行 */
	private MS_ServiceItemBase sv_item;

	/** 结算项目名称 */
	private String sv_item_name;

	/** 项目类别, f_value3 为 1 时不打折 */
	private MS_DataSet item_type;

	/** 账类 (77) 的 f_value1: 0 自费, 1 保险, 2 索赔, 3 会员卡 ... */
	private Integer acct_type = new Integer(0);

	/** 账类 (77) */
	private MS_DataSet acct_type_id;

	/** 会员卡或定保套餐的明细序号 */
	private Long card_seq;

	/** 工时 */
	private Double std_man_hour = new Double(0);

	/** 标准工时费 */
	private Double std_hour_amt = new Double(0);

	/** 工时单价 */
	private Double o_price = new Double(0);

	/** 折前金额 */
	private Double o_amount = new Double(0);

	/** 折扣 (%) */
	private Double agio = new Double(0);

	/** 税率 (%) */
	private Double tax_rate = new Double(0);

	/** 金额 (含税) */
	private Double amount = new Double(0);

	/** 不含税金额 */
	private Double amount_ntax = new Double(0);

	/**
	 * Index 1 of the splitTax result; written only by calculateTax or setTax_amt.
	 */
	private Double tax_amt = new Double(0);

	/** 最近一次计算所用的含税标志 (改税率时按它重算) */
	private Boolean tax_flag;

	/** 计提工时和计提金额 */
	private Double jt_man_hour = new Double(0);

	/**
	 * Recomputed by calculateJtAmount from jt_man_hour and o_price, and left unchanged while
	 * jt_man_hour is null.
	 */
	private Double jt_amt = new Double(0);

	/** 计提扣减金额和原因 */
	private Double jt_subtract_amt = new Double(0);

	private String jt_subtract_reason;

	/** 主修人和班组 */
	private MS_Staff_Base main_maintenance;

	private MS_Dept work_group;

	/** 检验人 */
	private MS_Staff_Base check_persion;

	/** 进度: 0 未开工, 1 开工, 2 返工, 3 完工 */
	private Integer item_tenor = new Integer(0);

	/** 时间栏位为 yyyy/MM/dd HH:mm 字串 */
	private String begin_time;

	private String end_time;

	private String plan_begin_time;

	private String plan_end_time;

	/** 下次提醒日期 */
	private String next_date;

	private String remark;

	/** 打印 (也作为展开自动配件时的勾选) */
	private Boolean printitem = Boolean.TRUE;

	/** 最后指定项目或主修人的人和时间 */
	private String m_log;

	/** 建议索赔 */
	private Boolean sv_suggest_sb = Boolean.FALSE;

	/** 作业过程 */
	private String operation_process;

	/**
	 * Hours and amounts start at 0; item_type and acct_type_id stay null until initMaster fills
	 * them.
	 */
	public MS_SVItemDetail() {
	}

	/** 某个维修项目的新行 (自费) */
	public MS_SVItemDetail(MS_ServiceItemBase sv_item) {
		// Only the item is set here; the amounts stay 0 until calculateAll runs.
		this.sv_item = sv_item;
	}

	public void initMaster() {
		// Empty data sets are created only for null fields, so values already loaded are kept;
		// super.initMaster() runs after them.
		if (item_type == null)
			item_type = new MS_DataSet(new Integer(MS_ServiceItemBase.TYPE_ITEM_TYPE));
		if (acct_type_id == null)
			acct_type_id = new MS_DataSet(new Integer(77));
		super.initMaster();
	}

	/** 没有选项目的为空行 */
	public boolean isEmpty() {
		return sv_item == null || sv_item.isEmpty();
	}

	/** 按工时计价 (工时 x 工时单价); 否则按固定金额 */
	public boolean sv001() {
		// A row with no item counts as priced by amount, so calculateAll takes the
		// calculateAmountByOAmt path.
		return sv_item != null && sv_item.sv001();
	}

	/** 按工时计算: 折前金额 = 工时 x 工时单价, 再算折扣和税 */
	public void calculateAmount(Boolean tax_flag) {
		// Example: 2.5 hours x 80 gives 200.00; a null hours or price reads as 0 through num.
		o_amount = new Double(round(num(std_man_hour) * num(o_price)));
		calculateTax(tax_flag);
	}

	/** 按固定金额计算: 由折前金额反算工时单价, 再算折扣和税 */
	public void calculateAmountByOAmt(Boolean tax_flag) {
		// Example: o_amount 200 over 3 hours gives o_price 66.67, while o_amount itself stays 200
		// even though 3 x 66.67 is 200.01; with 0 hours the whole amount becomes the price.
		if (num(std_man_hour) != 0)
			o_price = new Double(round(num(o_amount) / num(std_man_hour)));
		else
			o_price = new Double(num(o_amount));
		calculateTax(tax_flag);
	}

	/** 按项目的计价方式重算 */
	public void calculateAll(Boolean tax_flag) {
		// The setters for hours, price, o_amount and agio recompute nothing, so call this after
		// changing any of them.
		if (sv001())
			calculateAmount(tax_flag);
		else
			calculateAmountByOAmt(tax_flag);
	}

	/** 计提金额 = 计提工时 x 工时单价; 没有计提工时的保持原计提金额 */
	public void calculateJtAmount() {
		// Uses the current o_price, so for rows priced by amount, call it after
		// calculateAmountByOAmt has set the price.
		if (jt_man_hour != null)
			jt_amt = new Double(round(jt_man_hour.doubleValue() * num(o_price)));
	}

	/** 折前金额打折后分出税额 */
	private void calculateTax(Boolean tax_flag) {
		// The flag is stored before the split so setTax_rate can repeat it; a null flag is also
		// stored, and setTax_rate then skips the recalculation.
		this.tax_flag = tax_flag;
		// Example: o_amount 200 with agio 10 gives net round(200 x 90 / 100) = 180.00.
		Double[] split = splitTax(round(num(o_amount) * (100 - num(agio)) / 100), num(tax_rate), tax_flag);
		amount = split[0];
		tax_amt = split[1];
		amount_ntax = split[2];
	}

	/**
	 * 折后金额按税率分成 {金额, 税额, 不含税金额}: 含税时金额即折后金额, 不含税时税额加在折后金额上
	 */
	public static Double[] splitTax(double net, double rate, Boolean tax_flag) {
		if (isTaxIncluded(tax_flag)) {
			// Tax-included example: net 180 at rate 13 gives tax round(2340 / 113) = 20.71 and
			// amount_ntax 159.29, while amount stays 180.
			double tax = round(net * rate / (100 + rate));
			return new Double[] { new Double(net), new Double(tax), new Double(round(net - tax)) };
		}
		// Tax-excluded example: net 180 at rate 13 gives tax 23.40 and amount 203.40, while
		// amount_ntax stays 180.
		double tax = round(net * rate / 100);
		return new Double[] { new Double(round(net + tax)), new Double(tax), new Double(net) };
	}

	/** 含税标志为空时按含税 */
	static boolean isTaxIncluded(Boolean tax_flag) {
		return tax_flag == null || tax_flag.booleanValue();
	}

	public static double num(Double d) {
		// Lets the calculations read unset fields as 0 instead of failing on null.
		return d == null ? 0 : d.doubleValue();
	}

	/** 金额保留两位小数 */
	public static double round(double d) {
		// Going through Double.toString rounds the decimal text, so 2.675 becomes 2.68 with
		// half-up.
		return new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** 账类与 acct_type 不符时, 取 f_value1 等于 acct_type 的账类 (77) */
	public void initAcct_type_id() {
		// A null account type is treated as 0 before the comparison.
		if (acct_type == null)
			acct_type = new Integer(0);
		// Returns early, with no query, when the current data set is non-empty and its f_value1
		// already equals acct_type.
		if (acct_type_id != null && !acct_type_id.isEmpty() && acct_type_id.getF_value1() != null
				&& acct_type_id.getF_value1().intValue() == acct_type.intValue())
			return;
		MS_DataSet ds = findAcctType(acct_type);
		// When no row matches, a blank data set of type 77 replaces the old one.
		acct_type_id = ds != null ? ds : new MS_DataSet(new Integer(77));
	}

	public static MS_DataSet findAcctType(Integer acct_type) {
		// Each call runs a query on a new BaseDAO; among several matches, the one with the lowest
		// code wins, and the parameter is bound as a Double.
		return (MS_DataSet) new BaseDAO().selectFirstByParams(
				"select vo from com.beltavia.sm.objects.po.MS_DataSet vo where vo.type = 77 and vo.f_value1 = ?1 order by vo.code",
				new Double(acct_type.intValue()));
	}

	/** 已存档的明细的序号 */
	public Long getSv_item_seq() {
		return id;
	}

	/** 进度的名称 */
	public String getStritem_tenor() {
		// A null progress shows as empty text.
		if (item_tenor == null)
			return "";
		switch (item_tenor.intValue()) {
		case 0:
			return "未开工";
		case 1:
			return "开工";
		case 2:
			return "返工";
		case 3:
			return "完工";
		default:
			// Codes outside 0 to 3 are shown as the bare number.
			return item_tenor.toString();
		}
	}

	public MS_ServiceItemBase getSv_item() {
		return sv_item;
	}

	public void setSv_item(MS_ServiceItemBase sv_item) {
		this.sv_item = sv_item;
	}

	public String getSv_item_name() {
		return sv_item_name;
	}

	public void setSv_item_name(String sv_item_name) {
		this.sv_item_name = sv_item_name;
	}

	public MS_DataSet getItem_type() {
		return item_type;
	}

	public void setItem_type(MS_DataSet item_type) {
		this.item_type = item_type;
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

	public Double getStd_man_hour() {
		return std_man_hour;
	}

	public void setStd_man_hour(Double std_man_hour) {
		this.std_man_hour = std_man_hour;
	}

	public Double getStd_hour_amt() {
		return std_hour_amt;
	}

	public void setStd_hour_amt(Double std_hour_amt) {
		this.std_hour_amt = std_hour_amt;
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

	/** 已计算过的行按新税率重算税额 */
	public void setTax_rate(Double tax_rate) {
		// The rate is stored first because calculateTax reads tax_rate; the split runs only when a
		// stored flag exists.
		this.tax_rate = tax_rate;
		if (tax_flag != null)
			calculateTax(tax_flag);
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

	public void setTax_amt(Double tax_amt) {
		this.tax_amt = tax_amt;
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

	public Double getJt_subtract_amt() {
		return jt_subtract_amt;
	}

	public void setJt_subtract_amt(Double jt_subtract_amt) {
		this.jt_subtract_amt = jt_subtract_amt;
	}

	public String getJt_subtract_reason() {
		return jt_subtract_reason;
	}

	public void setJt_subtract_reason(String jt_subtract_reason) {
		this.jt_subtract_reason = jt_subtract_reason;
	}

	public MS_Staff_Base getMain_maintenance() {
		return main_maintenance;
	}

	public void setMain_maintenance(MS_Staff_Base main_maintenance) {
		this.main_maintenance = main_maintenance;
	}

	public MS_Dept getWork_group() {
		return work_group;
	}

	public void setWork_group(MS_Dept work_group) {
		this.work_group = work_group;
	}

	public MS_Staff_Base getCheck_persion() {
		return check_persion;
	}

	public void setCheck_persion(MS_Staff_Base check_persion) {
		this.check_persion = check_persion;
	}

	public Integer getItem_tenor() {
		return item_tenor;
	}

	public void setItem_tenor(Integer item_tenor) {
		this.item_tenor = item_tenor;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getPlan_begin_time() {
		return plan_begin_time;
	}

	public void setPlan_begin_time(String plan_begin_time) {
		this.plan_begin_time = plan_begin_time;
	}

	public String getPlan_end_time() {
		return plan_end_time;
	}

	public void setPlan_end_time(String plan_end_time) {
		this.plan_end_time = plan_end_time;
	}

	public String getNext_date() {
		return next_date;
	}

	public void setNext_date(String next_date) {
		this.next_date = next_date;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isPrintitem() {
		// A null flag counts as not printed, although the field starts as TRUE.
		return printitem != null && printitem.booleanValue();
	}

	public void setPrintitem(Boolean printitem) {
		this.printitem = printitem;
	}

	public String getM_log() {
		return m_log;
	}

	public void setM_log(String m_log) {
		this.m_log = m_log;
	}

	public Boolean getSv_suggest_sb() {
		return sv_suggest_sb;
	}

	public void setSv_suggest_sb(Boolean sv_suggest_sb) {
		this.sv_suggest_sb = sv_suggest_sb;
	}

	public String getOperation_process() {
		return operation_process;
	}

	public void setOperation_process(String operation_process) {
		this.operation_process = operation_process;
	}
}
