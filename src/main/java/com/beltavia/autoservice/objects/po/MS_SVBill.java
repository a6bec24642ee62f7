/*
 * Models a repair order header that owns four detail lists. Service items and other costs are kept
 * directly. Issued materials and recovered parts are the detail lists of two linked stock bills.
 * Totals are kept up to date by caculateTTLAmt, which each row change calls with signed amounts,
 * and are rebuilt from scratch by recaculateTTLAmt after a tax-flag change. Both end in
 * caculateArAmt, so the receivable fields are always derived from cust_amt, agio_amt, bx_amt and
 * sb_amt. Before saving, clearMaster copies this order's id, type, code, customer and date into
 * the stock bills. last_update_date keeps one prior value so resetUpdateDate can undo it.
 */
package com.beltavia.autoservice.objects.po;

import com.beltavia.associatorl.objects.po.MS_AssociatorlBase;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.cmd.BaseCommand;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.inv.objects.po.MS_INVBill;
import com.beltavia.inv.objects.po.MS_INVBillDetail;
import com.beltavia.inv.objects.po.MS_INVSCBill;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Staff_Base;

import org.hibernate.collection.spi.PersistentCollection;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 维修单 (表 MS_SVMaster). 明细: 0 项目 (MS_SVItemDetail), 1 出库材料 (材料出库单 out_materialbill 的明细),
 * 2 回收件 (回收件入库单 badinbill 的明细), 3 其它费用 (MS_SVCostDetail).
 * 合计按明细和账类累计: 项目计入工时金额 gs_amt, 材料计入材料金额 cl_amt, 费用计入 orther_cost, 三者之和为 ttl_amt;
 * 账类 0 计入客户应付 cust_amt, 1 保险 bx_amt, 2 索赔 sb_amt, 3 会员卡 card_amt, 其它 (免费, 赠送, 套餐) 不计应收.
 * 实收 ar_amt = cust_amt - 折让 agio_amt, 总应收 ttl_ar_amt = ar_amt + bx_amt + sb_amt.
 */
public class MS_SVBill extends MS_SVBillBase {
	private static final long serialVersionUID = 1L;

	/** 单据状态: -1 作废, 0 草稿, 1 已接车, 2 已派工, 3 已完工, 4 已结算, 5 已收款, 6 已结案 */
	private Integer bill_status = new Integer(0);

	/** 单据来源: 2 为其它系统 */
	private Integer bill_from;

	/** 差异单: 0 否, 1 保险差异单, 2 索赔差异单, 3 已分拆的原单 */
	private Integer differ_kind = new Integer(0);

	/** 预约报价单 */
	private Long bj_bill_id;

	/** 整车库存 (购车赠送单) */
	private Long invid;

	/** 附属单据 */
	private Long attach_bill_id;

	/** 实际使用的会员卡 (用母卡结算时) */
	private Long real_accoc_id;

	/** 修改次数, 每次存档加 1 */
	private Long last_update_date;

	/** 正在编辑的会话 */
	private String edit_flag;

	/** 客户 */
	private MS_CustomerBase cust;

	/** 索赔供应商 */
	private MS_CustomerBase sb_factory;

	private MS_AssociatorlBase associatorl;

	/** 制单人, 主修人, 结算人, 收款人 */
	private MS_Staff_Base lister;

	/**
	 * canNotEditMaintenance reports when this may no longer be changed.
	 */
	private MS_Staff_Base sv_maintenance;

	private MS_Staff_Base balance_clerk;

	private MS_Staff_Base payee;

	/** 发票类型 (16), f_value1 为税率 */
	private MS_DataSet tax_id;

	/** 收付款方式 (17) */
	private MS_DataSet receive_pay;

	/** 维修类型 (125), f_value1 为 1 是定期保养 */
	private MS_DataSet sv_type_id;

	/** 车辆状态 (128) */
	private MS_DataSet vehicle_status;

	/** 钥匙号 (129) */
	private MS_DataSet key_no;

	private String driver_name;

	private String driver_tel;

