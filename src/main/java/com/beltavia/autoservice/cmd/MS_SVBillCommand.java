/*
 * Data access for service orders, built on BaseCommand's DAO and its current metaobject. Price,
 * card, package and stock lookups feed the order screen, while edit_flag and the last_update_date
 * counter guard concurrent editing. insertObject and updateObject first run beforeSave, which
 * saves a changed vehicle, owner, customer and item attributes, raises the counter and clears the
 * lock; if the save fails, the counter and the lock flag are put back. doConfirm and doUnConfirm
 * move bill_status one step and save through updateObject. Only after that save succeeds does
 * saveStatus charge or refund the member card and its item usage, and only when the step crosses
 * into or out of payment (5).
 */
package com.beltavia.autoservice.cmd;

import com.beltavia.associatorl.objects.po.MS_AssociatorlBase;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBJMaster;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVCostDetail;
import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.autoservice.objects.po.MS_ServiceItemBase;
import com.beltavia.autoservice.objects.po.MS_Vehicle;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.cmd.BaseCommand;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.fullvehicle.objects.po.MS_VSCBill;
import com.beltavia.fullvehicle.objects.po.MS_VSCBillMRDetail;
import com.beltavia.inv.objects.po.MS_INVBill;
import com.beltavia.inv.objects.po.MS_INVBillDetail;
import com.beltavia.inv.objects.po.MS_V_INVDetail;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_ItemPeculiarity;
import com.beltavia.sm.objects.po.MS_Product;
import com.beltavia.sm.objects.po.MS_Staff_Base;
import com.beltavia.sm.objects.po.MS_Warehouse;
import com.beltavia.util.DateUtil;
import com.beltavia.util.SVUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 维修单的存取: 按客户、车辆类别、会员卡和定保套餐取价, 库存, 编辑锁和修改次数, 审核步骤, 毛利分析, 差异单编号.
 * 单据状态: -1 作废, 0 草稿, 1 接车, 2 派工, 3 完工, 4 结算, 5 收款, 6 结案; 每次审核进一步, 反审核退一步.
 */
public class MS_SVBillCommand extends BaseCommand {

	/** 会员卡项目和定保套餐行还有剩余次数 */
	private static final String REMAIN = " and coalesce(vo.qty, 0) > coalesce(vo.used_qty, 0)";

	/** 审核和反审核存档前, 检查别人是否改过或正在编辑这张单据 */
	private boolean m_u_mc;

	/**
	 * Defaults to false, so confirm and unconfirm skip checkModify unless this is set before they
	 * run.
	 */
	public void setM_u_mc(boolean m_u_mc) {
		this.m_u_mc = m_u_mc;
	}

	// ---------------------------------------------------------------- 价格

	/**
	 * 项目的 [工时, 金额]: general 时按客户的工时价格类型取标准 (保险, 索赔) 工时和金额;
	 * 否则取 loadVehicleFeeSet 载入的车辆类别价, 没有载入的同 general
	 */
	public Double[] getSvPrice(MS_ServiceItemBase item, MS_CustomerBase cust, boolean general) {
		// A null customer passes a null price type, which leaves the choice of standard hour and
		// amount to SVUtil.
		Integer type = cust == null ? null : cust.getGs_price_type();
		Double hour = SVUtil.getSVItemHour(item, type);
		Double amt = SVUtil.getSVItemAmt(item, type);
		// The fee fields come only from loadVehicleFeeSet, and each one overrides separately: if
		// std_amt was missing, fee_amt is null and the standard amount stays while the hour is
		// replaced.
		if (!general) {
			if (item.getFee_man_hour() != null)
				hour = item.getFee_man_hour();
			if (item.getFee_amt() != null)
				amt = item.getFee_amt();
		}
		return new Double[] { hour, amt };
	}

	/**
	 * 车辆类别 (124) 的费率 f_value1 (%, 如 120) 乘项目的标准工时和金额, 放进 fee_man_hour 和 fee_amt; 类别没有费率时清空
	 */
	public void loadVehicleFeeSet(MS_ServiceItemBase item, Long category_id) {
		// A null category skips the query. The rate is a percentage: 120 turns 2.5 standard hours
		// into 3.0 and an amount of 200.00 into 240.00, each rounded to two places.
		Double rate = category_id == null ? null
				: (Double) getDAO().selectFirstByParams("select vo.f_value1 from MS_DataSet vo where vo.id = ?1", category_id);
		// A missing, zero or negative rate clears both fee fields, so getSvPrice falls back to the
		// standard prices.
		boolean has = num(rate) > 0;
		item.setFee_man_hour(has && item.getStd_man_hour() != null ? new Double(round(item.getStd_man_hour() * rate / 100)) : null);
		item.setFee_amt(has && item.getStd_amt() != null ? new Double(round(item.getStd_amt() * rate / 100)) : null);
	}

	/**
	 * 商品卖给客户的单价: 客户的商品价格 (MS_SupplierItemPrice), 否则库存售价 sc_price, 否则商品的市场指导价, 否则成本价 cost
	 */
	public Double getSCPrice(MS_Product product, MS_CustomerBase cust, Double cost, Double sc_price) {
		// The customer price counts only when both objects are non-empty and the stored price is
		// positive; a null or zero price falls through to sc_price.
		if (product != null && !product.isEmpty() && cust != null && !cust.isEmpty()) {
			Double p = (Double) getDAO().selectFirstByParams("select vo.price from MS_SupplierItemPrice vo where vo.id = ?1 and vo.item.id = ?2",
					cust.getId(), product.getId());
			if (num(p) > 0)
				return p;
		}
		if (num(sc_price) > 0)
			return sc_price;
		if (product != null && num(product.getRetail_price()) > 0)
			return product.getRetail_price();
		// If no positive price is found, the cost is returned, and a null cost becomes 0.
		return new Double(num(cost));
	}

	/** 材料的折扣 (%): 会员卡有材料折扣时用卡的, 否则用客户的销售折扣; 都没有为 0 */
	public Double loadAssociatorlProductAgio(MS_Product product, MS_CustomerBase cust, MS_AssociatorlBase card) {
		// A card discount of null or 0 does not block the customer's discount: card 0 with
		// customer 90 gives 90.
		if (card != null && !card.isEmpty() && num(card.getItem_agio()) > 0)
			return card.getItem_agio();
		if (cust != null && !cust.isEmpty()) {
			Double agio = (Double) getDAO().selectFirstByParams("select vo.sale_agio from MS_Customer vo where vo.id = ?1", cust.getId());
			if (num(agio) > 0)
				return agio;
		}
		return new Double(0);
	}

