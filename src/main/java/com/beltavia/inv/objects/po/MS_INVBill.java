/*
 * Inventory bill with one detail list of MS_INVBillDetail rows, running totals for amount, amount
 * without tax and quantity, and a link to its source bill. Totals change either step by step
 * through caculateTTLAmt and caculateTTLQty, or all at once through recaculateTTL, which zeroes
 * them and adds every non-empty row. Emptiness covers the whole bill. clearMaster also reaches
 * rows that Hibernate still remembers after they were removed from the list.
 */
package com.beltavia.inv.objects.po;

import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_CustomerBase;

import org.hibernate.collection.spi.PersistentCollection;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 库存单 (表 MS_INVBillMaster), 如维修单的回收件入库单; 明细 0 为 MS_INVBillDetail
 */
public class MS_INVBill extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 维修单的回收件入库单 */
	public static final String BILLTYPE_BADIN = "INV017";

	/** 单据类型, 如 INV016 维修出库 */
	private String bill_type;

	private String bill_date;

	/** 来源单据 (维修单) 的 id, 类型和编号 */
	private Long org_bill_id;

	private String org_bill_type;

	private String org_bill_no;

	/** 往来客户, 取售价用 */
	private MS_CustomerBase obj;

	/** 含税标志: 空或 true 为单价含税 */
	private Boolean tax_flag = Boolean.TRUE;

	/** 合计金额 (含税), 不含税金额和数量 */
	private Double ttl_amt = new Double(0);

	private Double ttl_amt_ntax = new Double(0);

	private Double ttl_qty = new Double(0);

	/** 0 明细 */
	private List billdetaillist;

	public MS_INVBill() {
	}

	public MS_INVBill(String bill_type) {
		this.bill_type = bill_type;
	}

	/** 没有存过也没有明细的单据为空, 不随维修单存档 */
	public boolean isEmpty() {
		// A saved bill is never empty. An unsaved bill is empty only if all its rows are blank, so
		// a new bill with one filled row is not empty.
		if (!super.isEmpty())
			return false;
		for (int i = 0; billdetaillist != null && i < billdetaillist.size(); i++) {
			if (!((MetaObject) billdetaillist.get(i)).isEmpty())
				return false;
		}
		return true;
	}

	/** 空关联档案置空, 包括载入后已从明细表删掉的行 (存档时由 Hibernate 删除, 空关联档案会使删除失败) */
	public void clearMaster() {
		// Only a list managed by Hibernate has a stored snapshot; a plain list built in memory
		// skips this step.
		if (billdetaillist instanceof PersistentCollection) {
			// The snapshot holds the rows as loaded, including rows later removed from the list;
			// clearing only the live list would miss those.
			Object snapshot = ((PersistentCollection) billdetaillist).getStoredSnapshot();
			if (snapshot instanceof Collection) {
				for (Iterator it = ((Collection) snapshot).iterator(); it.hasNext();)
					((MetaObject) it.next()).clearMaster();
			}
		}
		// Then the bill's own association fields are cleared.
		super.clearMaster();
	}

	public List getDetailList(int ni) {
		return ni == 0 ? billdetaillist : null;
	}

	public void setDetailList(int ni, List list) {
		if (ni == 0)
			billdetaillist = list;
	}

	public MetaObject createDetailMetaObject(int ni) {
		return ni == 0 ? new MS_INVBillDetail() : null;
	}

	/**
	 * Limited to index 0 instead of looping over all MAX_DETAIL indexes; the result is the same
	 * because every other index returns null.
	 */
	public void initDetail() {
		initDetail(0);
	}

	public void removeEmptyDetail() {
		removeEmptyDetail(0);
	}

	/** 明细金额计入合计, 减去时传负数 */
	public void caculateTTLAmt(int ni, Double amount, Double amount_ntax) {
		// Only list 0 has totals; any other index is ignored.
		if (ni != 0)
			return;
		// Each side goes through num before adding and the sum through round. For example, ttl_amt
		// 100 plus amount -30 gives round(70).
		ttl_amt = new Double(MS_SVItemDetail.round(MS_SVItemDetail.num(ttl_amt) + MS_SVItemDetail.num(amount)));
		ttl_amt_ntax = new Double(MS_SVItemDetail.round(MS_SVItemDetail.num(ttl_amt_ntax) + MS_SVItemDetail.num(amount_ntax)));
	}

	/** 明细数量计入合计, 减去时传负数 */
	public void caculateTTLQty(int ni, Double qty) {
		if (ni != 0)
			return;
		ttl_qty = new Double(MS_SVItemDetail.round(MS_SVItemDetail.num(ttl_qty) + MS_SVItemDetail.num(qty)));
	}

	/** 按明细重算合计 */
	public void recaculateTTL() {
		// Totals restart from 0 so that repeated calls do not count rows twice.
		ttl_amt = new Double(0);
		ttl_amt_ntax = new Double(0);
		ttl_qty = new Double(0);
		for (int i = 0; billdetaillist != null && i < billdetaillist.size(); i++) {
			MS_INVBillDetail one = (MS_INVBillDetail) billdetaillist.get(i);
			// A blank row adds nothing, even if it carries amounts.
			if (one.isEmpty())
				continue;
			caculateTTLAmt(0, one.getAmount(), one.getAmount_ntax());
			caculateTTLQty(0, one.getQty());
		}
	}

	public String getBill_type() {
		return bill_type;
	}

	public void setBill_type(String bill_type) {
		this.bill_type = bill_type;
	}

	public String getBill_date() {
		return bill_date;
	}

	public void setBill_date(String bill_date) {
		this.bill_date = bill_date;
	}

	public Long getOrg_bill_id() {
		return org_bill_id;
	}

	public void setOrg_bill_id(Long org_bill_id) {
		this.org_bill_id = org_bill_id;
	}

	public String getOrg_bill_type() {
		return org_bill_type;
	}

	public void setOrg_bill_type(String org_bill_type) {
		this.org_bill_type = org_bill_type;
	}

	public String getOrg_bill_no() {
		return org_bill_no;
	}

	public void setOrg_bill_no(String org_bill_no) {
		this.org_bill_no = org_bill_no;
	}

	public MS_CustomerBase getObj() {
		return obj;
	}

	public void setObj(MS_CustomerBase obj) {
		this.obj = obj;
	}

	public Boolean getTax_flag() {
		return tax_flag;
	}

	public void setTax_flag(Boolean tax_flag) {
		this.tax_flag = tax_flag;
	}

	/**
	 * The totals have getters only; they change through the caculate methods and recaculateTTL.
	 */
	public Double getTtl_amt() {
		return ttl_amt;
	}

	public Double getTtl_amt_ntax() {
		return ttl_amt_ntax;
	}

	public Double getTtl_qty() {
		return ttl_qty;
	}

	public List getBilldetaillist() {
		return billdetaillist;
	}

	public void setBilldetaillist(List billdetaillist) {
		this.billdetaillist = billdetaillist;
	}
}
