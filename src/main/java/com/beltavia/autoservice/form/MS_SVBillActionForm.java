/*
 * Backs the repair-bill page under Struts. It builds a new MS_SVBill with today's dates and the
 * user's warehouse, resets request-only flags, and clears per-bill caches when another bill is
 * loaded. After an edit, addUpdateField and addUpdateAllRows push row values and bill totals back
 * to the page as metaObject property paths through addUpdateList. initCust and getCustAndCxp cache
 * customer data keyed by customer id and reload it when the bill's customer changes. getHfitemList
 * builds follow-up items lazily from dictionary settings.
 */
package com.beltavia.autoservice.form;

import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVCostDetail;
import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.autoservice.objects.po.MS_Vehicle;
import com.beltavia.basic.SysSet;
import com.beltavia.basic.cmd.BaseCommand;
import com.beltavia.basic.form.MS_DetailTableForm;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.fullvehicle.objects.pojo.VehicleHFObject;
import com.beltavia.inv.objects.po.MS_INVBill;
import com.beltavia.inv.objects.po.MS_INVBillDetail;
import com.beltavia.inv.objects.po.MS_INVSCBill;
import com.beltavia.sm.objects.po.MS_Customer;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Staff_Base;
import com.beltavia.sm.objects.po.MS_Warehouse;
import com.beltavia.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * 维修单画面的表单 (维修领料画面用子类 MS_SVBillOutMaterialForm)
 */
public class MS_SVBillActionForm extends MS_DetailTableForm {
	private static final long serialVersionUID = 1L;

	/** 回访设置的数据字典类别: 客户级别, f_value2 为回访间隔天数 */
	private static final int TYPE_HF_SET = 18;

	/** 画面类型: ms_svbill 维修单, ms_svbillom 维修领料 */
	private String formType = "ms_svbill";

	/** 新单据的单据类型, 由请求的 BILL_TYPE 设置 */
	private String billtype = "SV001";

	/** 流程节点, 接车只能在 0 或 1 */
	private String flownode = "0";

	/** 打开本画面的会话, 用于编辑锁定 */
	private String sessionid;

	/** 前台画面 */
	private boolean client;

	/** 请求中: 页面已确认 (展开项目); 建新单时带入的车辆; 由报价单建单 */
	private boolean confirmed;

	/**
	 * Set back to 0 by reset on every request, so 0 means the request carried no vehicle.
	 */
	private long vehicle_id;

	/**
	 * Cleared in reset, so it is true only for the request that sets it.
	 */
	private boolean fromBj;

	/** 分拆保险差异单, 索赔差异单 */
	public boolean differ_bx;

	/**
	 * Both split flags are public and are cleared by initForm whenever another bill is loaded.
	 */
	public boolean differ_sb;

	/** 完工时自动安排回访 */
	public boolean isautohf = true;

	/** 完工通知短信, 短信回访和回访短信的发送时间 */
	private boolean sendFinishMsg = SysSet.svms1;

	private boolean issendmessage;

	private String hf_send_time;

	/** 会员卡消费时输入的密码 */
	private String associatorl_password = "";

	/** 整单的项目折扣和税率, 材料折扣和税率 */
	private Double item_agio;

	private Double item_tax_rate;

	private Double material_agio;

	private Double material_tax_rate;

	/** 超出折扣权限时待确认的折扣: 1 项目 2 商品, 行, 折扣 */
	private int agiotype;

	/**
	 * Row index of the detail line whose discount awaits confirmation; agiotype tells which list
	 * it belongs to.
	 */
	private int agiorow;

	private double cagio;

	/** 当前商品的库存数量 */
	private Double inv_qty = new Double(0);

	/** 新上料的结算方式 */
	private Integer jsType = new Integer(0);

	/** 反审核前单据是否待存档 */
	private boolean BACK_NEED_SAVE;

	/** 回访项目 (VehicleHFObject) */
	private List hfitemList;

	/** 单据的客户 (含潜客资料) */
	private MS_Customer custAndCxp;

	/** 已载入工时价等定义的客户 */
	private Long initcust_id;

	/** 新单据可选的车辆 */
	private List vehicleSbList;

	/** 审核记录 */
	private MetaConfirmObject metaconfirmObject = new MetaConfirmObject();

	/** 利润分析: 利润, 利润率, 工时收入和成本, 材料收入和成本, 管理费, 其它成本和收入, 折让, 折让参考, 总成本, 总收入 */
	private Double ocprofit = new Double(0);