	// ---------------------------------------------------------------- 会员卡和定保套餐

	/** 车辆的会员卡, 没有则用车主的; 都没有为 null */
	public MS_AssociatorlBase loadAssociatorl(Long vehicle_id) {
		// A card bound directly to the vehicle wins, and among several such cards the lowest id is
		// taken.
		MS_AssociatorlBase card = (MS_AssociatorlBase) getDAO().selectFirstByParams(
				"select vo from MS_AssociatorlBase vo where vo.vehicleid = ?1 order by vo.id", vehicle_id);
		// Falls back to a card whose customer field equals the vehicle owner's id; a card with a
		// null customer is not matched here.
		if (card == null)
			card = (MS_AssociatorlBase) getDAO().selectFirstByParams(
					"select vo from MS_AssociatorlBase vo, MS_Vehicle v where v.id = ?1 and vo.customer = v.owner.id order by vo.id", vehicle_id);
		return card;
	}

	/**
	 * 会员卡的项目: [是否卡内项目, 卡的工时折扣, 卡内单价, 卡内行号 (card_seq)]. 卡内有剩余次数的是卡内项目;
	 * 否则卡有工时折扣时只给折扣; 都不是为 null
	 */
	public Object[] loadAssociatorlSVItemByID(Long item_id, Long card_id) {
		return loadCardItem("serviceitem", item_id, card_id, "sv_agio");
	}

	/** 会员卡的材料, 同 loadAssociatorlSVItemByID, 折扣为卡的材料折扣 */
	public Object[] loadAssociatorlProductByID(Long product_id, Long card_id) {
		return loadCardItem("product", product_id, card_id, "item_agio");
	}

	/**
	 * Both ids are required. field and agio_field are fixed names from the two public callers and
	 * are spliced into the HQL, while the ids go in as parameters.
	 */
	private Object[] loadCardItem(String field, Long id, Long card_id, String agio_field) {
		if (id == null || card_id == null)
			return null;
		// REMAIN keeps only rows whose qty exceeds used_qty, and ordering by id picks the oldest
		// such row first.
		Object[] row = (Object[]) getDAO().selectFirstByParams("select vo.id, vo.price from MS_AssociatorlItem vo where vo.associatorl = ?1 and vo."
				+ field + " = ?2" + REMAIN + " order by vo.id", card_id, id);
		Double agio = (Double) getDAO().selectFirstByParams("select vo." + agio_field + " from MS_AssociatorlBase vo where vo.id = ?1", card_id);
		// An item row wins even when the card has no discount, in which case the discount slot is
		// 0.0. Price and seq are returned as row[1] and row[0], the reverse of the query's column
		// order.
		if (row != null)
			return new Object[] { Boolean.TRUE, new Double(num(agio)), row[1], row[0] };
		// Without a usable row, a positive discount alone is returned, with a null price and seq.
		if (num(agio) > 0)
			return new Object[] { Boolean.FALSE, agio, null, null };
		return null;
	}

	/** 会员卡内还有可用的项目或材料 */
	public boolean haveCardItem(Long card_id) {
		// A null card id gives false without running a query; any row with uses left gives true.
		return card_id != null
				&& getDAO().selectFirstByParams("select vo.id from MS_AssociatorlItem vo where vo.associatorl = ?1" + REMAIN, card_id) != null;
	}

	/** 车辆定保套餐中的项目: [套餐行号 (card_seq), 套餐单价]; 没有剩余次数或已过有效期为 null */
	public Object[] loadDqbySVItemByID(Long item_id, Long vehicle_id) {
		return loadDqby("serviceitem", item_id, vehicle_id);
	}

	/** 车辆定保套餐中的材料, 同 loadDqbySVItemByID */
	public Object[] loadDqbySVProdByID(Long product_id, Long vehicle_id) {
		return loadDqby("product", product_id, vehicle_id);
	}

	private Object[] loadDqby(String field, Long id, Long vehicle_id) {
		// Rows with no end_date never expire. Because of the >= comparison against
		// DateUtil.getTodayFormat(), a row ending today still counts.
		if (id == null || vehicle_id == null)
			return null;
		return (Object[]) getDAO().selectFirstByParams("select vo.id, vo.price from MS_VDQBYFvalue vo where vo.vehicle = ?1 and vo." + field
				+ " = ?2" + REMAIN + " and (vo.end_date is null or vo.end_date >= ?3) order by vo.id", vehicle_id, id, DateUtil.getTodayFormat());
	}

	// ---------------------------------------------------------------- 库存

	/** 商品在某仓库 (编号) 的库存数量; 没有仓库编号时为所有仓库的合计 */
	public Double getProductKCQty(MS_Product product, String wh_code) {
		// A product without an id counts as zero stock.
		if (product == null || product.getId() == null)
			return new Double(0);
		// A blank or whitespace-only code means all warehouses, and a given code is trimmed before
		// matching. A sum over no rows comes back null and becomes 0.
		Double qty = wh_code == null || wh_code.trim().length() == 0
				? (Double) getDAO().selectFirstByParams("select sum(vo.cqty) from MS_V_INVDetail vo where vo.product.id = ?1", product.getId())
				: (Double) getDAO().selectFirstByParams("select sum(vo.cqty) from MS_V_INVDetail vo where vo.product.id = ?1 and vo.wh.code = ?2",
						product.getId(), wh_code.trim());
		return new Double(num(qty));
	}

	/** 按编号取仓库, 没有为 null */
	public MetaObject loadWarehouse(MS_Warehouse wh) {
		return loadByCode(wh);
	}