	private String driver_mobile_tel = "";

	/** 日期栏位为 yyyy/MM/dd 或 yyyy/MM/dd HH:mm 字串: 进厂, 完工, 结账, 出厂 */
	private String in_date;

	private String out_date;

	private String balance_date;

	private String out_shop_date;

	/** 进厂里程 */
	private Double in_milimetre;

	/** 保养次数 */
	private Integer yb_number;

	/** 维修建议 (含作废原因) */
	private String sv_suggest = "";

	/** 预约类型和状态 */
	private Integer yy_type;

	private Integer yy_status;

	/** 项目的含税标志: 空或 true 为单价含税 */
	private Boolean tax_flag = Boolean.TRUE;

	/** 税率 (%) */
	private Double tax_rate = new Double(0);

	/** 合计: 税额, 工时, 材料, 其它费用, 总金额 */
	private Double tax_amt = new Double(0);

	/**
	 * Sum of item-row (list 0) amounts; together with cl_amt and orther_cost it makes getTtl_amt.
	 */
	private Double gs_amt = new Double(0);

	/**
	 * Sum of material-row (list 1) amounts; recovered parts in list 2 are never added here.
	 */
	private Double cl_amt = new Double(0);

	/**
	 * Sum of other-cost (list 3) amounts.
	 */
	private Double orther_cost = new Double(0);

	/** 按账类: 客户应付, 索赔, 会员卡 (保险在 MS_SVBillBase) */
	private Double cust_amt = new Double(0);

	/**
	 * Share booked to account type 2; it is added into ttl_ar_amt alongside bx_amt.
	 */
	private Double sb_amt = new Double(0);

	/**
	 * Share booked to account type 3; it enters neither ar_amt nor ttl_ar_amt.
	 */
	private Double card_amt = new Double(0);

	/** 折让金额 */
	private Double agio_amt = new Double(0);

	/** 实收金额 = 客户应付 - 折让 */
	public Double ar_amt = new Double(0);

	/** 总应收 = 实收 + 保险 + 索赔 */
	private Double ttl_ar_amt = new Double(0);

	/** 已结金额 */
	private Double balance_amt = new Double(0);

	private Double ttl_balance_amt = new Double(0);

	/** 会员卡扣款, 挂账比例和挂账金额 */
	private Double card_strike_amt = new Double(0);

	private Double gl_pre = new Double(0);

	private Double gl_amt = new Double(0);

	/** 保险金额由客户代付 */
	private Boolean bx_pay = Boolean.FALSE;

	/** 材料出库单和回收件入库单 */
	private MS_INVSCBill out_materialbill;

	/**
	 * Created with the BADIN bill type when missing. Its rows form list 2, which caculateTTLAmt
	 * leaves out of every total.
	 */
	private MS_INVBill badinbill;

	/** 0 项目 */
	private List svitemdetaillist;

	/** 3 其它费用 */
	private List svcostdetaillist;

	/** 以下不存档: 正在处理的事件, 分拆时有保险或索赔明细移出 */
	public String do_event;

	public boolean differ_bx;

	public boolean differ_sb;

	/** 本会话锁定编辑中 */
	private boolean inedit;

	/** 存档检查的键, 空时不做客户检查 */
	private String validateKey;

	/** 由复制产生, 存档后整页刷新 */
	private boolean bycolon;

	/** 最近一次改修改次数前的值, 存档失败时还原一次 */
	private Long org_update_date;

	/**
	 * Set by setLast_update_date and cleared by resetUpdateDate, so a second reset in a row
	 * restores nothing.
	 */
	private boolean update_date_changed;