	private Double ocprofitRate = new Double(0);

	private Double ocworktimeFee = new Double(0);

	private Double ocworktimeCost = new Double(0);

	private Double ocmaterialFee = new Double(0);

	private Double ocmaterialCost = new Double(0);

	private Double ocmgntFee = new Double(0);

	private Double ocotherCost = new Double(0);

	private Double ocotherFee = new Double(0);

	private Double ocagio = new Double(0);

	private Double ocagioRef = new Double(0);

	private Double ocost = new Double(0);

	private Double oamt = new Double(0);

	/**
	 * 新维修单: 本画面的单据类型, 今天开单和进厂, 车辆编号为外部客户用的编号, 材料出库仓库为当前用户的仓库
	 */
	public MetaObject createMetaObject() {
		MS_SVBill bill = new MS_SVBill();
		bill.setBilltype(billtype);
		bill.setValidateKey(billtype);
		// The bill date holds the date only, while the entry date also carries the time of day.
		bill.setBill_date(DateUtil.getTodayFormat());
		bill.setIn_date(DateUtil.getTodayTimeFormat());
		// The new bill gets a vehicle object that holds only the code from SysSet.sv005 and no id.
		MS_Vehicle vehicle = new MS_Vehicle();
		vehicle.setCode(SysSet.sv005);
		bill.setVehicle(vehicle);
		// Every new bill gets an out-material bill. Its warehouse is set only when the user has
		// non-empty warehouse info, and it is taken as whatever colon() returns, cast to
		// MS_Warehouse.
		MS_INVSCBill outbill = new MS_INVSCBill();
		if (getCurruser() != null && getCurruser().getWhinfo() != null && !getCurruser().getWhinfo().isEmpty())
			outbill.setWh_id((MS_Warehouse) getCurruser().getWhinfo().colon());
		bill.setOut_materialbill(outbill);
		return bill;
	}

	/** 换单据时清掉上一张单据的客户, 回访项目, 分拆标志和审核记录 */
	public void initForm() {
		// custAndCxp and initcust_id are caches keyed by customer id. Clearing them after
		// super.initForm makes getCustAndCxp and initCust reload for the new bill instead of
		// reusing the previous customer.
		super.initForm();
		custAndCxp = null;
		initcust_id = null;
		// A null list makes the next getHfitemList call rebuild the items from the follow-up
		// settings.
		hfitemList = null;
		differ_bx = false;
		differ_sb = false;
		// The MetaConfirmObject instance is kept and only its list is dropped, so code holding the
		// instance stays valid.
		metaconfirmObject.setConfirmlist(null);
	}

	/** 只对本次请求有效的值 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Struts calls reset before copying request parameters, so these three fields are false or
		// 0 unless the current request supplies them.
		super.reset(mapping, request);
		confirmed = false;
		vehicle_id = 0;
		fromBj = false;
	}

	/**
	 * 明细 ni 的当前行和单据合计送回页面 (ni 为 1, 2 时还有出库单或入库单的合计); ni 为 -1 时只送单据合计
	 */
	public void addUpdateField(int ni) {
		// Forms that hold any other object type send nothing back.
		if (!(getMetaObject() instanceof MS_SVBill))
			return;
		MS_SVBill bill = (MS_SVBill) getMetaObject();
		// With ni of -1 there is no list, and invbill below is null too, so only the bill totals
		// are sent.
		List list = ni < 0 ? null : bill.getDetailList(ni);
		// The page's current row must be 0 or more for a row to be sent. addUpdateAllRows sets it
		// to -1 so that rows already sent are not sent twice.
		int row = getCurrentRealrow();
		if (list != null && getCurrentrow() >= 0 && row < list.size())
			addUpdateRow(ni, row, list.get(row));
		// ni 1 selects the out-material bill, ni 2 the bad-parts in bill, and any other value
		// selects neither.
		MS_INVBill invbill = ni == 1 ? bill.getOut_materialbill() : ni == 2 ? bill.getBadinbill() : null;
		if (invbill != null) {
			invbill.recaculateTTL(); // 出库单或入库单的合计按明细
			// For example, ni 2 gives the path metaObject.badinbill.ttl_amt.
			String prefix = "metaObject." + (ni == 1 ? "out_materialbill" : "badinbill") + ".";
			addUpdateList(prefix + "ttl_amt", str(invbill.getTtl_amt()));
			addUpdateList(prefix + "ttl_amt_ntax", str(invbill.getTtl_amt_ntax()));
			addUpdateList(prefix + "ttl_qty", str(invbill.getTtl_qty()));
		}
		// The bill totals are sent for every ni, including -1; a null total goes to the page as an
		// empty string.
		addUpdateList("metaObject.gs_amt", str(bill.getGs_amt()));
		addUpdateList("metaObject.cl_amt", str(bill.getCl_amt()));
		addUpdateList("metaObject.orther_cost", str(bill.getOrther_cost()));
		addUpdateList("metaObject.ttl_amt", str(bill.getTtl_amt()));
		addUpdateList("metaObject.tax_amt", str(bill.getTax_amt()));
		addUpdateList("metaObject.cust_amt", str(bill.getCust_amt()));
		addUpdateList("metaObject.bx_gs_amt", str(bill.getBx_gs_amt()));
		addUpdateList("metaObject.bx_cl_amt", str(bill.getBx_cl_amt()));
		addUpdateList("metaObject.bx_amt", str(bill.getBx_amt()));
		addUpdateList("metaObject.sb_amt", str(bill.getSb_amt()));
		addUpdateList("metaObject.card_amt", str(bill.getCard_amt()));
		addUpdateList("metaObject.agio_amt", str(bill.getAgio_amt()));
		addUpdateList("metaObject.ar_amt", str(bill.getAr_amt()));
		addUpdateList("metaObject.ttl_ar_amt", str(bill.getTtl_ar_amt()));
	}