	/**
	 * 按批次号找商品的库存 (单据有出库仓库时只找该仓库): [错误信息, 没有为 "", 库存行]. 没有这个批次或数量不足时给出错误信息
	 */
	public Object[] checkINVDetail(String batch_no, MS_Product product, MetaActionForm form) {
		String hql = "select vo from MS_V_INVDetail vo where vo.product.id = ?1 and vo.itemattribute.batch_no = ?2";
		// The warehouse of the bill's material issue document narrows the search, which needs
		// getOut_materialbill() to be non-null.
		MS_Warehouse wh = ((MS_SVBill) form.getMetaObject()).getOut_materialbill().getWh_id();
		// Rows are ordered by quantity, largest first, so only the batch's largest row decides
		// between the shortage message and success.
		List list = wh == null || wh.isEmpty()
				? getDAO().queryByParams(hql + " order by vo.cqty desc, vo.id", product.getId(), batch_no)
				: getDAO().queryByParams(hql + " and vo.wh.id = ?3 order by vo.cqty desc, vo.id", product.getId(), batch_no, wh.getId());
		if (list.isEmpty())
			return new Object[] { "商品" + product.getCode() + "没有批次" + batch_no + "的库存!", null };
		MS_V_INVDetail inv = (MS_V_INVDetail) list.get(0);
		inv.initMaster();
		// On a shortage the row is still returned beside the message, so the caller gets the row
		// in both cases.
		if (num(inv.getCqty()) <= 0)
			return new Object[] { "商品" + product.getCode() + "批次" + batch_no + "库存不足!", inv };
		return new Object[] { "", inv };
	}

	/** 这辆车以前的工单领过同一商品, 且还在保修期 (领料日起 bxq 天) 内时, 在页面提示 (hintMsg) */
	public void checkProductInBxq(MS_SVBillActionForm form, MS_Product product) {
		MS_SVBill bill = (MS_SVBill) form.getMetaObject();
		// Needs a non-empty product and vehicle. The current bill is excluded by its id, or by 0
		// while it is unsaved.
		if (product == null || product.isEmpty() || bill.getVehicle() == null || bill.getVehicle().isEmpty())
			return;
		List list = getDAO().queryByParams("select b.code, d.inout_date, d.bxq from MS_SVBill b join b.out_materialbill o join o.billdetaillist d"
				+ " where b.vehicle.id = ?1 and d.product.id = ?2 and b.id <> ?3 and d.bxq > 0 and b.bill_status >= 0 order by d.id desc",
				bill.getVehicle().getId(), product.getId(), bill.isEmpty() ? new Long(0) : bill.getId());
		// Rows come newest first. The first row with a readable date that is still under warranty
		// adds one hint and stops the loop, so at most one hint is added.
		for (int i = 0; i < list.size(); i++) {
			Object[] one = (Object[]) list.get(i);
			String date = DateUtil.getFormatDate((String) one[1]);
			if (date.length() == 0)
				continue;
			// The warranty end is the issue date plus bxq days, and today and that end are passed
			// to checkDateSequence in that order.
			if (DateUtil.checkDateSequence(DateUtil.getToday(), DateUtil.date_plus_day(date, ((Integer) one[2]).intValue()))) {
				form.addUpdateList("hintMsg", "该商品于" + date + "在工单" + one[0] + "领用, 还在" + one[2] + "天的保修期内!");
				return;
			}
		}
	}

	/** 工单的出库材料 (不含空行) */
	public List getInvBillDetail(MS_SVBillActionForm form) {
		// List 1 holds the material issue lines; outRows drops the empty ones.
		return outRows((MS_SVBill) form.getMetaObject());
	}

	// ---------------------------------------------------------------- 其它查询

	/** 客户的挂账余额 (未结清的欠款); 没有客户为 null */
	public Double getCustAcctAmt(MS_CustomerBase cust) {
		if (cust == null || cust.isEmpty())
			return null;
		// Reads acct_amt straight from the database by id, so edits to cust that have not been
		// saved are not reflected; a missing customer row gives null.
		return (Double) getDAO().selectFirstByParams("select vo.acct_amt from MS_Customer vo where vo.id = ?1", cust.getId());
	}

	/** 客户的销售欠款: 往来只记在客户的挂账余额上, 同 getCustAcctAmt */
	public Double getCustAcctAmt_INV002(MS_CustomerBase cust) {
		return getCustAcctAmt(cust);
	}

	/** 这辆车还没结案 (草稿到已收款) 的同类工单中最近的一张的编号; 没有为 null */
	public String loadPreUNClosedSVBill(Long vehicle_id, String billtype) {
		// Statuses 0 to 5 exclude both voided and closed orders, and the highest id is taken as
		// the most recent.
		String hql = "select vo.code from MS_SVBill vo where vo.vehicle.id = ?1 and vo.bill_status between 0 and 5";
		if (billtype == null)
			return (String) getDAO().selectFirstByParams(hql + " order by vo.id desc", vehicle_id);
		return (String) getDAO().selectFirstByParams(hql + " and vo.billtype = ?2 order by vo.id desc", vehicle_id, billtype);
	}

	/** 这辆车还没生成工单的同类预约报价单中最近的一张; 没有为 null */
	public MS_SVBJMaster loadSVBJBill(Long vehicle_id, String billtype) {
		// A bsv_id of null or 0 marks a quote that updateBJ_BILL_ID has not yet linked to an
		// order.
		String hql = "select vo from MS_SVBJMaster vo where vo.vehicle.id = ?1 and coalesce(vo.bsv_id, 0) = 0";
		MS_SVBJMaster bj = billtype == null ? (MS_SVBJMaster) getDAO().selectFirstByParams(hql + " order by vo.id desc", vehicle_id)
				: (MS_SVBJMaster) getDAO().selectFirstByParams(hql + " and vo.billtype = ?2 order by vo.id desc", vehicle_id, billtype);
		if (bj != null)
			bj.initMaster();
		return bj;
	}

	/** 今天接车 (有接车检查单) 而还没有未结案工单的车辆, 供新工单选车 */
	public List loadVehicleSbList(MS_SVBillActionForm form) {
		String today = DateUtil.getTodayFormat();
		// bill_date is matched by prefix against today in both dash and slash forms, so either
		// stored form of today's date matches. not exists then drops vehicles that still have an
		// open order.
		List list = getDAO().queryByParams("select distinct vo.vehicle from MS_SVJCMaster vo where (vo.bill_date like ?1 or vo.bill_date like ?2)"
				+ " and not exists (select b.id from MS_SVBill b where b.vehicle = vo.vehicle and b.bill_status between 0 and 5)",
				today + "%", today.replace('-', '/') + "%");
		for (int i = 0; i < list.size(); i++)
			((MetaObject) list.get(i)).initMaster();
		return list;
	}