	/**
	 * Only null references get empty defaults: dictionary entries for their categories, an insurer
	 * and a claim supplier each built with its own customer kind, and blank stock bills. After the
	 * base step, the vehicle, customer and both stock bills run their own initMaster. The vehicle
	 * and customer are called without a null check, so they must be set beforehand.
	 */
	public void initMaster() {
		if (tax_id == null)
			tax_id = new MS_DataSet(new Integer(16));
		if (receive_pay == null)
			receive_pay = new MS_DataSet(new Integer(17));
		if (sv_type_id == null)
			sv_type_id = new MS_DataSet(new Integer(125));
		if (vehicle_status == null)
			vehicle_status = new MS_DataSet(new Integer(128));
		if (key_no == null)
			key_no = new MS_DataSet(new Integer(129));
		if (getInsurer() == null)
			setInsurer(new MS_CustomerBase(new Integer(3)));
		if (sb_factory == null)
			sb_factory = new MS_CustomerBase(new Integer(2));
		if (out_materialbill == null)
			out_materialbill = new MS_INVSCBill();
		if (badinbill == null)
			badinbill = new MS_INVBill(MS_INVBill.BILLTYPE_BADIN);
		super.initMaster();
		getVehicle().initMaster();
		cust.initMaster();
		out_materialbill.initMaster();
		badinbill.initMaster();
	}

	/** 出库单和入库单的来源跟随本单 (id, 类型, 编号) 和客户; 空的关联档案置空, 包括已从明细表删掉的行 */
	public void clearMaster() {
		// Rows deleted from the lists since loading are cleared first, because Hibernate still
		// deletes them from the stored snapshot.
		clearRemovedRows(svitemdetaillist);
		clearRemovedRows(svcostdetaillist);
		// Both stock bills take this order as their source so the stock records point back to it;
		// a null bill is skipped.
		MS_INVBill[] bills = { out_materialbill, badinbill };
		for (int i = 0; i < bills.length; i++) {
			if (bills[i] == null)
				continue;
			bills[i].setOrg_bill_id(id);
			bills[i].setOrg_bill_type(getBilltype());
			bills[i].setOrg_bill_no(code);
			bills[i].setObj(cust);
			// A stock bill that already has a date keeps it; only a missing date is taken from the
			// order.
			if (bills[i].getBill_date() == null)
				bills[i].setBill_date(getBill_date());
			bills[i].clearMaster();
		}
		// Read into a local before the base clear so a vehicle flagged needsave can be put back
		// afterwards.
		MS_Vehicle vehicle = getVehicle();
		super.clearMaster();
		// 新建的车辆 (needsave) 由命令先存档, 不置空
		if (vehicle != null && vehicle.isNeedsave())
			setVehicle(vehicle);
	}

	/**
	 * 载入后从明细表删掉的行由 Hibernate 存档时删除, 它们的空关联档案也要置空, 否则删除时报未存档的关联
	 */
	private static void clearRemovedRows(List list) {
		// Only Hibernate-managed lists carry a stored snapshot; the plain list of a new order is
		// skipped.
		if (!(list instanceof PersistentCollection))
			return;
		// The snapshot holds the rows as loaded, so clearing each of them reaches rows no longer
		// in the list; rows still present are cleared as well.
		Object snapshot = ((PersistentCollection) list).getStoredSnapshot();
		// A snapshot that is not a Collection is ignored.
		if (snapshot instanceof Collection) {
			for (Iterator it = ((Collection) snapshot).iterator(); it.hasNext();)
				((MetaObject) it.next()).clearMaster();
		}
	}

	/** 复制出的单据存档后整页刷新 */
	public MetaObject colon() {
		// The flag is set on the copy only; the source order keeps its own bycolon value.
		MS_SVBill bill = (MS_SVBill) super.colon();
		bill.bycolon = true;
		return bill;
	}

	/**
	 * Indexes 1 and 2 go through the stock bills and return null while that bill is missing. Any
	 * index outside 0 to 3 returns null too.
	 */
	public List getDetailList(int ni) {
		switch (ni) {
		case 0:
			return svitemdetaillist;
		case 1:
			return out_materialbill == null ? null : out_materialbill.getBilldetaillist();
		case 2:
			return badinbill == null ? null : badinbill.getBilldetaillist();
		case 3:
			return svcostdetaillist;
		default:
			return null;
		}
	}