	/** 明细 ni 的各行 (空行除外), 出库单或入库单的合计和单据合计送回页面: 整单改折扣、税率或含税标志之后 */
	public void addUpdateAllRows(int ni) {
		// Requires the form to hold an MS_SVBill whose list for ni is not null.
		List list = ((MS_SVBill) getMetaObject()).getDetailList(ni);
		for (int r = 0; r < list.size(); r++) {
			// Blank rows are skipped, but r stays the list position, so page indexes still match
			// list indexes.
			if (!((MetaObject) list.get(r)).isEmpty())
				addUpdateRow(ni, r, list.get(r));
		}
		// A current row of -1 makes addUpdateField skip its single-row update and send only the
		// totals.
		setCurrentrow(-1);
		addUpdateField(ni);
	}

	/** 明细 ni 第 row 行的数量、价格、金额和账类送回页面 */
	private void addUpdateRow(int ni, int row, Object one) {
		// The row's class chooses the page paths: item rows use svitemdetaillist, inventory rows
		// use the out-material or bad-parts bill list, and cost rows use svcostdetaillist. Any
		// other class sends nothing.
		if (one instanceof MS_SVItemDetail) {
			MS_SVItemDetail d = (MS_SVItemDetail) one;
			// For example, row 3 sends metaObject.svitemdetaillist[3].amount and the other fields
			// under the same prefix.
			String prefix = "metaObject.svitemdetaillist[" + row + "].";
			addUpdateList(prefix + "std_man_hour", str(d.getStd_man_hour()));
			addUpdateList(prefix + "o_price", str(d.getO_price()));
			addUpdateList(prefix + "o_amount", str(d.getO_amount()));
			addUpdateList(prefix + "agio", str(d.getAgio()));
			addUpdateList(prefix + "tax_rate", str(d.getTax_rate()));
			addUpdateList(prefix + "tax_amt", str(d.getTax_amt()));
			addUpdateList(prefix + "amount", str(d.getAmount()));
			addUpdateList(prefix + "jt_man_hour", str(d.getJt_man_hour()));
			addUpdateList(prefix + "jt_amt", str(d.getJt_amt()));
			// The account-type description is sent only when the row has an account type.
			if (d.getAcct_type_id() != null)
				addUpdateList(prefix + "acct_type_id.description", str(d.getAcct_type_id().getDescription()));
		} else if (one instanceof MS_INVBillDetail) {
			MS_INVBillDetail d = (MS_INVBillDetail) one;
			// Here any ni other than 1 maps to badinbill.
			String prefix = "metaObject." + (ni == 1 ? "out_materialbill" : "badinbill") + ".billdetaillist[" + row + "].";
			addUpdateList(prefix + "qty", str(d.getQty()));
			addUpdateList(prefix + "js_qty", str(d.getJs_qty()));
			addUpdateList(prefix + "o_price", str(d.getO_price()));
			addUpdateList(prefix + "price", str(d.getPrice()));
			addUpdateList(prefix + "o_amount", str(d.getO_amount()));
			addUpdateList(prefix + "agio", str(d.getAgio()));
			addUpdateList(prefix + "tax_rate", str(d.getTax_rate()));
			addUpdateList(prefix + "tax_amt", str(d.getTax_amt()));
			addUpdateList(prefix + "amount", str(d.getAmount()));
			if (d.getAcct_type_id() != null)
				addUpdateList(prefix + "acct_type_id.description", str(d.getAcct_type_id().getDescription()));
		} else if (one instanceof MS_SVCostDetail) {
			MS_SVCostDetail d = (MS_SVCostDetail) one;
			String prefix = "metaObject.svcostdetaillist[" + row + "].";
			addUpdateList(prefix + "amt", str(d.getAmt()));
			addUpdateList(prefix + "tax_rate", str(d.getTax_rate()));
			addUpdateList(prefix + "tax_amt", str(d.getTax_amt()));
			if (d.getAcct_type_id() != null)
				addUpdateList(prefix + "acct_type_id.description", str(d.getAcct_type_id().getDescription()));
		}
	}