	/**
	 * 车辆 (或它的车主) 或客户有客户通知单; 给了领料、派工或结算的提醒标志时, 只算要在那时提醒的
	 */
	public boolean haveCustNote(Long vehicle_id, Long cust_id, String cl_remind, String pg_remind, String js_remind) {
		// Each condition appends its value and then uses params.size() as its placeholder number;
		// the vehicle id is used twice as ?1.
		List params = new ArrayList();
		StringBuilder hql = new StringBuilder();
		if (vehicle_id != null && vehicle_id.longValue() > 0) {
			params.add(vehicle_id);
			hql.append("vo.vehicle = ?1 or vo.customer in (select v.owner.id from MS_Vehicle v where v.id = ?1)");
		}
		if (cust_id != null && cust_id.longValue() > 0) {
			params.add(cust_id);
			hql.append(hql.length() > 0 ? " or " : "").append("vo.customer = ?").append(params.size());
		}
		// With neither a vehicle nor a customer there is nothing to match, so no query is run.
		if (params.isEmpty())
			return false;
		// The vehicle and customer conditions are wrapped in parentheses so that the reminder
		// flags below apply with and to all of them.
		hql.insert(0, "select vo.id from MS_CustNote vo where (").append(")");
		String[] names = { "cl_remind", "pg_remind", "js_remind" };
		String[] values = { cl_remind, pg_remind, js_remind };
		for (int i = 0; i < names.length; i++) {
			// A null flag adds no filter. With only a vehicle id and js_remind, the query ends
			// with ") and vo.js_remind = ?2".
			if (values[i] != null) {
				params.add(values[i]);
				hql.append(" and vo.").append(names[i]).append(" = ?").append(params.size());
			}
		}
		return getDAO().selectFirstByParams(hql.toString(), params.toArray()) != null;
	}

	/** 项目明细已派工: 存档的这一行已指定主修人, 且工单已派工 (状态 2 及以后) */
	public boolean haveDWDetail(Long sv_item_seq) {
		// Status 2 or later means the order has been dispatched.
		return getDAO().selectFirstByParams("select d.id from MS_SVBill b join b.svitemdetaillist d"
				+ " where d.id = ?1 and d.main_maintenance is not null and b.bill_status >= 2", sv_item_seq) != null;
	}

	/** 整车库存卖出时的销售单; 没有为 null */
	public MS_VSCBill getVscByInvId(Long inv_id) {
		// If several sale bills share the stock id, the one with the lowest id is returned.
		return (MS_VSCBill) getDAO().selectFirstByParams("select vo from MS_VSCBill vo where vo.inv_id = ?1 order by vo.id", inv_id);
	}

	/** 账类等数据字典按类别和编号取 */
	public MS_DataSet loadAccpTypeByCodeType(MS_DataSet dataset) {
		return (MS_DataSet) loadByCode(dataset);
	}

	/** 按 id 取 */
	public MetaObject loadByPK(MetaObject obj) {
		return load(obj);
	}

	/** 新的数据字典项 (如画面上输入的商品特性), 没有编号时取新编号 */
	public void insertDataSetObject(MS_DataSet dataset) {
		// A separate BaseCommand is used so this command's own metaobject is left untouched.
		BaseCommand cmd = new BaseCommand();
		cmd.setMetaobject(dataset);
		cmd.insertObject();
	}

	// ---------------------------------------------------------------- 直接写库

	/** 完工后改主修人: 直接写进已存档的项目明细, 不动单据的修改次数; 没存档的行随单据存档 */
	public void changeMaintenance(MS_SVItemDetail detail, int row, Long sv_id) {
		// Unsaved rows, and rows of an unsaved bill, are skipped; the row argument is not used.
		if (detail.getId() == null || sv_id == null)
			return;
		// An empty staff object is written as null, which clears the main mechanic.
		MS_Staff_Base staff = detail.getMain_maintenance() == null || detail.getMain_maintenance().isEmpty() ? null : detail.getMain_maintenance();
		// A direct update rather than updateObject, so last_update_date and edit_flag stay as they
		// are.
		getDAO().executeHQL("update MS_SVItemDetail vo set vo.main_maintenance = ?1 where vo.id = ?2", staff, detail.getId());
	}

	/** 工单由报价单生成: 工单记下报价单, 报价单记下生成的工单 */
	public void updateBJ_BILL_ID(Long bj_id, MS_SVBill bill) {
		// Needs a saved bill. Both links are written directly, and then the in-memory bill is
		// updated to match.
		if (bill.getId() == null)
			return;
		getDAO().executeHQL("update MS_SVBill vo set vo.bj_bill_id = ?1 where vo.id = ?2", bj_id, bill.getId());
		getDAO().executeHQL("update MS_SVBJMaster vo set vo.bsv_id = ?1 where vo.id = ?2", bill.getId(), bj_id);
		bill.setBj_bill_id(bj_id);
	}

	/** 取消附属单据 (结算时财务生成的单据): 去掉工单上的关联 */
	public void deleteAttachBill(MS_SVBill bill) {
		// Throws when nothing is attached. Only the link on the order is cleared; the attached
		// document itself is not touched here.
		if (bill.getAttach_bill_id() == null)
			throw new GeneralFailureException("没有附属单据!");
		getDAO().executeHQL("update MS_SVBill vo set vo.attach_bill_id = null where vo.id = ?1", bill.getId());
		bill.setAttach_bill_id(null);
	}

	/** 差异单的编号: 原单编号加 -BX (保险) 或 -SB (索赔), 已用时再加序号 */
	public String getDifferBillCode(MS_SVBill bill, int differ_kind) {
		// differ_kind 1 gives -BX, and any other value gives -SB.
		String base = bill.getCode() + (differ_kind == 1 ? "-BX" : "-SB");
		String code = base;
		// Suffixes start at 2: if A100-BX is taken, A100-BX-2 is tried, then -3, until
		// existsObject finds no bill with that code.
		for (int n = 2; existsObject(bill, "code", code, "id") != null; n++)
			code = base + "-" + n;
		return code;
	}

