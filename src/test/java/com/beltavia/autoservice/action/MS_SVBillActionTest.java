/*
 * Tests the service-bill screen end to end. Each test posts events to one action path and checks
 * what the action leaves on the session form: the bill object, its refresh script and error
 * message, and sometimes the rows saved in the database. The tests rely on seeded data: vehicles 1
 * and 2 with the same owner and member card, items S001 and S004, materials 0001 and 0005, and
 * quote 1. Several tests change that data.
 */
package com.beltavia.autoservice.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltavia.StrutsTestSupport;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.basic.SysSet;
import com.beltavia.basic.cmd.BaseDAO;
import com.beltavia.inv.objects.po.MS_INVBillDetail;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.Test;

/**
 * The service bill's first jobs (SV1-SV5, SV31), through the ActionServlet.
 */
public class MS_SVBillActionTest extends StrutsTestSupport {
	static final String PATH = "/mssvbillAction.do";

	public MS_SVBillActionTest() {
		super(PATH);
	}

	/**
	 * The form stays in the session under this name, so it carries over from one send to the next
	 * within a test.
	 */
	private MS_SVBillActionForm form() {
		return (MS_SVBillActionForm) form("MS_SVBillActionForm");
	}

	private MS_SVBill bill() {
		return (MS_SVBill) form().getMetaObject();
	}

	/** A new bill for vehicle 2 with two service items and two materials. */
	private void newBillWithRows() throws Exception {
		// Rows are filled by index: list 0 holds service items and list 1 materials. Filling the
		// last row makes the action append a blank one.
		send(PATH, "event", "new", "vehicle_id", "2");
		updateDetail(0, 0, "sv_item", "S004");
		updateDetail(0, 1, "sv_item", "S001");
		updateDetail(1, 0, "item_no", "0005");
		updateDetail(1, 1, "item_no", "0001");
	}

	@Test
	public void newBillTakesTheVehicleItsOwnerAndPrompts() throws Exception {
		assertEquals("/autoservice/svbill.jsp", send(PATH, "event", "new", "vehicle_id", "1"));
		assertEquals("湘A12345", bill().getVehicle().getCode());
		assertEquals("000001", bill().getCust().getCode());
		assertEquals("管理员", bill().getLister().getStaff_name());
		assertTrue(form().getRefreshCode().contains("doShowCustNote")); // the vehicle's owner has a note
		assertEquals("VIP0001", bill().getAssociatorl().getCode()); // the owner's member card
		// Moves vehicle 2's bills to status 6 before the second new bill. This changes data that
		// other tests share.
		new BaseDAO().executeHQL("update MS_SVBill set bill_status = 6 where vehicle.id = 2"); // other tests' open bills
		send(PATH, "event", "new", "vehicle_id", "2"); // the same owner, no appointment: card and debt warning
		assertEquals("VIP0001", bill().getAssociatorl().getCode());
		assertTrue(form().getRefreshCode().contains(StringEscapeUtils.escapeJavaScript("该客户目前还有150.0元欠款没有结清！")));
		// With no vehicle_id the new bill gets an empty vehicle rather than a null one.
		send(PATH, "event", "new");
		assertTrue(bill().getVehicle().isEmpty());
	}

	@Test
	public void rowsKeepTheBillTotalsAndUnknownItemsAreRefused() throws Exception {
		newBillWithRows();
		MS_SVItemDetail first = (MS_SVItemDetail) bill().getDetailList(0).get(0);
		MS_SVItemDetail second = (MS_SVItemDetail) bill().getDetailList(0).get(1);
		// The 0.001 delta absorbs double rounding in the sums.
		assertEquals(first.getAmount() + second.getAmount(), bill().getGs_amt(), 0.001);
		MS_INVBillDetail m1 = (MS_INVBillDetail) bill().getDetailList(1).get(0);
		MS_INVBillDetail m2 = (MS_INVBillDetail) bill().getDetailList(1).get(1);
		assertEquals(m1.getAmount() + m2.getAmount(), bill().getCl_amt(), 0.001);
		assertEquals(3, bill().getDetailList(0).size()); // a blank row for the next entry
		// Row 2 is the trailing blank row; the unknown code leaves its error on the form.
		updateDetail(0, 2, "sv_item", "NOPE");
		assertEquals("维修项目不存在，请双击或按F2查询!", form().getErrmessage());
	}