	/**
	 * Lists 1 and 2 are stored on the stock bills. If that bill is null the list is dropped with
	 * no error, as it is for any index outside 0 to 3.
	 */
	public void setDetailList(int ni, List list) {
		switch (ni) {
		case 0:
			svitemdetaillist = list;
			break;
		case 1:
			if (out_materialbill != null)
				out_materialbill.setBilldetaillist(list);
			break;
		case 2:
			if (badinbill != null)
				badinbill.setBilldetaillist(list);
			break;
		case 3:
			svcostdetaillist = list;
			break;
		default:
			break;
		}
	}

	/** 明细 ni 的空行, 关联档案已初始化 (插入的行可直接输入) */
	public MetaObject createDetailMetaObject(int ni) {
		// Lists 1 and 2 share MS_INVBillDetail. Any other index outside 0 to 3 returns null and is
		// not initialized.
		MetaObject row = ni == 0 ? new MS_SVItemDetail() : ni == 1 || ni == 2 ? new MS_INVBillDetail() : ni == 3 ? new MS_SVCostDetail() : null;
		if (row != null)
			row.initMaster();
		return row;
	}

	/** 各明细表末尾留一个空行 */
	public void initDetail() {
		// Runs initDetail(int) for indexes 0 to 3, the same range getDetailList serves.
		for (int i = 0; i < 4; i++)
			initDetail(i);
	}

	/** 去掉各明细表的空行 */
	public void removeEmptyDetail() {
		for (int i = 0; i < 4; i++)
			removeEmptyDetail(i);
	}

	/**
	 * 第 ni 个明细表的一行金额和税额按账类计入合计, 减去时传负数. 回收件 (2) 不计.
	 */
	public void caculateTTLAmt(int ni, Double amt, Double tax, Integer acct_type) {
		// Example: a material row of 100 with tax 13 and account type 1 adds 100 to cl_amt and
		// bx_cl_amt, 13 to tax_amt and 100 to bx_amt. ar_amt stays the same and ttl_ar_amt rises
		// by 100. Calling again with -100 and -13 and the same account type undoes it.
		double a = MS_SVItemDetail.num(amt);
		// Insurance rows also feed the separate insurance labor and material totals held in the
		// base class; insurance cost rows reach only bx_amt.
		boolean bx = acct_type != null && acct_type.intValue() == 1;
		if (ni == 0) {
			gs_amt = add(gs_amt, a);
			if (bx)
				setBx_gs_amt(add(getBx_gs_amt(), a));
		} else if (ni == 1) {
			cl_amt = add(cl_amt, a);
			if (bx)
				setBx_cl_amt(add(getBx_cl_amt(), a));
		} else if (ni == 3) {
			orther_cost = add(orther_cost, a);
		} else {
			// Recovered parts (list 2) and unknown indexes return before tax or account totals
			// change, so they never affect receivables.
			return;
		}
		tax_amt = add(tax_amt, MS_SVItemDetail.num(tax));
		// A null account type is booked to the customer. Types outside 0 to 3 add to the category
		// total and tax_amt but to no receivable.
		switch (acct_type == null ? 0 : acct_type.intValue()) {
		case 0:
			cust_amt = add(cust_amt, a);
			break;
		case 1:
			setBx_amt(add(getBx_amt(), a));
			break;
		case 2:
			sb_amt = add(sb_amt, a);
			break;
		case 3:
			card_amt = add(card_amt, a);
			break;
		default:
			break;
		}
		caculateArAmt();
	}

	/**
	 * Returns a new Double holding d plus a, with d read through num and the sum rounded by
	 * MS_SVItemDetail.round.
	 */
	private static Double add(Double d, double a) {
		return new Double(MS_SVItemDetail.round(MS_SVItemDetail.num(d) + a));
	}

