package com.beltavia.autoservice.objects.po;

import static org.junit.Assert.assertEquals;

import com.beltavia.inv.objects.po.MS_INVBillDetail;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Product;

import org.junit.Test;

/**
 * The row calculations and the bill totals that the service bill's jobs rest on (no database).
 */
public class MS_SVBillTest {
	static final double D = 0.0001;

	private static MS_ServiceItemBase item(String billtype) {
		MS_ServiceItemBase item = new MS_ServiceItemBase();
		item.setId(new Long(1));
		item.setBilltype(billtype);
		return item;
	}

	private static MS_INVBillDetail material(double qty, double price, double agio, double rate) {
		MS_Product product = new MS_Product();
		product.setId(new Long(5));
		MS_INVBillDetail row = new MS_INVBillDetail(product);
		row.setQty(qty);
		row.setJs_qty(qty);
		row.setO_price(price);
		row.setAgio(agio);
		row.setTax_rate(rate);
		return row;
	}

	@Test
	public void itemRowByHoursOrFixedAmount() {
		// 2 hours at 50, 10% off, 13% tax: included 90 holds 10.35 tax; excluded 90 gets 11.70 on top
		MS_SVItemDetail row = new MS_SVItemDetail(item("SV001"));
		row.setStd_man_hour(2d);
		row.setO_price(50d);
		row.setAgio(10d);
		row.setTax_rate(13d);
		row.calculateAmount(Boolean.TRUE);
		assertEquals(100, row.getO_amount(), D);
		assertEquals(90, row.getAmount(), D);
		assertEquals(10.35, row.getTax_amt(), D);
		assertEquals(79.65, row.getAmount_ntax(), D);
		row.calculateAmount(Boolean.FALSE);
		assertEquals(90, row.getAmount_ntax(), D);
		assertEquals(11.7, row.getTax_amt(), D);
		assertEquals(101.7, row.getAmount(), D);
		// a new tax rate recalculates the row (doItemTax reads the amounts right after it)
		row.setTax_rate(0d);
		assertEquals(90, row.getAmount(), D);
		assertEquals(0, row.getTax_amt(), D);
		// commission: 1.5 commission hours at the hour price
		row.setJt_man_hour(1.5);
		row.calculateJtAmount();
		assertEquals(75, row.getJt_amt(), D);

		// fixed amount: the hour price is worked back from the amount
		MS_SVItemDetail fixed = new MS_SVItemDetail(item("SV003"));
		fixed.setStd_man_hour(2d);
		fixed.setO_amount(300d);
		fixed.calculateAll(Boolean.TRUE);
		assertEquals(150, fixed.getO_price(), D);
		assertEquals(300, fixed.getAmount(), D);
	}

	@Test
	public void materialRowAndCostRow() {
		// 2 x 75, 10% off, 13% tax included
		MS_INVBillDetail row = material(2, 75, 10, 13);
		row.calculateAll(Boolean.TRUE);
		assertEquals(150, row.getO_amount(), D);
		assertEquals(67.5, row.getPrice(), D);
		assertEquals(135, row.getAmount(), D);
		assertEquals(15.53, row.getTax_amt(), D);
		assertEquals(119.47, row.getAmount_ntax(), D);
		row.calculateAll(Boolean.FALSE);
		assertEquals(135, row.getAmount_ntax(), D);
		assertEquals(152.55, row.getAmount(), D);
		// 2 of a unit holding 6 base units are 12 base units
		row.setUnitqty(6d);
		assertEquals(12, row.getBasicunitqty(), D);

		// a cost amount includes its tax: 106 at 6% holds 6
		MS_SVCostDetail cost = new MS_SVCostDetail();
		cost.setAmt(106d);
		cost.setTax_rate(6d);
		assertEquals(6, cost.getTax_amt(), D);
	}