	/** 购车赠送单: 按本单出库材料的成本 (数量 x 单位成本) 重算整车销售单赠送明细的成本 */
	public void recalcVscMrDetail(MS_SVBill bill) {
		// The bill's invid leads to the vehicle sale; with no sale or no detail list, nothing
		// changes.
		MS_VSCBill vsc = getVscByInvId(bill.getInvid());
		if (vsc == null || vsc.getBilldetaillist() == null)
			return;
		List out = outRows(bill);
		for (int i = 0; i < vsc.getBilldetaillist().size(); i++) {
			MS_VSCBillMRDetail mr = (MS_VSCBillMRDetail) vsc.getBilldetaillist().get(i);
			if (mr.isEmpty())
				continue;
			// A gift row's cost is summed over every issue line with the same product: 2 x 15.50
			// plus 1 x 16.00 gives 47.00.
			double cost = 0;
			for (int a = 0; a < out.size(); a++) {
				MS_INVBillDetail d = (MS_INVBillDetail) out.get(a);
				if (d.getProduct().getId().equals(mr.getProduct().getId()))
					cost += issuedQty(d) * unitCost(d);
			}
			// Written with a direct update, so the loaded sale object keeps its old cost_amt.
			getDAO().executeHQL("update MS_VSCBillMRDetail vo set vo.cost_amt = ?1 where vo.id = ?2", new Double(round(cost)), mr.getId());
		}
	}

	private static List outRows(MS_SVBill bill) {
		List rows = new ArrayList();
		// A null list gives an empty result, and empty placeholder rows are dropped.
		List list = bill.getDetailList(1);
		for (int i = 0; list != null && i < list.size(); i++) {
			if (!((MetaObject) list.get(i)).isEmpty())
				rows.add(list.get(i));
		}
		return rows;
	}

	// ---------------------------------------------------------------- 毛利分析

	/**
	 * 毛利分析 (不含税): 工时收入和成本 (计提 - 计提扣减), 材料收入和成本 (数量 x 单位成本), 管理费 gl_amt, 其它费用收入和托外成本,
	 * 折让 agio_amt, 明细折扣额 (参考); 收入 = 工时 + 材料 + 管理费 + 其它 - 折让, 毛利 = 收入 - 成本, 毛利率 (%) = 毛利 / 收入
	 */
	public void doProfitAnalysis(MS_SVBillActionForm form) {
		MS_SVBill bill = (MS_SVBill) form.getMetaObject();
		double worktimeFee = 0, worktimeCost = 0, materialFee = 0, materialCost = 0, otherFee = 0, otherCost = 0, agioRef = 0;
		List list = bill.getDetailList(0);
		for (int i = 0; list != null && i < list.size(); i++) {
			MS_SVItemDetail d = (MS_SVItemDetail) list.get(i);
			if (d.isEmpty())
				continue;
			worktimeFee += num(d.getAmount_ntax());
			// Labour cost per row is the accrual minus the accrual deduction.
			worktimeCost += num(d.getJt_amt()) - num(d.getJt_subtract_amt());
			// The reference discount is the original amount times the discount percent (100 at 10
			// adds 10). It is only reported and never subtracted from income.
			agioRef += num(d.getO_amount()) * num(d.getAgio()) / 100;
		}
		list = outRows(bill);
		for (int i = 0; i < list.size(); i++) {
			MS_INVBillDetail d = (MS_INVBillDetail) list.get(i);
			materialFee += num(d.getAmount_ntax());
			materialCost += issuedQty(d) * unitCost(d);
			agioRef += num(d.getO_amount()) * num(d.getAgio()) / 100;
		}
		list = bill.getDetailList(3);
		for (int i = 0; list != null && i < list.size(); i++) {
			MS_SVCostDetail d = (MS_SVCostDetail) list.get(i);
			if (d.isEmpty())
				continue;
			// Other-fee income is taken before tax by subtracting tax_amt, and the outsourced cost
			// is tw_amt.
			otherFee += num(d.getAmt()) - num(d.getTax_amt());
			otherCost += num(d.getTw_amt());
		}
		double agio = num(bill.getAgio_amt());
		// Example: labour 300, material 200, management 20, other 50 and a discount of 30 give
		// income 540. With a cost of 310, the profit is 230 and the rate is round(23000 / 540) =
		// 42.59.
		double amt = round(worktimeFee + materialFee + num(bill.getGl_amt()) + otherFee - agio);
		double cost = round(worktimeCost + materialCost + otherCost);
		form.setOcworktimeFee(new Double(round(worktimeFee)));
		form.setOcworktimeCost(new Double(round(worktimeCost)));
		form.setOcmaterialFee(new Double(round(materialFee)));
		form.setOcmaterialCost(new Double(round(materialCost)));
		// The management fee is shown unrounded, as stored on the bill.
		form.setOcmgntFee(new Double(num(bill.getGl_amt())));
		form.setOcotherFee(new Double(round(otherFee)));
		form.setOcotherCost(new Double(round(otherCost)));
		form.setOcagio(new Double(agio));
		form.setOcagioRef(new Double(round(agioRef)));
		form.setOamt(new Double(amt));
		form.setOcost(new Double(cost));
		form.setOcprofit(new Double(round(amt - cost)));
		// Zero income gives a rate of 0 instead of dividing by zero.
		form.setOcprofitRate(new Double(amt == 0 ? 0 : round((amt - cost) * 100 / amt)));
	}

	/** 出库数量: 领用数量, 没有时为结算数量 */
	private static double issuedQty(MS_INVBillDetail d) {
		// A null or zero issued quantity falls back to the settlement quantity.
		return num(d.getQty()) != 0 ? num(d.getQty()) : num(d.getJs_qty());
	}

	/** 材料的单位成本: 该仓库的库存成本, 否则特性的进价, 否则商品的最近进价 */
	private double unitCost(MS_INVBillDetail d) {
		// Only positive costs count, and the first by id is used: from the line's warehouse when
		// it has one, otherwise from any warehouse.
		String hql = "select vo.cunitcost from MS_V_INVDetail vo where vo.product.id = ?1 and vo.cunitcost > 0";
		Double cost = d.getWh() == null || d.getWh().isEmpty()
				? (Double) getDAO().selectFirstByParams(hql + " order by vo.id", d.getProduct().getId())
				: (Double) getDAO().selectFirstByParams(hql + " and vo.wh.id = ?2 order by vo.id", d.getProduct().getId(), d.getWh().getId());
		if (num(cost) > 0)
			return cost.doubleValue();
		if (d.getItemattribute() != null && num(d.getItemattribute().getPo_price()) > 0)
			return d.getItemattribute().getPo_price().doubleValue();
		// The last purchase price, or 0 when it is unset.
		return num(d.getProduct().getLast_purchase_price());
	}