	/**
	 * Example: cust_amt 500 with agio_amt 20 gives ar_amt 480; with bx_amt 300 and sb_amt 0,
	 * ttl_ar_amt is 780. card_amt is left out of both.
	 */
	private void caculateArAmt() {
		ar_amt = new Double(MS_SVItemDetail.round(MS_SVItemDetail.num(cust_amt) - MS_SVItemDetail.num(agio_amt)));
		ttl_ar_amt = new Double(MS_SVItemDetail.round(ar_amt.doubleValue() + MS_SVItemDetail.num(getBx_amt()) + MS_SVItemDetail.num(sb_amt)));
	}

	/**
	 * 按含税标志重算 bill 的各行 (项目按本单, 材料和回收件按各自单据的标志), 再按明细重算合计
	 */
	public void recaculateByTaxChange(MS_SVBill bill) {
		// Works on the bill passed in, not on this. Item rows use the order's tax flag and stock
		// rows use their own bill's flag, with empty rows skipped. Each stock bill refreshes its
		// own totals, and the order's totals are rebuilt last so they read the new row amounts.
		List list = bill.getDetailList(0);
		for (int i = 0; list != null && i < list.size(); i++) {
			MS_SVItemDetail one = (MS_SVItemDetail) list.get(i);
			if (!one.isEmpty())
				one.calculateAll(bill.getTax_flag());
		}
		MS_INVBill[] bills = { bill.getOut_materialbill(), bill.getBadinbill() };
		for (int b = 0; b < bills.length; b++) {
			list = bills[b] == null ? null : bills[b].getBilldetaillist();
			for (int i = 0; list != null && i < list.size(); i++) {
				MS_INVBillDetail one = (MS_INVBillDetail) list.get(i);
				if (!one.isEmpty())
					one.calculateAll(bills[b].getTax_flag());
			}
			if (bills[b] != null)
				bills[b].recaculateTTL();
		}
		bill.recaculateTTLAmt();
	}

	/** 清零后按明细重新累计合计 */
	private void recaculateTTLAmt() {
		// Every total that caculateTTLAmt adds to is zeroed first, including the insurance totals
		// in the base class, so no row is counted twice. agio_amt is kept, so ar_amt still
		// subtracts the discount.
		Double zero = new Double(0);
		gs_amt = cl_amt = orther_cost = tax_amt = zero;
		cust_amt = sb_amt = card_amt = zero;
		setBx_amt(zero);
		setBx_gs_amt(zero);
		setBx_cl_amt(zero);
		for (int ni = 0; ni < 4; ni++) {
			List list = getDetailList(ni);
			for (int i = 0; list != null && i < list.size(); i++) {
				MetaObject one = (MetaObject) list.get(i);
				if (one.isEmpty())
					continue;
				// The row type picks the getter: item and stock rows expose getAmount, cost rows
				// getAmt. List 2 rows still pass through caculateTTLAmt, which ignores them, and
				// any other type is cast to MS_SVCostDetail.
				if (one instanceof MS_SVItemDetail) {
					MS_SVItemDetail d = (MS_SVItemDetail) one;
					caculateTTLAmt(ni, d.getAmount(), d.getTax_amt(), d.getAcct_type());
				} else if (one instanceof MS_INVBillDetail) {
					MS_INVBillDetail d = (MS_INVBillDetail) one;
					caculateTTLAmt(ni, d.getAmount(), d.getTax_amt(), d.getAcct_type());
				} else {
					MS_SVCostDetail d = (MS_SVCostDetail) one;
					caculateTTLAmt(ni, d.getAmt(), d.getTax_amt(), d.getAcct_type());
				}
			}
		}
		caculateArAmt();
	}

	/** 没有编号时取新编号 */
	public void defaultCode() {
		// A null, empty or whitespace-only code is replaced by a fresh one from
		// BaseCommand.createCode; an existing code is kept.
		if (code == null || code.trim().length() == 0)
			code = new BaseCommand().createCode(this);
	}

	/** 存档前检查: 车辆必须有车牌; 有检查键时客户也必须有 */
	public void validata() {
		// Throws GeneralFailureException at the first failed check. The vehicle must have a
		// non-blank code. Only when validateKey is set, the customer must be present and not
		// empty.
		if (getVehicle() == null || getVehicle().getCode() == null || getVehicle().getCode().trim().length() == 0)
			throw new GeneralFailureException("请输入车辆!");
		if (validateKey != null && (cust == null || cust.isEmpty()))
			throw new GeneralFailureException("请输入客户!");
	}