	@Test
	public void totalsFollowRepricingAndExpansion() {
		MS_SVBill bill = new MS_SVBill();
		// a row of 100 with 13 tax repriced to 120 with 15.6 moves the totals by +20 and +2.6
		bill.caculateTTLAmt(0, 100d, 13d, new Integer(0));
		bill.caculateTTLAmt(0, -100d, -13d, new Integer(0));
		bill.caculateTTLAmt(0, 120d, 15.6, new Integer(0));
		assertEquals(120, bill.getTtl_amt(), D);
		assertEquals(120, bill.getGs_amt(), D);
		assertEquals(120, bill.getCust_amt(), D);
		assertEquals(15.6, bill.getTax_amt(), D);

		// expanding a row of 100 into children of 60 and 50 raises the total by 10
		MS_SVBill exp = new MS_SVBill();
		exp.caculateTTLAmt(0, 100d, 0d, new Integer(0));
		exp.caculateTTLAmt(0, -100d, -0d, new Integer(0));
		exp.caculateTTLAmt(0, 60d, 0d, new Integer(0));
		exp.caculateTTLAmt(0, 50d, 0d, new Integer(0));
		assertEquals(110, exp.getTtl_amt(), D);

		// changing a material row from tax included to excluded: 100 becomes 113, the total rises by 13
		MS_SVBill tax = new MS_SVBill();
		MS_INVBillDetail row = material(1, 100, 0, 13);
		row.calculateAll(Boolean.TRUE);
		tax.caculateTTLAmt(1, row.getAmount(), row.getTax_amt(), row.getAcct_type());
		tax.caculateTTLAmt(1, -row.getAmount(), -row.getTax_amt(), row.getAcct_type());
		row.calculateAll(Boolean.FALSE);
		tax.caculateTTLAmt(1, row.getAmount(), row.getTax_amt(), row.getAcct_type());
		assertEquals(113, tax.getCl_amt(), D);
		assertEquals(13, tax.getTax_amt(), D);
	}

	@Test
	public void totalsByAccountType() {
		MS_SVBill bill = new MS_SVBill();
		bill.caculateTTLAmt(0, 100d, 0d, new Integer(0));
		bill.caculateTTLAmt(0, 300d, 0d, new Integer(1));
		bill.caculateTTLAmt(1, 50d, 0d, new Integer(2));
		bill.caculateTTLAmt(3, 20d, 0d, new Integer(3));
		bill.caculateTTLAmt(1, 40d, 0d, new Integer(7));
		bill.caculateTTLAmt(2, 999d, 0d, new Integer(0)); // returned parts are not charged
		bill.setAgio_amt(10d);
		assertEquals(510, bill.getTtl_amt(), D);
		assertEquals(400, bill.getGs_amt(), D);
		assertEquals(90, bill.getCl_amt(), D);
		assertEquals(20, bill.getOrther_cost(), D);
		assertEquals(100, bill.getCust_amt(), D);
		assertEquals(300, bill.getBx_amt(), D);
		assertEquals(300, bill.getBx_gs_amt(), D);
		assertEquals(0, bill.getBx_cl_amt(), D);
		assertEquals(50, bill.getSb_amt(), D);
		assertEquals(20, bill.getCard_amt(), D);
		assertEquals(90, bill.getAr_amt(), D);
		assertEquals(440, bill.getTtl_ar_amt(), D);
	}

	@Test
	public void recaculateByTaxChangeRecalculatesRowsAndTotals() {
		MS_SVBill bill = new MS_SVBill();
		bill.initObjects();
		MS_SVItemDetail item = (MS_SVItemDetail) bill.getDetailList(0).get(0);
		item.setSv_item(item("SV001"));
		item.setStd_man_hour(2d);
		item.setO_price(50d);
		item.setTax_rate(13d);
		MS_INVBillDetail row = material(1, 100, 0, 13);
		bill.getDetailList(1).set(0, row);
		MS_SVCostDetail cost = (MS_SVCostDetail) bill.getDetailList(3).get(0);
		cost.setCost(new MS_DataSet(new Integer(100)));
		cost.getCost().setId(new Long(110));
		cost.setAmt(20d);
		bill.setTax_flag(Boolean.FALSE);
		bill.getOut_materialbill().setTax_flag(Boolean.FALSE);
		bill.recaculateByTaxChange(bill);
		assertEquals(113, item.getAmount(), D);
		assertEquals(113, row.getAmount(), D);
		assertEquals(113, bill.getOut_materialbill().getTtl_amt(), D);
		assertEquals(1, bill.getOut_materialbill().getTtl_qty(), D);
		assertEquals(113, bill.getGs_amt(), D);
		assertEquals(113, bill.getCl_amt(), D);
		assertEquals(246, bill.getTtl_amt(), D);
		assertEquals(26, bill.getTax_amt(), D);
		assertEquals(246, bill.getCust_amt(), D);
	}
}