	// ---------------------------------------------------------------- 编辑锁

	/**
	 * 可否编辑: 别的会话锁着 (EDIT_FLAG) 或别人存档过 (LAST_UPDATE_DATE 不同) 时返回提示; 否则锁给这个表单的会话, 返回 null
	 */
	public String checkCanEdit(MS_SVBill bill, MS_SVBillActionForm form) {
		// An unsaved bill needs no lock, and a bill missing from the database also returns null,
		// which allows editing.
		if (bill == null || bill.isEmpty())
			return null;
		Object[] db = loadUpdateInfo(bill);
		if (db == null)
			return null;
		String sid = form.getSessionid();
		// The other-session lock is checked before the counter, so a locked bill always gets the
		// lock prompt, even if it is also stale.
		if (db[1] != null && !db[1].equals(sid))
			return "单据正在被其他用户编辑,是否强制编辑?";
		// last_update_date works as a save counter: each save raises it, so a mismatch means the
		// screen copy is out of date.
		if (num((Long) db[0]) != num(bill.getLast_update_date()))
			return "单据已被其他用户修改,是否重新载入后编辑?";
		// The lock is taken with an update conditioned on a null edit_flag. If another session
		// locked the bill between the read and this update, no row changes and the lock prompt is
		// returned. When this session already holds the lock, the update is skipped.
		if (db[1] == null && getDAO().executeHQL("update MS_SVBill vo set vo.edit_flag = ?1 where vo.id = ?2 and vo.edit_flag is null", sid,
				bill.getId()) == 0)
			return "单据正在被其他用户编辑,是否强制编辑?";
		bill.setEdit_flag(sid);
		bill.setInedit(true);
		return null;
	}

	/** 强制编辑: 锁给这个表单的会话, 重新载入别人存的内容 */
	public MS_SVBill doLockBill(MS_SVBill bill, MS_SVBillActionForm form) {
		if (bill == null || bill.isEmpty())
			return bill;
		// Overwrites any existing lock, then reloads the bill so the caller edits the stored
		// version instead of its out-of-date copy.
		getDAO().executeHQL("update MS_SVBill vo set vo.edit_flag = ?1 where vo.id = ?2", form.getSessionid(), bill.getId());
		MS_SVBill one = (MS_SVBill) load(bill);
		if (one == null)
			throw new GeneralFailureException("单据已不存在!");
		one.setEdit_flag(form.getSessionid());
		one.setInedit(true);
		return one;
	}

	/** 取消编辑: 放开这个会话的锁 */
	public void doUnLockBill(MS_SVBill bill) {
		if (bill == null || bill.isEmpty() || bill.getEdit_flag() == null)
			return;
		// The lock is cleared only while it still equals this bill's edit_flag, so a lock another
		// session has taken over is not released.
		getDAO().executeHQL("update MS_SVBill vo set vo.edit_flag = null where vo.id = ?1 and vo.edit_flag = ?2", bill.getId(), bill.getEdit_flag());
		bill.setEdit_flag(null);
		bill.setInedit(false);
	}

	/** 数据库中的 [修改次数, 编辑中的会话]; 单据不存在为 null */
	private Object[] loadUpdateInfo(MS_SVBill bill) {
		return (Object[]) getDAO().selectFirstByParams("select vo.last_update_date, vo.edit_flag from MS_SVBill vo where vo.id = ?1", bill.getId());
	}

	/** 审核前: 别人存过或别的会话锁着时不可审核 */
	private void checkModify(MS_SVBill bill) {
		// Unlike checkCanEdit, this throws. A bill whose database edit_flag is null passes the
		// lock test.
		Object[] db = loadUpdateInfo(bill);
		if (db == null)
			throw new GeneralFailureException("单据已不存在!");
		if (num((Long) db[0]) != num(bill.getLast_update_date()))
			throw new GeneralFailureException("单据已被其他用户修改,请重新载入!");
		if (db[1] != null && !db[1].equals(bill.getEdit_flag()))
			throw new GeneralFailureException("单据正在被其他用户编辑!");
	}

	// ---------------------------------------------------------------- 存档

	/** 新增: 先存新的或改过的车辆、车主和客户, 改过的商品特性; 修改次数加 1; 存好后材料出库单和回收件入库单记下本单 id */
	public void insertObject() {
		// Objects other than a bill are saved by the base command unchanged.
		if (!(metaobject instanceof MS_SVBill)) {
			super.insertObject();
			return;
		}
		MS_SVBill bill = (MS_SVBill) metaobject;
		beforeSave(bill);
		// beforeSave has already raised the counter and cleared edit_flag. On failure,
		// resetUpdateDate and the saved flag restore the screen state, so a retry starts from the
		// same values.
		String flag = bill.getEdit_flag();
		try {
			super.insertObject();
		} catch (RuntimeException e) {
			bill.resetUpdateDate();
			bill.setEdit_flag(flag);
			throw e;
		}
		bill.setLast_update_date(bill.getLast_update_date()); // 已存进数据库, 之后的 resetUpdateDate 不再退回
		// After the insert the new bill id exists, so the issue and returned-parts documents are
		// linked back to it by direct update; a document without an id is skipped.
		MS_INVBill[] bills = { bill.getOut_materialbill(), bill.getBadinbill() };
		for (int i = 0; i < bills.length; i++) {
			if (bills[i] != null && bills[i].getId() != null) {
				getDAO().executeHQL("update MS_INVBill vo set vo.org_bill_id = ?1 where vo.id = ?2", bill.getId(), bills[i].getId());
				bills[i].setOrg_bill_id(bill.getId());
			}
		}
	}

	/** 修改: 先存新的或改过的车辆、车主和客户, 改过的商品特性; 修改次数加 1, 放开编辑锁 */
	public void updateObject() {
		if (!(metaobject instanceof MS_SVBill)) {
			super.updateObject();
			return;
		}
		MS_SVBill bill = (MS_SVBill) metaobject;
		beforeSave(bill);
		String flag = bill.getEdit_flag();
		try {
			super.updateObject();
		} catch (RuntimeException e) {
			bill.resetUpdateDate();
			bill.setEdit_flag(flag);
			throw e;
		}
		bill.setLast_update_date(bill.getLast_update_date()); // 已存进数据库, 之后的 resetUpdateDate 不再退回
	}