	private static String str(Object value) {
		// A null value becomes an empty string so that the page field is cleared rather than
		// showing the text null.
		return value == null ? "" : value.toString();
	}

	/**
	 * 重新载入单据客户的工时价类型, 工时价和项目折扣; reload 为 false 时同一客户只载入一次. 没有客户或没有设定的按 0
	 */
	public void initCust(boolean reload) {
		if (!(getMetaObject() instanceof MS_SVBill))
			return;
		MS_SVBill bill = (MS_SVBill) getMetaObject();
		MS_CustomerBase cust = bill.getCust();
		// A bill without a customer gets one built with Integer 0, initialized and attached. This
		// way the code below and later callers never see a null customer.
		if (cust == null) {
			cust = new MS_CustomerBase(new Integer(0));
			cust.initMaster();
			bill.setCust(cust);
		}
		// Nothing is loaded for an empty customer. Otherwise the customer is loaded on reload,
		// when no price has been loaded yet, or when the id differs from the cached one; for
		// example, a cached 12 and a bill customer of 15 reload even when reload is false.
		if (!cust.isEmpty() && (reload || cust.getGs_price() == null || !cust.getId().equals(initcust_id))) {
			// Only the three pricing fields are copied from a fresh load onto the bill's customer
			// object. Its other fields stay as they were.
			MS_CustomerBase one = (MS_CustomerBase) new BaseCommand().load(new MS_CustomerBase(cust.getId()));
			if (one != null) {
				cust.setGs_price_type(one.getGs_price_type());
				cust.setGs_price(one.getGs_price());
				cust.setService_agio(one.getService_agio());
			}
			// The id is recorded even when the load returned null. The zero defaults below then
			// fill gs_price, so the same missing customer is not queried again unless reload is
			// true.
			initcust_id = cust.getId();
		}
		// Any field still null, including on an empty customer, falls back to 0, so pricing code
		// can unbox without null checks.
		if (cust.getGs_price_type() == null)
			cust.setGs_price_type(new Integer(0));
		if (cust.getGs_price() == null)
			cust.setGs_price(new Double(0));
		if (cust.getService_agio() == null)
			cust.setService_agio(new Double(0));
	}

