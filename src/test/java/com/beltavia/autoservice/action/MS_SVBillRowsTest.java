/*
 * Checks how the service bill prices its four row lists and keeps its totals. List 0 holds service
 * items, list 1 issued materials, list 2 returned materials and list 3 other costs. Each test
 * edits rows with updateDetail or posts row events such as insert, delete, expand and reprice. It
 * then checks row amounts, the bill's split totals and, through assertTotals, that each total
 * still equals its rows' sum. Prices come from seed data: S001 at 300 before discount, material
 * 0005 at 75, and the owner's card with 10% off labour and 5% off materials.
 */
package com.beltavia.autoservice.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beltavia.StrutsTestSupport;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVCostDetail;
import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.basic.cmd.BaseDAO;
import com.beltavia.fullvehicle.objects.pojo.VehicleHFObject;
import com.beltavia.inv.objects.po.MS_INVBillDetail;

import java.util.List;

import org.junit.Test;

/**
 * The service bill's rows (SV8-SV17, SV30): prices, totals, expansions and the bill-wide discount and tax.
 */
public class MS_SVBillRowsTest extends StrutsTestSupport {
	static final String PATH = "/mssvbillAction.do";

	public MS_SVBillRowsTest() {
		super(PATH);
	}

	private MS_SVBillActionForm form() {
		return (MS_SVBillActionForm) form("MS_SVBillActionForm");
	}

	private MS_SVBill bill() {
		return (MS_SVBill) form().getMetaObject();
	}

	private MS_SVItemDetail item(int row) {
		return (MS_SVItemDetail) bill().getDetailList(0).get(row);
	}

	private MS_INVBillDetail material(int ni, int row) {
		return (MS_INVBillDetail) bill().getDetailList(ni).get(row);
	}