	private void beforeSave(MS_SVBill bill) {
		MS_Vehicle vehicle = bill.getVehicle();
		// 画面上改过 (needsave) 的车辆、车主和客户
		MetaObject[] linked = { vehicle, vehicle == null ? null : vehicle.getOwner(), bill.getCust() };
		for (int i = 0; i < linked.length; i++) {
			// Only objects flagged needsave are written, an empty one by insert and the others by
			// update. Clearing the flag stops a later save from writing them again.
			if (linked[i] == null || !linked[i].isNeedsave())
				continue;
			BaseCommand cmd = new BaseCommand();
			cmd.setMetaobject(linked[i]);
			if (linked[i].isEmpty())
				cmd.insertObject();
			else
				cmd.updateObject();
			linked[i].setNeedsave(false);
		}
		// Lists 1 and 2 hold inventory lines. An attribute with status 1 is replaced by a matching
		// or newly stored one before the bill itself is saved.
		for (int ni = 1; ni <= 2; ni++) {
			List list = bill.getDetailList(ni);
			for (int i = 0; list != null && i < list.size(); i++) {
				MS_INVBillDetail d = (MS_INVBillDetail) list.get(i);
				if (!d.isEmpty() && d.getItemattribute() != null && d.getItemattribute().getStatus() == 1)
					d.setItemattribute(saveItemAttribute(d.getItemattribute()));
			}
		}
		// 分拆差异单 (update_detail) 移走了明细: 原单和新单都按剩下的明细重算合计
		if ("update_detail".equals(bill.do_event))
			bill.recaculateByTaxChange(bill);
		// A null counter counts as 0, so the first save writes 1. Clearing edit_flag here is what
		// releases the edit lock on save.
		bill.setLast_update_date(new Long((long) num(bill.getLast_update_date()) + 1));
		bill.setEdit_flag(null);
	}

	/** 画面上改过的商品特性: 已有相同的特性用它, 否则新增一个 */
	private MS_ItemPeculiarity saveItemAttribute(MS_ItemPeculiarity attr) {
		// A null or empty dictionary entry becomes null, so it is matched with is null rather than
		// as a parameter.
		Object[] values = { key(attr.getItemattribute1()), key(attr.getItemattribute2()), key(attr.getItemattribute3()), key(attr.getItemattribute4()),
				attr.getBatch_no(), attr.getBad_date() };
		String[] names = { "itemattribute1.id", "itemattribute2.id", "itemattribute3.id", "itemattribute4.id", "batch_no", "bad_date" };
		StringBuilder hql = new StringBuilder("select vo from MS_ItemPeculiarity vo where 1 = 1");
		List params = new ArrayList();
		for (int i = 0; i < names.length; i++) {
			if (values[i] == null) {
				// For null values the .id suffix is removed, giving for example "vo.itemattribute1
				// is null".
				hql.append(" and vo.").append(names[i].replace(".id", "")).append(" is null");
			} else {
				params.add(values[i]);
				hql.append(" and vo.").append(names[i]).append(" = ?").append(params.size());
			}
		}
		// The lowest id among equal attributes is reused, so an identical combination is not
		// stored twice.
		MS_ItemPeculiarity one = (MS_ItemPeculiarity) getDAO().selectFirstByParams(hql.append(" order by vo.id").toString(), params.toArray());
		if (one == null) {
			// The object returned by colon() has its id cleared and is then inserted as a new
			// record.
			one = (MS_ItemPeculiarity) attr.colon();
			one.id = null;
			one.clearMaster();
			getDAO().insert(one);
		}
		// Status 0 marks the attribute as stored, so beforeSave skips it on later saves.
		one.setStatus(0);
		one.initMaster();
		return one;
	}

	/** 数据字典的 id, 空的为 null */
	private static Long key(MS_DataSet ds) {
		return ds == null || ds.isEmpty() ? null : ds.getId();
	}

	// ---------------------------------------------------------------- 审核

	/** 审核: m_u_mc 时先查别人有没有改过或正在编辑, 再审核一步 */
	public void doConfirm() {
		// checkModify runs before any field changes, so a rejected confirm leaves the bill as it
		// was.
		if (m_u_mc)
			checkModify((MS_SVBill) metaobject);
		doConfirmProcess();
	}

	/**
	 * 审核一步: 作废的恢复为草稿, 其它进到下一状态并记下该步的日期和经手人 (接车 in_date, 完工 out_date, 结算 balance_date 和结算人,
	 * 收款 confirm_date 和收款人, 结案 out_shop_date; 已有的不改); 存档后, 到收款时从会员卡扣款并记下卡内项目和定保套餐的使用
	 */
	public void doConfirmProcess() {
		MS_SVBill bill = (MS_SVBill) metaobject;
		// A null status counts as draft.
		int old = bill.getBill_status() == null ? 0 : bill.getBill_status().intValue();
		if (old >= 6)
			throw new GeneralFailureException("单据已处理完成!");
		// A voided bill returns to draft 0; any other status moves up one, so 2 becomes 3.
		int now = old < 0 ? 0 : old + 1;
		// Dates and staff are filled in only when they are blank, so values already on the bill
		// are kept.
		if (now == 1 && isBlank(bill.getIn_date()))
			bill.setIn_date(DateUtil.getTodayTimeFormat());
		if (now == 3 && isBlank(bill.getOut_date()))
			bill.setOut_date(DateUtil.getTodayFormat());
		if (now == 4) {
			if (isBlank(bill.getBalance_date()))
				bill.setBalance_date(DateUtil.getTodayTimeFormat());
			if (bill.getBalance_clerk() == null || bill.getBalance_clerk().isEmpty())
				bill.setBalance_clerk(currStaff());
		}
		if (now == 5) {
			if (isBlank(bill.getConfirm_date()))
				bill.setConfirm_date(DateUtil.getTodayFormat());
			if (bill.getPayee() == null || bill.getPayee().isEmpty())
				bill.setPayee(currStaff());
			// The balance check runs before the save, so a short balance stops the step with
			// nothing saved.
			checkCardBalance(bill);
		}
		if (now == 6 && isBlank(bill.getOut_shop_date()))
			bill.setOut_shop_date(DateUtil.getTodayTimeFormat());
		saveStatus(bill, old, now);
	}