	/**
	 * 回访项目: 每个回访间隔天数为正的回访设置 (客户级别) 一项, 已勾选, 回访日期为今天加间隔, 负责人为维修接待 (没有则为当前用户)
	 */
	public void initHf() {
		List list = new ArrayList();
		// Defaults to the current user; a non-empty desk clerk on the bill takes its place.
		MS_Staff_Base staff = getCurruser();
		if (getMetaObject() instanceof MS_SVBill) {
			MS_Staff_Base clerk = ((MS_SVBill) getMetaObject()).getDesk_clerk();
			if (clerk != null && !clerk.isEmpty())
				staff = clerk;
		}
		// The items follow dictionary code order; a null result leaves the list empty.
		List sets = new BaseCommand().getDAO().queryByParams("from MS_DataSet vo where vo.type = ?1 order by vo.code",
				new Integer(TYPE_HF_SET));
		for (int i = 0; sets != null && i < sets.size(); i++) {
			MS_DataSet set = (MS_DataSet) sets.get(i);
			// Settings with a missing, zero or negative interval produce no item.
			if (set.getF_value2() == null || set.getF_value2().intValue() <= 0)
				continue;
			VehicleHFObject one = new VehicleHFObject();
			one.setStatus(Boolean.TRUE);
			// For example, an interval of 30 sets the date to today plus 30 days.
			one.setStrdate(DateUtil.date_plus_day(DateUtil.getToday(), set.getF_value2().intValue()));
			one.setStaff(staff);
			VehicleHFObject.TrackTimeSet tts = new VehicleHFObject.TrackTimeSet();
			// The template stores the setting's id, which ties the item to the setting that made
			// it.
			tts.setTemplate(set.getId());
			one.setTts(tts);
			list.add(one);
		}
		hfitemList = list;
	}

	/** 回访项目, 没有时按回访设置产生 */
	public List getHfitemList() {
		// The list is built on first read and again after initForm clears it.
		if (hfitemList == null)
			initHf();
		return hfitemList;
	}

	public void setHfitemList(List hfitemList) {
		this.hfitemList = hfitemList;
	}

	/** 单据客户的完整档案 (含潜客资料); 单据换了客户时重新载入, 没有客户时为空档案 */
	public MS_Customer getCustAndCxp() {
		Long custid = null;
		if (getMetaObject() instanceof MS_SVBill) {
			MS_CustomerBase cust = ((MS_SVBill) getMetaObject()).getCust();
			if (cust != null && !cust.isEmpty())
				custid = cust.getId();
		}
		// The cache is reloaded when it is empty, when the bill has no customer but the cache
		// holds one with an id, or when the ids differ. A cached 12 against a bill customer of 15
		// reloads; no customer against a cached null id keeps the cache.
		if (custAndCxp == null || (custid == null ? custAndCxp.getId() != null : !custid.equals(custAndCxp.getId()))) {
			MS_Customer one = null;
			if (custid != null) {
				one = new MS_Customer();
				one.setId(custid);
				// When the load returns null, an empty MS_Customer is used instead.
				one = (MS_Customer) new BaseCommand().load(one);
			}
			if (one == null)
				one = new MS_Customer();
			// initMaster runs on both loaded and empty customers before they are cached.
			one.initMaster();
			custAndCxp = one;
		}
		return custAndCxp;
	}

	public void setCustAndCxp(MS_Customer custAndCxp) {
		this.custAndCxp = custAndCxp;
	}

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public String getBilltype() {
		return billtype;
	}

	public void setBilltype(String billtype) {
		this.billtype = billtype;
	}

	public String getFlownode() {
		return flownode;
	}