	/** 已结算或作废后不可改主修人 */
	public boolean canNotEditMaintenance() {
		// Statuses 4 and above, or below 0, block the change. A null status counts as editable.
		return bill_status != null && (bill_status.intValue() >= 4 || bill_status.intValue() < 0);
	}

	/** 单据状态的名称 */
	public String getStrbill_status() {
		// A null status gives an empty string, and an unlisted status falls back to its number as
		// text.
		if (bill_status == null)
			return "";
		switch (bill_status.intValue()) {
		case -1:
			return "作废";
		case 0:
			return "草稿";
		case 1:
			return "已接车";
		case 2:
			return "已派工";
		case 3:
			return "已完工";
		case 4:
			return "已结算";
		case 5:
			return "已收款";
		case 6:
			return "已结案";
		default:
			return bill_status.toString();
		}
	}

	/** 存档失败时还原最近一次改过的修改次数 */
	public void resetUpdateDate() {
		// Restores only if a setter call happened since the last reset, and clears the flag either
		// way. After two set calls, only the value from before the second is restored.
		if (update_date_changed)
			last_update_date = org_update_date;
		update_date_changed = false;
	}

	public Integer getBill_status() {
		return bill_status;
	}

	public void setBill_status(Integer bill_status) {
		this.bill_status = bill_status;
	}

	public Integer getBill_from() {
		return bill_from;
	}

	public void setBill_from(Integer bill_from) {
		this.bill_from = bill_from;
	}

	public Integer getDiffer_kind() {
		return differ_kind;
	}

	public void setDiffer_kind(Integer differ_kind) {
		this.differ_kind = differ_kind;
	}

	public Long getBj_bill_id() {
		return bj_bill_id;
	}

	public void setBj_bill_id(Long bj_bill_id) {
		this.bj_bill_id = bj_bill_id;
	}

	public Long getInvid() {
		return invid;
	}

	public void setInvid(Long invid) {
		this.invid = invid;
	}

	public Long getAttach_bill_id() {
		return attach_bill_id;
	}

	public void setAttach_bill_id(Long attach_bill_id) {
		this.attach_bill_id = attach_bill_id;
	}

	public Long getReal_accoc_id() {
		return real_accoc_id;
	}

	public void setReal_accoc_id(Long real_accoc_id) {
		this.real_accoc_id = real_accoc_id;
	}

	public Long getLast_update_date() {
		return last_update_date;
	}

	/** 记下原值, resetUpdateDate 时还原 */
	public void setLast_update_date(Long last_update_date) {
		// The current value is saved before being overwritten, so only the most recent prior value
		// can be brought back.
		this.org_update_date = this.last_update_date;
		this.update_date_changed = true;
		this.last_update_date = last_update_date;
	}

	public String getEdit_flag() {
		return edit_flag;
	}

	public void setEdit_flag(String edit_flag) {
		this.edit_flag = edit_flag;
	}

	public MS_CustomerBase getCust() {
		return cust;
	}

	public void setCust(MS_CustomerBase cust) {
		this.cust = cust;
	}

	public MS_CustomerBase getSb_factory() {
		return sb_factory;
	}

	public void setSb_factory(MS_CustomerBase sb_factory) {
		this.sb_factory = sb_factory;
	}

	public MS_AssociatorlBase getAssociatorl() {
		return associatorl;
	}

	public void setAssociatorl(MS_AssociatorlBase associatorl) {
		this.associatorl = associatorl;
	}

	public MS_Staff_Base getLister() {
		return lister;
	}

	public void setLister(MS_Staff_Base lister) {
		this.lister = lister;
	}

	public MS_Staff_Base getSv_maintenance() {
		return sv_maintenance;
	}

	public void setSv_maintenance(MS_Staff_Base sv_maintenance) {
		this.sv_maintenance = sv_maintenance;
	}