	/** Sum of the amounts of list ni's rows; the matching bill total must equal it. */
	private double sum(int ni) {
		double s = 0;
		List list = bill().getDetailList(ni);
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			// Rows are told apart by class because cost rows keep their amount in getAmt.
			if (o instanceof MS_SVItemDetail)
				s += ((MS_SVItemDetail) o).getAmount();
			else if (o instanceof MS_INVBillDetail)
				s += ((MS_INVBillDetail) o).getAmount();
			else
				s += ((MS_SVCostDetail) o).getAmt();
		}
		return s;
	}

	/** the answer's update list sets name to value */
	private boolean answers(String name, String value) {
		// Each update-list entry is a name and value pair the answer uses to refresh a cell on the
		// page.
		for (String[] one : form().getUpdatelist())
			if (one[0].equals(name) && one[1].equals(value))
				return true;
		return false;
	}

	private void assertTotals() {
		assertEquals(sum(0), bill().getGs_amt(), 0.001);
		assertEquals(sum(1), bill().getCl_amt(), 0.001);
		// The material total is kept both on the bill and on its issue bill.
		assertEquals(sum(1), bill().getOut_materialbill().getTtl_amt(), 0.001);
		assertEquals(sum(3), bill().getOrther_cost(), 0.001);
		// List 2, the returned materials, stays out of the bill total.
		assertEquals(sum(0) + sum(1) + sum(3), bill().getTtl_amt(), 0.001);
	}

	@Test
	public void itemRowsTakeCardPricesAndKeepTheTotals() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "1");
		update("tax_rate", "13");
		update("associatorl", "VIP0001");
		updateDetail(0, 0, "sv_item", "S004"); // a card item: 1 x 180
		updateDetail(0, 1, "sv_item", "S001"); // the card's labour discount 10%
		assertEquals(3, item(0).getAcct_type().intValue());
		assertEquals(180, item(0).getAmount(), 0.001);
		// 20.71 is 180 × 13 / 113, the tax contained in a tax-inclusive amount.
		assertEquals(20.71, item(0).getTax_amt(), 0.001);
		assertEquals(10, item(1).getAgio(), 0.001);
		// 270 is 300 less the card's 10%.
		assertEquals(270, item(1).getAmount(), 0.001);
		assertEquals(180, bill().getCard_amt(), 0.001);
		updateDetail(0, 0, "std_man_hour", "2");
		updateDetail(0, 1, "amount", "500");
		updateDetail(0, 0, "acct_type", "2"); // claim: the claim hours, no discount, the claim supplier
		assertEquals(1.5, item(0).getStd_man_hour(), 0.001);
		// The claim row drops the discount: 1.5 claim hours and an amount of 270.
		assertEquals(270, item(0).getAmount(), 0.001);
		// The typed 500 keeps the row's 10% discount, giving 450.
		assertEquals(450, item(1).getAmount(), 0.001);
		assertEquals(270, bill().getSb_amt(), 0.001);
		assertEquals("GYS001", bill().getSb_factory().getCode());
		assertTotals();

		// A negative discount is refused and the old value kept.
		updateDetail(0, 1, "agio", "-5");
		assertEquals("不允许负折扣，请输入正确的折扣！", form().getErrmessage());
		assertEquals(10, item(1).getAgio(), 0.001);
		signIn("clerk");
		updateDetail(0, 1, "agio", "15"); // above the clerk's 10%: the page is asked
		assertTrue(form().getRefreshCode().startsWith("showAgioConfirm(1,"));
		// Until the page confirms, the amount stays as it was.
		assertEquals(450, item(1).getAmount(), 0.001);
		assertTotals();
	}

	@Test
	public void anItemTypeThatMakesTheRowACardItemMovesItsAmountToTheCard() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "2");
		updateDetail(0, 0, "sv_item", "S004");
		updateDetail(0, 0, "acct_type", "0"); // self-pay, although the owner's card holds the item
		updateDetail(0, 0, "item_type", "02");
		// Item type 02 makes the row a card item (type 3) and moves its amount off the customer's
		// share.
		assertEquals(3, item(0).getAcct_type().intValue());
		assertEquals(360, bill().getCard_amt(), 0.001);
		assertEquals(0, bill().getCust_amt(), 0.001);
	}

	@Test
	public void materialRowsTakeStockPricesAndWarehouses() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "2");
		updateDetail(1, 0, "item_no", "0005");
		updateDetail(1, 1, "item_no", "0006");
		assertEquals(75, material(1, 0).getO_price(), 0.001); // the stock row's sale price
		assertEquals("01", material(1, 0).getWh().getCode());
		assertEquals("B2405", material(1, 0).getItemattribute().getBatch_no());
		updateDetail(1, 0, "js_qty", "2");
		updateDetail(1, 0, "agio", "10");
		updateDetail(1, 1, "acct_type", "2"); // the claim price
		// 135 = 2 × 75 less 10%.
		assertEquals(135, material(1, 0).getAmount(), 0.001);
		// 220 is 0006's claim price, and it also fills the bill's claim total.
		assertEquals(220, material(1, 1).getAmount(), 0.001);
		assertEquals(220, bill().getSb_amt(), 0.001);
		updateDetail(1, 0, "wh", "02");
		assertEquals("辅料仓库", material(1, 0).getWh().getWh_name());
		// An empty warehouse code clears the warehouse with no error.
		updateDetail(1, 0, "wh", "");
		assertEquals(null, form().getErrmessage());
		assertTrue(material(1, 0).getWh().isEmpty());
		// Row 2 is the blank row after the two filled ones.
		updateDetail(1, 2, "item_no", "NOPE");
		assertEquals("商品不存在，请双击或按F2查询!", form().getErrmessage());
		assertTotals();
	}

	@Test
	public void returnedMaterialRowsKeepTheirOwnTotal() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "2");
		// Returned rows take price and quantity by hand: 5 × 2 = 10.
		updateDetail(2, 0, "item_no", "0002");
		updateDetail(2, 0, "price", "5");
		updateDetail(2, 0, "qty", "2");
		updateDetail(2, 0, "old_cl", "1");
		assertEquals("01", material(2, 0).getWh().getCode()); // the user's warehouse
		assertEquals(10, material(2, 0).getAmount(), 0.001);
		assertEquals(10, bill().getBadinbill().getTtl_amt(), 0.001);
		assertEquals(1, material(2, 0).getOld_cl().intValue());
		// The amount goes to the return bill, and the bill total stays 0.
		assertEquals(0, bill().getTtl_amt(), 0.001);
		// Old-part handling 1 was taken; 7 is refused.
		updateDetail(2, 0, "old_cl", "7");
		assertTrue(form().getErrmessage().contains("请正确输入旧件处理"));
	}

	@Test
	public void costRowsTakeTheirAmountTaxAccountAndSupplier() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "2");
		update("tax_rate", "13");
		updateDetail(3, 0, "sv_cost", "01");
		assertEquals(200, bill().getOrther_cost(), 0.001); // the cost's default amount
		updateDetail(3, 0, "amount", "300");
		updateDetail(3, 0, "tax_rate", "6");
		updateDetail(3, 0, "acct_type", "2");
		updateDetail(3, 0, "tw_factory", "GYS001");
		MS_SVCostDetail cost = (MS_SVCostDetail) bill().getDetailList(3).get(0);
		// 16.98 is 300 × 6 / 106: the row's own 6% applies, not the bill's 13%.
		assertEquals(16.98, cost.getTax_amt(), 0.001);
		assertEquals(16.98, bill().getTax_amt(), 0.001);
		// The claim account type puts the 300 in the claim total and the supplier on the bill.
		assertEquals(300, bill().getSb_amt(), 0.001);
		assertEquals("GYS001", bill().getSb_factory().getCode());
		assertEquals("丰田汽车销售长沙公司", cost.getTw_factory().getCust_name());
		updateDetail(3, 1, "amount", "50");
		// Row 1 has no cost item yet, so an amount alone is refused.
		assertEquals("请先输入费用项目，再输金额！", form().getErrmessage());
		assertTotals();
	}

	@Test
	public void followUpItemsTakeStatusDateAndStaff() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "2");
		// Follow-up fields go to the form's follow-up list, whose index 1 is read back below.
		updateDetail(0, 1, "hfItem_status", "false");
		updateDetail(0, 1, "hfItem_strdate", "2027-01-15");
		updateDetail(0, 1, "hfItem_staff", "clerk");
		VehicleHFObject hf = (VehicleHFObject) form().getHfitemList().get(1);
		assertFalse(hf.getStatus());
		assertEquals("2027-01-15", hf.getStrdate());
		assertEquals("李娜", hf.getStaff().getStaff_name());
		// An unknown staff code keeps the current staff and offers the staff screen.
		updateDetail(0, 1, "hfItem_staff", "nobody");
		assertTrue(form().getRefreshCode().contains("openWin('msstaffAction.do?")); // admin may add the staff
		assertEquals("李娜", hf.getStaff().getStaff_name());
	}

	@Test
	public void rowsAreInsertedAndDeletedButNotConfirmedOnes() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "2");
		updateDetail(0, 0, "sv_item", "S004");
		updateDetail(0, 1, "sv_item", "S001");
		updateDetail(1, 0, "item_no", "0005");
		// Inserts a blank row at item row 1 and at material row 0; the updates below fill them.
		send(PATH, "event", "insertdetail", "detail_current", "0", "currentrow", "1");
		send(PATH, "event", "insertdetail", "detail_current", "1", "currentrow", "0");
		updateDetail(0, 1, "sv_item", "S002");
		updateDetail(1, 0, "item_no", "0006");
		assertEquals("S002", item(1).getSv_item().getCode());
		assertEquals("0006", material(1, 0).getProduct().getCode());
		// Deleting item row 0 (S004) and material row 1 (0005) leaves S002 first.
		send(PATH, "event", "deletedetail", "detail_current", "0", "currentrow", "0");
		send(PATH, "event", "deletedetail", "detail_current", "1", "currentrow", "1");
		assertEquals("S002", item(0).getSv_item().getCode());
		// Items are S002, S001 and a blank row; materials are 0006 and a blank row.
		assertEquals(3, bill().getDetailList(0).size());
		assertEquals(2, bill().getDetailList(1).size());
		assertTotals();

		item(0).setConfirm_date("2026-12-01"); // as the technician confirm leaves it
		// A row with a confirm date is kept and the delete refused.
		send(PATH, "event", "deletedetail", "detail_current", "0", "currentrow", "0");
		assertEquals("已经确认，不可删除！", form().getErrmessage());
		assertEquals("S002", item(0).getSv_item().getCode());
	}

	@Test
	public void aServiceItemExpandsIntoItsSubItems() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "1");
		updateDetail(0, 0, "sv_item", "S004");
		updateDetail(0, 1, "sv_item", "S003");
		send(PATH, "event", "save");
		String stale = "update MS_SVBill vo set vo.last_update_date = vo.last_update_date + ?1 where vo.id = ?2";
		new BaseDAO().executeHQL(stale, 1L, bill().getId()); // saved by another user meanwhile
		// With the stored date moved on, the expansion leaves row 1 as S003.
		send(PATH, "event", "exp_svitem", "detail_current", "0", "currentrow", "1");
		assertEquals("S003", item(1).getSv_item().getCode());
		new BaseDAO().executeHQL(stale, -1L, bill().getId());
		send(PATH, "event", "exp_svitem", "detail_current", "0", "currentrow", "1");
		// The JSON answer carries an empty errmessage on success.
		assertTrue(response.getContentAsString().contains("\"errmessage\":\"\""));
		// S003 is replaced in place by its sub-items S001 and S002, one row more in all.
		assertEquals("S001", item(1).getSv_item().getCode());
		assertEquals(270, item(1).getAmount(), 0.001); // the card's 10% labour discount, not the sub-item's 5%
		assertEquals("S002", item(2).getSv_item().getCode());
		assertEquals(4, bill().getDetailList(0).size());
		assertTotals();
		updateDetail(1, 0, "item_no", "0001"); // the other lists keep their blank row
		assertEquals("0001", material(1, 0).getProduct().getCode());
	}

	@Test
	public void theChosenItemsBringTheirAutomaticMaterials() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "1");
		updateDetail(0, 0, "sv_item", "S001");
		updateDetail(0, 1, "sv_item", "S002");
		// Adds the chosen items' automatic materials into list 1.
		send(PATH, "event", "expsvmaterial", "detail_current", "1");
		assertEquals("0005", material(1, 0).getProduct().getCode()); // any model
		assertEquals(4, material(1, 0).getJs_qty(), 0.001);
		assertEquals("0006", material(1, 1).getProduct().getCode()); // the vehicle's model
		assertEquals(266, material(1, 1).getAmount(), 0.001);
		assertTotals();
		// Run again, it finds nothing left to add and is refused.
		send(PATH, "event", "expsvmaterial", "detail_current", "1");
		assertEquals("\u65e0\u53ef\u5c55\u5f00\u7684\u9879\u76ee!", form().getErrmessage());
	}

	@Test
	public void aMaterialExpandsIntoItsBom() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "2");
		updateDetail(1, 0, "item_no", "0005");
		updateDetail(1, 1, "item_no", "0006");
		send(PATH, "event", "doExpBom", "detail_current", "1", "currentrow", "1"); // 1 to settle: 4 x 0001 and 1 x 0002
		assertEquals("0001", material(1, 1).getProduct().getCode());
		assertEquals(4, material(1, 1).getQty(), 0.001);
		assertEquals(209, material(1, 1).getAmount(), 0.001); // 4 x 55, the card's 5% off
		assertEquals("0002", material(1, 2).getProduct().getCode());
		assertEquals(1, material(1, 2).getQty(), 0.001);
		assertTotals();
	}

	@Test
	public void warrantyRowsAreRepricedAtThePurchasePrice() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "2");
		updateDetail(1, 0, "item_no", "0005");
		updateDetail(1, 1, "item_no", "0006");
		updateDetail(1, 2, "item_no", "0002");
		updateDetail(1, 0, "acct_type", "2");
		updateDetail(1, 1, "acct_type", "2");
		// changesbprice reprices only the claim rows of list 1.
		send(PATH, "event", "changesbprice", "detail_current", "1");
		assertEquals(45, material(1, 0).getAmount(), 0.001);
		assertEquals(200, material(1, 1).getAmount(), 0.001);
		assertEquals(23.75, material(1, 2).getAmount(), 0.001); // self-paid: kept, with the card's 5% off
		// 245 = 45 + 200, from the claim rows only.
		assertEquals(245, bill().getSb_amt(), 0.001);
		assertTotals();
	}

	@Test
	public void billWideDiscountTaxRateAndTaxFlagReachTheirRows() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "2");
		update("tax_rate", "13");
		updateDetail(0, 0, "sv_item", "S001");
		updateDetail(1, 0, "item_no", "0005");
		// the page sends the tab it shows, whichever field changes
		send(PATH, "event", "update", "currentfield", "item_agio", "currentfieldvalue", "10", "detail_current", "1");
		assertTrue(answers("metaObject.svitemdetaillist[0].amount", "270.0")); // the page's cells are refreshed
		assertTrue(answers("metaObject.gs_amt", "270.0"));
		// 20% off 75 gives 60, and the item row keeps its 270.
		send(PATH, "event", "update", "currentfield", "material_agio", "currentfieldvalue", "20", "detail_current", "0");
		assertEquals(270, item(0).getAmount(), 0.001);
		assertEquals(60, material(1, 0).getAmount(), 0.001);
		assertTotals();
		send(PATH, "event", "update", "currentfield", "item_tax_rate", "currentfieldvalue", "6", "detail_current", "1");
		send(PATH, "event", "update", "currentfield", "material_tax_rate", "currentfieldvalue", "6", "detail_current", "0");
		// With the tax flags off, 6% tax goes on top: 270 + 16.2 = 286.2 and 60 + 3.6 = 63.6.
		send(PATH, "event", "update", "currentfield", "tax_flag", "currentfieldvalue", "false", "detail_current", "1");
		send(PATH, "event", "update", "currentfield", "out_materialbill.tax_flag", "currentfieldvalue", "false", "detail_current", "0");
		assertEquals(286.2, item(0).getAmount(), 0.001); // 270 plus 6% tax
		assertEquals(63.6, material(1, 0).getAmount(), 0.001);
		assertEquals(16.2 + 3.6, bill().getTax_amt(), 0.001);
		assertTotals();
	}
}