	public void setFlownode(String flownode) {
		this.flownode = flownode;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public boolean isClient() {
		return client;
	}

	public void setClient(boolean client) {
		this.client = client;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public long getVehicle_id() {
		return vehicle_id;
	}

	public void setVehicle_id(long vehicle_id) {
		this.vehicle_id = vehicle_id;
	}

	public boolean isFromBj() {
		return fromBj;
	}

	public void setFromBj(boolean fromBj) {
		this.fromBj = fromBj;
	}

	public boolean isSendFinishMsg() {
		return sendFinishMsg;
	}

	public void setSendFinishMsg(boolean sendFinishMsg) {
		this.sendFinishMsg = sendFinishMsg;
	}

	public boolean isIssendmessage() {
		return issendmessage;
	}

	public void setIssendmessage(boolean issendmessage) {
		this.issendmessage = issendmessage;
	}

	public String getHf_send_time() {
		return hf_send_time;
	}

	public void setHf_send_time(String hf_send_time) {
		this.hf_send_time = hf_send_time;
	}

	public String getAssociatorl_password() {
		return associatorl_password;
	}

	public void setAssociatorl_password(String associatorl_password) {
		this.associatorl_password = associatorl_password;
	}

	public Double getItem_agio() {
		return item_agio;
	}

	public void setItem_agio(Double item_agio) {
		this.item_agio = item_agio;
	}

	public Double getItem_tax_rate() {
		return item_tax_rate;
	}

	public void setItem_tax_rate(Double item_tax_rate) {
		this.item_tax_rate = item_tax_rate;
	}

	public Double getMaterial_agio() {
		return material_agio;
	}

	public void setMaterial_agio(Double material_agio) {
		this.material_agio = material_agio;
	}

	public Double getMaterial_tax_rate() {
		return material_tax_rate;
	}

	public void setMaterial_tax_rate(Double material_tax_rate) {
		this.material_tax_rate = material_tax_rate;
	}

	public int getAgiotype() {
		return agiotype;
	}

	public void setAgiotype(int agiotype) {
		this.agiotype = agiotype;
	}

	public int getAgiorow() {
		return agiorow;
	}

	public void setAgiorow(int agiorow) {
		this.agiorow = agiorow;
	}

	public double getCagio() {
		return cagio;
	}

	public void setCagio(double cagio) {
		this.cagio = cagio;
	}

	public Double getInv_qty() {
		return inv_qty;
	}

	public void setInv_qty(Double inv_qty) {
		this.inv_qty = inv_qty;
	}

	public Integer getJsType() {
		return jsType;
	}

	public void setJsType(Integer jsType) {
		this.jsType = jsType;
	}

	public boolean isBACK_NEED_SAVE() {
		return BACK_NEED_SAVE;
	}

	public void setBACK_NEED_SAVE(boolean BACK_NEED_SAVE) {
		this.BACK_NEED_SAVE = BACK_NEED_SAVE;
	}

	public List getVehicleSbList() {
		return vehicleSbList;
	}

	public void setVehicleSbList(List vehicleSbList) {
		this.vehicleSbList = vehicleSbList;
	}

	/**
	 * There is no setter: the instance lives as long as the form and only its list changes.
	 */
	public MetaConfirmObject getMetaconfirmObject() {
		return metaconfirmObject;
	}

	public Double getOcprofit() {
		return ocprofit;
	}

	public void setOcprofit(Double ocprofit) {
		this.ocprofit = ocprofit;
	}

	public Double getOcprofitRate() {
		return ocprofitRate;
	}

	public void setOcprofitRate(Double ocprofitRate) {
		this.ocprofitRate = ocprofitRate;
	}

	public Double getOcworktimeFee() {
		return ocworktimeFee;
	}

	public void setOcworktimeFee(Double ocworktimeFee) {
		this.ocworktimeFee = ocworktimeFee;
	}

	public Double getOcworktimeCost() {
		return ocworktimeCost;
	}

	public void setOcworktimeCost(Double ocworktimeCost) {
		this.ocworktimeCost = ocworktimeCost;
	}

	public Double getOcmaterialFee() {
		return ocmaterialFee;
	}

	public void setOcmaterialFee(Double ocmaterialFee) {
		this.ocmaterialFee = ocmaterialFee;
	}

	public Double getOcmaterialCost() {
		return ocmaterialCost;
	}

	public void setOcmaterialCost(Double ocmaterialCost) {
		this.ocmaterialCost = ocmaterialCost;
	}

	public Double getOcmgntFee() {
		return ocmgntFee;
	}

	public void setOcmgntFee(Double ocmgntFee) {
		this.ocmgntFee = ocmgntFee;
	}

	public Double getOcotherCost() {
		return ocotherCost;
	}

	public void setOcotherCost(Double ocotherCost) {
		this.ocotherCost = ocotherCost;
	}

	public Double getOcotherFee() {
		return ocotherFee;
	}

	public void setOcotherFee(Double ocotherFee) {
		this.ocotherFee = ocotherFee;
	}

	public Double getOcagio() {
		return ocagio;
	}

	public void setOcagio(Double ocagio) {
		this.ocagio = ocagio;
	}

	public Double getOcagioRef() {
		return ocagioRef;
	}

	public void setOcagioRef(Double ocagioRef) {
		this.ocagioRef = ocagioRef;
	}

	public Double getOcost() {
		return ocost;
	}

	public void setOcost(Double ocost) {
		this.ocost = ocost;
	}

	public Double getOamt() {
		return oamt;
	}

	public void setOamt(Double oamt) {
		this.oamt = oamt;
	}

	/**
	 * 单据的审核记录, 清空后页面重新读取
	 */
	public static class MetaConfirmObject implements Serializable {
		private static final long serialVersionUID = 1L;

		private List confirmlist;

		public List getConfirmlist() {
			return confirmlist;
		}

		public void setConfirmlist(List confirmlist) {
			this.confirmlist = confirmlist;
		}
	}
}