	public MS_Staff_Base getBalance_clerk() {
		return balance_clerk;
	}

	public void setBalance_clerk(MS_Staff_Base balance_clerk) {
		this.balance_clerk = balance_clerk;
	}

	public MS_Staff_Base getPayee() {
		return payee;
	}

	public void setPayee(MS_Staff_Base payee) {
		this.payee = payee;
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

	public MS_DataSet getSv_type_id() {
		return sv_type_id;
	}

	public void setSv_type_id(MS_DataSet sv_type_id) {
		this.sv_type_id = sv_type_id;
	}

	public MS_DataSet getVehicle_status() {
		return vehicle_status;
	}

	public void setVehicle_status(MS_DataSet vehicle_status) {
		this.vehicle_status = vehicle_status;
	}

	public MS_DataSet getKey_no() {
		return key_no;
	}

	public void setKey_no(MS_DataSet key_no) {
		this.key_no = key_no;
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

	public String getIn_date() {
		return in_date;
	}

	public void setIn_date(String in_date) {
		this.in_date = in_date;
	}

	public String getOut_date() {
		return out_date;
	}

	public void setOut_date(String out_date) {
		this.out_date = out_date;
	}

	public String getBalance_date() {
		return balance_date;
	}

	public void setBalance_date(String balance_date) {
		this.balance_date = balance_date;
	}

	public String getOut_shop_date() {
		return out_shop_date;
	}

	public void setOut_shop_date(String out_shop_date) {
		this.out_shop_date = out_shop_date;
	}

	public Double getIn_milimetre() {
		return in_milimetre;
	}

	public void setIn_milimetre(Double in_milimetre) {
		this.in_milimetre = in_milimetre;
	}

	public Integer getYb_number() {
		return yb_number;
	}

	public void setYb_number(Integer yb_number) {
		this.yb_number = yb_number;
	}

	public String getSv_suggest() {
		return sv_suggest;
	}

	public void setSv_suggest(String sv_suggest) {
		this.sv_suggest = sv_suggest;
	}

	public Integer getYy_type() {
		return yy_type;
	}

	public void setYy_type(Integer yy_type) {
		this.yy_type = yy_type;
	}

	public Integer getYy_status() {
		return yy_status;
	}

	public void setYy_status(Integer yy_status) {
		this.yy_status = yy_status;
	}

	public Boolean getTax_flag() {
		return tax_flag;
	}

	public void setTax_flag(Boolean tax_flag) {
		this.tax_flag = tax_flag;
	}

	public Double getTax_rate() {
		return tax_rate;
	}

	public void setTax_rate(Double tax_rate) {
		this.tax_rate = tax_rate;
	}

	public Double getTax_amt() {
		return tax_amt;
	}

	public void setTax_amt(Double tax_amt) {
		this.tax_amt = tax_amt;
	}

	public Double getGs_amt() {
		return gs_amt;
	}

	public void setGs_amt(Double gs_amt) {
		this.gs_amt = gs_amt;
	}

	public Double getCl_amt() {
		return cl_amt;
	}

	public void setCl_amt(Double cl_amt) {
		this.cl_amt = cl_amt;
	}

	public Double getOrther_cost() {
		return orther_cost;
	}

	public void setOrther_cost(Double orther_cost) {
		this.orther_cost = orther_cost;
	}

	/** 合计: 工时金额 + 材料金额 + 其它费用, 按表头算出 (由报价单带来的金额也计入) */
	public Double getTtl_amt() {
		// Example: gs_amt 200, cl_amt 150.5 and orther_cost 30 give 380.5 after rounding through
		// add; null parts are read through num.
		return add(gs_amt, MS_SVItemDetail.num(cl_amt) + MS_SVItemDetail.num(orther_cost));
	}

	/** 载入时不取库中的合计, 总是按表头算出 */
	private void setTtl_amt(Double ttl_amt) {
	}

	public Double getCust_amt() {
		return cust_amt;
	}

	/**
	 * Does not recompute ar_amt; only setAgio_amt and the total methods do.
	 */
	public void setCust_amt(Double cust_amt) {
		this.cust_amt = cust_amt;
	}

	public Double getSb_amt() {
		return sb_amt;
	}

	public void setSb_amt(Double sb_amt) {
		this.sb_amt = sb_amt;
	}

	public Double getCard_amt() {
		return card_amt;
	}

	public void setCard_amt(Double card_amt) {
		this.card_amt = card_amt;
	}

	public Double getAgio_amt() {
		return agio_amt;
	}

	/** 改折让时重算实收 */
	public void setAgio_amt(Double agio_amt) {
		this.agio_amt = agio_amt;
		// Keeps ar_amt and ttl_ar_amt in line with the new discount right away instead of waiting
		// for the next total update.
		caculateArAmt();
	}

	public Double getAr_amt() {
		return ar_amt;
	}

	public void setAr_amt(Double ar_amt) {
		// Overwrites a derived value; the next caculateArAmt call replaces it with cust_amt minus
		// agio_amt.
		this.ar_amt = ar_amt;
	}

	/**
	 * Has no setter here; it changes only through caculateArAmt.
	 */
	public Double getTtl_ar_amt() {
		return ttl_ar_amt;
	}

	public Double getBalance_amt() {
		return balance_amt;
	}

	public void setBalance_amt(Double balance_amt) {
		this.balance_amt = balance_amt;
	}

	public Double getTtl_balance_amt() {
		return ttl_balance_amt;
	}

	public void setTtl_balance_amt(Double ttl_balance_amt) {
		this.ttl_balance_amt = ttl_balance_amt;
	}

	public Double getCard_strike_amt() {
		return card_strike_amt;
	}

	public void setCard_strike_amt(Double card_strike_amt) {
		this.card_strike_amt = card_strike_amt;
	}

	public Double getGl_pre() {
		return gl_pre;
	}

	public void setGl_pre(Double gl_pre) {
		this.gl_pre = gl_pre;
	}

	public Double getGl_amt() {
		return gl_amt;
	}

	public void setGl_amt(Double gl_amt) {
		this.gl_amt = gl_amt;
	}

	public Boolean getBx_pay() {
		return bx_pay;
	}

	public void setBx_pay(Boolean bx_pay) {
		this.bx_pay = bx_pay;
	}

	public MS_INVSCBill getOut_materialbill() {
		return out_materialbill;
	}

	/**
	 * Replacing the stock bill also replaces list 1, since getDetailList reads that list from it.
	 */
	public void setOut_materialbill(MS_INVSCBill out_materialbill) {
		this.out_materialbill = out_materialbill;
	}

	public MS_INVBill getBadinbill() {
		return badinbill;
	}

	/**
	 * Replacing this bill also replaces list 2, which getDetailList reads from it.
	 */
	public void setBadinbill(MS_INVBill badinbill) {
		this.badinbill = badinbill;
	}

	public List getSvitemdetaillist() {
		return svitemdetaillist;
	}

	/**
	 * The same list that index 0 of getDetailList and setDetailList works on.
	 */
	public void setSvitemdetaillist(List svitemdetaillist) {
		this.svitemdetaillist = svitemdetaillist;
	}

	public List getSvcostdetaillist() {
		return svcostdetaillist;
	}

	public void setSvcostdetaillist(List svcostdetaillist) {
		this.svcostdetaillist = svcostdetaillist;
	}

	public void setDo_event(String do_event) {
		this.do_event = do_event;
	}

	public boolean isInedit() {
		return inedit;
	}

	public void setInedit(boolean inedit) {
		this.inedit = inedit;
	}

	public String getValidateKey() {
		return validateKey;
	}

	/**
	 * A null key makes validata skip the customer check.
	 */
	public void setValidateKey(String validateKey) {
		this.validateKey = validateKey;
	}

	public boolean isBycolon() {
		return bycolon;
	}

	public void setBycolon(boolean bycolon) {
		this.bycolon = bycolon;
	}
}