	/**
	 * 反审核一步 (m_u_mc 时先查别人有没有改过或正在编辑): 草稿作废, 其它退到上一状态并清掉退回的那一步的日期和经手人; 存档后, 从收款退回时退还会员卡扣款和卡内项目、定保套餐的使用
	 */
	public void doUnConfirm() {
		MS_SVBill bill = (MS_SVBill) metaobject;
		int old = bill.getBill_status() == null ? 0 : bill.getBill_status().intValue();
		// Draft 0 steps back to -1, which is void; going back from void is refused.
		if (old < 0)
			throw new GeneralFailureException("单据已作废!");
		if (m_u_mc)
			checkModify(bill);
		int now = old - 1;
		// Each step back clears only what its forward step fills in. Leaving 1 or 2 clears
		// nothing, so in_date stays even after returning to draft.
		if (old == 3)
			bill.setOut_date(null);
		if (old == 4) {
			bill.setBalance_date(null);
			bill.setBalance_clerk(null);
			// sv006 > 0 时结算也记下了收款日期, 为 1 时还有出厂日期
			bill.setConfirm_date(null);
			bill.setOut_shop_date(null);
		}
		if (old == 5) {
			bill.setConfirm_date(null);
			bill.setPayee(null);
		}
		if (old == 6)
			bill.setOut_shop_date(null);
		saveStatus(bill, old, now);
	}

	/** 存进新状态 (失败时还原状态); 跨过收款一步时扣款或退款 */
	private void saveStatus(MS_SVBill bill, int old, int now) {
		// The status is set before the save because updateObject saves the whole bill. On failure
		// the old status is put back on the object.
		bill.setBill_status(new Integer(now));
		try {
			updateObject();
		} catch (RuntimeException e) {
			bill.setBill_status(new Integer(old));
			throw e;
		}
		// Card changes run only after a successful save and only across the 4/5 boundary; with
		// single steps that means 4 to 5 charges and 5 to 4 refunds.
		if (old < 5 && now > 4)
			useCard(bill, 1);
		else if (old > 4 && now < 5)
			useCard(bill, -1);
	}

	/** 收款时会员卡余额要够扣 */
	private void checkCardBalance(MS_SVBill bill) {
		// No card, an empty card or a zero charge skips the check. The balance is read from the
		// database, and null counts as 0.
		if (bill.getAssociatorl() == null || bill.getAssociatorl().isEmpty() || num(bill.getCard_strike_amt()) == 0)
			return;
		Double balance = (Double) getDAO().selectFirstByParams("select vo.balance from MS_AssociatorlBase vo where vo.id = ?1",
				bill.getAssociatorl().getId());
		if (num(balance) < num(bill.getCard_strike_amt()))
			throw new GeneralFailureException("会员卡余额不足!");
	}

	/**
	 * 会员卡扣款 (sign 1) 或退款 (-1): 余额减去 card_strike_amt; 卡内项目 (账类 3) 和定保套餐 (账类 DBTC) 的已用次数加上
	 * 本单的用量 (项目每行 1 次, 材料按数量)
	 */
	private void useCard(MS_SVBill bill, int sign) {
		// The DBTC account type number is read from dictionary type 77; if it is missing, only
		// card items (type 3) are updated.
		Double dbtc = (Double) getDAO().selectFirstByParams("select vo.f_value1 from MS_DataSet vo where vo.type = 77 and vo.code = ?1", "DBTC");
		// Sign -1 turns the subtraction into a refund: a charge of 150 on a balance of 500 leaves
		// 350, and the refund brings it back to 500.
		if (bill.getAssociatorl() != null && !bill.getAssociatorl().isEmpty() && num(bill.getCard_strike_amt()) != 0)
			getDAO().executeHQL("update MS_AssociatorlBase vo set vo.balance = coalesce(vo.balance, 0) - ?1 where vo.id = ?2",
					new Double(sign * num(bill.getCard_strike_amt())), bill.getAssociatorl().getId());
		// List 0 is service items and list 1 is material issue lines.
		for (int ni = 0; ni <= 1; ni++) {
			List list = bill.getDetailList(ni);
			for (int i = 0; list != null && i < list.size(); i++) {
				MetaObject one = (MetaObject) list.get(i);
				if (one.isEmpty())
					continue;
				Long seq = ni == 0 ? ((MS_SVItemDetail) one).getCard_seq() : ((MS_INVBillDetail) one).getCard_seq();
				Integer acct_type = ni == 0 ? ((MS_SVItemDetail) one).getAcct_type() : ((MS_INVBillDetail) one).getAcct_type();
				String entity = acct_type == null ? null : acct_type.intValue() == 3 ? "MS_AssociatorlItem"
						: dbtc != null && acct_type.intValue() == dbtc.intValue() ? "MS_VDQBYFvalue" : null;
				// Lines with no card_seq, or with an account type other than card or package, are
				// skipped.
				if (seq == null || entity == null)
					continue;
				// A service line uses one count, and a material line uses its issued quantity, so
				// 2.5 adds 2.5 to used_qty.
				double qty = ni == 0 ? 1 : issuedQty((MS_INVBillDetail) one);
				getDAO().executeHQL("update " + entity + " vo set vo.used_qty = coalesce(vo.used_qty, 0) + ?1 where vo.id = ?2",
						new Double(sign * qty), seq);
			}
		}
	}

	/** 当前用户作为经手人 */
	private MS_Staff_Base currStaff() {
		// With no current user, null is returned. Otherwise only the id and name are filled in,
		// and the staff record is not loaded.
		if (getCurrUser() == null)
			return null;
		MS_Staff_Base staff = new MS_Staff_Base();
		staff.setId(getCurrUser().getId());
		staff.setStaff_name(getCurrUser().getStaff_name());
		return staff;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Null numbers count as 0 throughout this class.
	 */
	private static double num(Number d) {
		return d == null ? 0 : d.doubleValue();
	}

	/** 保留两位小数 */
	private static double round(double d) {
		// Going through Double.toString keeps the decimal digits as written, so 2.675 rounds half
		// up to 2.68 rather than to 2.67.
		return new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