	@Test
	public void saveOpenAndCopy() throws Exception {
		newBillWithRows();
		// Save answers through the hidden-update page rather than the bill page.
		assertEquals("/common/updatebyhide.jsp", send(PATH, "event", "save"));
		Long id = bill().getId();
		assertNotNull(id);
		assertNotNull(bill().getCode());
		double total = bill().getTtl_amt();
		// Only the two filled item rows are stored, not the blank one.
		assertEquals(2L, ((Number) sqlValue("select count(*) from MS_SVItemDetail where SV_ID = ?", id)).longValue());

		send(PATH, "event", "new");
		assertEquals("/autoservice/svbill.jsp", send(PATH, "event", "open", "SV_ID", "" + id));
		assertEquals(id, bill().getId());
		assertEquals(total, bill().getTtl_amt(), 0.001);
		// The material list also ends in a blank row, hence the minus one.
		assertEquals(2, bill().getOut_materialbill().getBilldetaillist().size() - 1);

		// Copy clears the bill id and the row ids but keeps the rows' content.
		send(PATH, "event", "copy");
		assertNull(bill().getId());
		assertNull(((MS_SVItemDetail) bill().getDetailList(0).get(0)).getId());
		assertEquals("S004", ((MS_SVItemDetail) bill().getDetailList(0).get(0)).getSv_item().getCode());
	}

	@Test
	public void openFromAQuoteMakesTheBill() throws Exception {
		// Opening with billid turns quote 1 into a bill that is stored at once, as the id and the
		// database total show.
		send(PATH, "event", "open", "billid", "1");
		assertEquals(Long.valueOf(1), bill().getBj_bill_id());
		assertNotNull(bill().getId());
		assertEquals(2, bill().getDetailList(0).size() - 1);
		assertEquals(820, bill().getTtl_amt(), 0.001); // items 540 + materials 280
		assertEquals(820, ((Number) sqlValue("select TTL_AMT from MS_SVMaster where SV_ID = ?", bill().getId())).doubleValue(), 0.001);
		updateDetail(0, 0, "tax_rate", "13"); // a row taken from the quote has no tax flag of its own yet
		// The bill's tax follows the row at once, without a save.
		assertEquals(27.61, ((MS_SVItemDetail) bill().getDetailList(0).get(0)).getTax_amt(), 0.001);
		assertEquals(27.61, bill().getTax_amt(), 0.001);
		// An empty billid is taken as an unsaved quote and refused.
		send(PATH, "event", "open", "billid", "");
		assertEquals("报价单尚未存档，不可增加维修单！", form().getErrmessage());
	}

	@Test
	public void reopeningFromTheQuoteBringsBackEachMissingRowOnce() throws Exception {
		SysSet.sv030 = 1; // the quote's materials come too
		new BaseDAO().executeSQL("update MS_SVBJMaterialDetail set UNITTYPE = 1 where BJMATERIAL_ID = 1");
		// The finally block puts back the static switch and the seed row even when an assertion
		// fails, since other tests share both.
		try {
			send(PATH, "event", "open", "billid", "1", "bsvid", "0"); // the quote's bill
			assertEquals(Integer.valueOf(1), ((MS_INVBillDetail) bill().getDetailList(1).get(0)).getUnittype());
			// Deletes item row 1 and material row 0 and saves, so the bill lacks one row of each
			// that the quote has.
			send(PATH, "event", "deletedetail", "detail_current", "0", "currentrow", "1");
			send(PATH, "event", "deletedetail", "detail_current", "1", "currentrow", "0");
			send(PATH, "event", "save");
			send(PATH, "event", "open", "billid", "1", "bsvid", "0");
			// Two item rows plus the blank one: S004 is kept and S001 comes back once, not twice.
			assertEquals(3, bill().getDetailList(0).size());
			assertEquals("S004", ((MS_SVItemDetail) bill().getDetailList(0).get(0)).getSv_item().getCode());
			assertEquals("S001", ((MS_SVItemDetail) bill().getDetailList(0).get(1)).getSv_item().getCode());
			assertEquals(2, bill().getDetailList(1).size());
			assertEquals("0006", ((MS_INVBillDetail) bill().getDetailList(1).get(0)).getProduct().getCode());
		} finally {
			SysSet.sv030 = 0;
			new BaseDAO().executeSQL("update MS_SVBJMaterialDetail set UNITTYPE = 0 where BJMATERIAL_ID = 1");
		}
	}

	@Test
	public void updateSetsAMasterField() throws Exception {
		newBillWithRows();
		// update posts a master field by name, and a numeric field is parsed from its text.
		update("driver_name", "李师傅");
		assertEquals("李师傅", bill().getDriver_name());
		update("in_milimetre", "12345");
		assertEquals(12345, bill().getIn_milimetre(), 0.001);
	}

	@Test
	public void outMaterialScreenRunsTheSameAction() throws Exception {
		newBillWithRows();
		send(PATH, "event", "save");
		Long id = bill().getId();
		// A second action path runs the same action but keeps its form under another session name.
		assertEquals("/autoservice/svbill.jsp", send("/mssvbilloutmaterialAction.do", "event", "open", "SV_ID", "" + id));
		MS_SVBill bill = (MS_SVBill) form("MS_SVBillOutMaterialForm").getMetaObject();
		assertEquals(id, bill.getId());
		assertEquals("0005", ((MS_INVBillDetail) bill.getDetailList(1).get(0)).getProduct().getCode());
	}
}
