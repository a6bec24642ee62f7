/*
 * Drives the service bill screen end to end by posting events ("new", "save", "confirm",
 * "unconfirm", "jt_confirm", "differ_bill", ...) to one action path. After each event the tests
 * read the bill object, error message and refresh script from the form kept in the session, and
 * read database rows through sqlValue. billAt builds the common starting bill and steps its
 * status, so most tests begin from a known status. Tests that change shared state (customer 1's
 * is_hf flag, SysSet statics, the session or signed-in user) set it back in @After or in finally
 * blocks, so later tests are not affected.
 */
package com.beltavia.autoservice.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltavia.StrutsTestSupport;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.basic.SysSet;
import com.beltavia.basic.cmd.BaseDAO;
import com.beltavia.sm.objects.po.MS_Staff;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * The service bill's workflow (SV6, SV7, SV18-SV21, SV28, SV29), through the ActionServlet.
 */
public class MS_SVBillWorkflowTest extends StrutsTestSupport {
	/**
	 * The constructor hands this path to the support class, and every send in the class posts to
	 * it.
	 */
	static final String PATH = "/mssvbillAction.do";

	public MS_SVBillWorkflowTest() {
		super(PATH);
	}

	/** customer 1 (owner of vehicle 2) accepts follow-up plans during these tests */
	@Before
	public void acceptFollowUps() {
		// Runs before every test. restoreCustomer sets the flag back to TRUE afterwards, so
		// follow-up rows and kind-9 SMS counted by one test never depend on what an earlier test
		// left behind.
		new BaseDAO().executeHQL("update MS_Customer vo set vo.is_hf = ?1 where vo.id = ?2", Boolean.FALSE, 1L);
	}

	@After
	public void restoreCustomer() {
		new BaseDAO().executeHQL("update MS_Customer vo set vo.is_hf = ?1 where vo.id = ?2", Boolean.TRUE, 1L);
	}

	/**
	 * The form is looked up by name and lives across sends, so each helper sees the state left by
	 * the most recent event.
	 */
	private MS_SVBillActionForm form() {
		return (MS_SVBillActionForm) form("MS_SVBillActionForm");
	}

	private MS_SVBill bill() {
		return (MS_SVBill) form().getMetaObject();
	}

	private String err() {
		return form().getErrmessage();
	}

	/**
	 * count(*) is read through Number and widened to long, so callers can compare with long
	 * literals whatever numeric type the driver returns.
	 */
	private long count(String sql, Object... params) throws Exception {
		return ((Number) sqlValue(sql, params)).longValue();
	}

	/** unsent SMS of a kind (8 finish notice, 9 follow-up) queued for a bill */
	private long sms(String kind) throws Exception {
		// Matches queued SMS to the bill through the mobile row's BILLNO and to the kind through
		// the data set's CODE_ID, reached via the message's TYPE_ID.
		return count("select count(*) from MS_SMSQueueSMobile m join MS_SMSQueueS s on s.SMS_ID = m.SMS_ID join MS_DataSet d on d.DATA_ID = s.TYPE_ID"
				+ " where m.BILLNO = ? and d.CODE_ID = ?", bill().getCode(), kind);
	}

	/**
	 * A saved bill for vehicle 2 with three item rows (self-pay, insurance, warranty) and two materials (insurance,
	 * self-pay), confirmed up to status (from 1 on: intake, main maintainers set, then one confirm a step).
	 */
	private Long billAt(int status) throws Exception {
		// Detail list 0 holds item rows and list 1 material rows. Each row's acct_type is left at
		// its default (self-pay) or set to 1 (insurance) or 2 (warranty).
		send(PATH, "event", "new", "vehicle_id", "2");
		for (int r = 0; r < 3; r++)
			updateDetail(0, r, "sv_item", "S004");
		updateDetail(1, 0, "item_no", "0005");
		updateDetail(1, 1, "item_no", "0001");
		updateDetail(0, 1, "acct_type", "1");
		updateDetail(0, 2, "acct_type", "2");
		updateDetail(1, 0, "acct_type", "1");
		send(PATH, "event", "save");
		if (status > 0) {
			// The intake confirm (flownode 0) moves the bill from 0 to 1. The next confirm refuses
			// to run until every item row has a main maintainer, so one is set here.
			send(PATH, "event", "confirm", "flownode", "0");
			for (int r = 0; r < 3; r++)
				updateDetail(0, r, "main_maintenance", "clerk");
		}
		// Each plain confirm raises the status by one. For billAt(3): intake gives 1, then s = 1
		// and s = 2 give two confirms, ending at 3.
		for (int s = 1; s < status; s++)
			send(PATH, "event", "confirm");
		assertEquals(status, bill().getBill_status().intValue());
		return bill().getId();
	}

	/**
	 * Walks one bill through every confirm step from 0 to 6 and checks each step's guard message
	 * and side effects.
	 */
	@Test
	public void confirmStepsFromDraftToClosed() throws Exception {
		Long id = billAt(0);
		// The member card and a strike amount of 100 are set on the draft, but the card is only
		// charged at the step to status 5.
		update("associatorl", "VIP0001");
		update("card_strike_amt", "100");
		// Only flownode 0 is accepted as intake; flownode 2 on a draft is refused.
		send(PATH, "event", "confirm", "flownode", "2");
		assertEquals("此处不可作接车处理!", err());
		send(PATH, "event", "confirm", "flownode", "0");
		send(PATH, "event", "confirm");
		assertEquals("请指定主修人员", err());
		for (int r = 0; r < 3; r++)
			updateDetail(0, r, "main_maintenance", "clerk");
		send(PATH, "event", "confirm");
		// Confirming stores the maintainer on all three item rows as value 2.
		assertEquals(3L, count("select count(*) from MS_SVItemDetail where SV_ID = ? and MAIN_MAINTENANCE = 2", id));
		// sendFinishMsg queues exactly one kind-8 message when the bill reaches status 3.
		send(PATH, "event", "confirm", "sendFinishMsg", "true");
		assertEquals(3, bill().getBill_status().intValue());
		assertEquals(1L, sms("8"));

		update("bill_from", "2"); // a bill from another system needs its outside number
		// Settlement checks the outside number before the card password, so the first refusal here
		// is about the missing number.
		send(PATH, "event", "confirm", "associatorl_password", "123456");
		assertEquals("其他系统导入的单据没有系统外单号，不可结算!", err());
		update("f_bill_no", "EXT-1");
		send(PATH, "event", "confirm", "associatorl_password", "bad");
		assertEquals("会员卡密码错误!", err());
		send(PATH, "event", "confirm", "associatorl_password", "123456", "issendmessage", "true");
		assertEquals(4, bill().getBill_status().intValue());
		assertNotNull(sqlValue("select BALANCE_DATE from MS_SVMaster where SV_ID = ?", id));
		// Settlement to status 4 stamps BALANCE_DATE and creates one claim record because
		// insurance rows exist. It also adds two track rows of type 1, and issendmessage queues
		// one kind-9 message.
		assertEquals(1L, count("select count(*) from MS_CXBillMaster where SV_ID = ?", id)); // an insurance row
		assertEquals(2L, count("select count(*) from MS_CustTrack where SV_ID = ? and TRACK_TYPE = 1", id));
		assertEquals(1L, sms("9"));

		// The balance is read before the payment step so the 100 deduction can be checked exactly.
		double balance = ((Number) sqlValue("select BALANCE from MS_Associatorl where ASSOCIATORL_ID = 1")).doubleValue();
		send(PATH, "event", "confirm");
		assertEquals(5, bill().getBill_status().intValue());
		// On payment the refresh script asks the page to write the card.
		assertTrue(form().getRefreshCode().contains("doWriteCard"));
		assertEquals(balance - 100, ((Number) sqlValue("select BALANCE from MS_Associatorl where ASSOCIATORL_ID = 1")).doubleValue(), 0.001);
		send(PATH, "event", "confirm");
		// The step to 6 stamps OUT_SHOP_DATE; any confirm after that is refused as already
		// finished.
		assertNotNull(sqlValue("select OUT_SHOP_DATE from MS_SVMaster where SV_ID = ? and BILL_STATUS = 6", id));
		send(PATH, "event", "confirm");
		assertEquals("单据已处理完成!", err());
	}

	/**
	 * A payment refused for low card balance must leave no follow-up plan behind.
	 */
	@Test
	public void aPaymentThatFailsPlansNoFollowUp() throws Exception {
		Long id = billAt(4);
		update("associatorl", "VIP0001");
		update("card_strike_amt", "99999");
		// Removing the settlement's own track rows makes the final count of 0 show that the failed
		// payment added none.
		new BaseDAO().executeHQL("delete from MS_CustTrack vo where vo.sv_id = ?1", id); // the settlement's plans
		SysSet.svms6 = 1; // follow-ups are planned at payment
		try {
			send(PATH, "event", "confirm", "associatorl_password", "123456");
		} finally {
			// Reset in finally so the static stays 0 for later tests even if send throws.
			SysSet.svms6 = 0;
		}
		assertEquals("会员卡余额不足!", err());
		assertEquals(0L, count("select count(*) from MS_CustTrack where SV_ID = ?", id));
	}

	/**
	 * A bill whose only row is an insurance cost row (list 3, cost 01) still creates one claim
	 * record at settlement. The three confirms after intake take it from 1 to 4.
	 */
	@Test
	public void settlingInsuranceCostRowsAloneMakesTheClaimRecord() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "2");
		updateDetail(3, 0, "sv_cost", "01");
		updateDetail(3, 0, "acct_type", "1");
		send(PATH, "event", "save");
		send(PATH, "event", "confirm", "flownode", "0");
		for (int s = 1; s < 4; s++)
			send(PATH, "event", "confirm");
		assertEquals(4, bill().getBill_status().intValue());
		assertEquals(1L, count("select count(*) from MS_CXBillMaster where SV_ID = ?", bill().getId()));
	}

	/**
	 * Unconfirm steps back one status per call, and each step has its own guard.
	 */
	@Test
	public void unconfirmStepsBackWithItsGuards() throws Exception {
		Long id = billAt(3);
		send(PATH, "event", "confirm", "issendmessage", "true");
		assertNotNull(sqlValue("select CONFIRM_DATE from MS_SVMaster where SV_ID = ? and OUT_SHOP_DATE is not null", id));
		// A claim record with status 1 blocks cancelling settlement, and the bill stays at 4 in
		// the database.
		new BaseDAO().executeHQL("update MS_CXBillMaster vo set vo.status = ?1 where vo.svbill.id = ?2", 1, id);
		send(PATH, "event", "unconfirm", "currentfield", "");
		assertEquals("该单据的出险档案已经审核，不可取消结算！", err());
		assertEquals(4, ((Number) sqlValue("select BILL_STATUS from MS_SVMaster where SV_ID = ?", id)).intValue());

		new BaseDAO().executeHQL("update MS_CXBillMaster vo set vo.status = ?1 where vo.svbill.id = ?2", 0, id);
		// With the claim record back at 0, unconfirm takes 4 to 3. It clears the three dates and
		// deletes the claim record, the track rows and the queued follow-up SMS.
		send(PATH, "event", "unconfirm", "currentfield", "");
		assertEquals(3, bill().getBill_status().intValue());
		// settlement with sv006 = 1 also stamped the payment and exit dates
		assertNull(sqlValue("select coalesce(BALANCE_DATE, CONFIRM_DATE, OUT_SHOP_DATE) from MS_SVMaster where SV_ID = ?", id));
		assertEquals(0L, count("select count(*) from MS_CXBillMaster where SV_ID = ?", id));
		assertEquals(0L, count("select count(*) from MS_CustTrack where SV_ID = ?", id));
		assertEquals(0L, sms("9"));

		signIn("clerk"); // a clerk with the unconfirm right, past the 3 days he may edit
		((MS_Staff) session.getAttribute("user")).getModuledetail().put("004_001", "ABECU");
		// An out date far in the past puts the bill outside the clerk's edit time limit. Since the
		// rights string grants the module, the refusal comes from the limit and not from a missing
		// right.
		update("out_date", "2020-01-01");
		send(PATH, "event", "unconfirm", "currentfield", "");
		assertEquals("你要修改的单据已经超越了你的编辑时限", err());
		signIn("admin");

		// Three unconfirms take the bill from 3 to 0.
		for (int s = 3; s > 0; s--)
			send(PATH, "event", "unconfirm", "currentfield", "");
		// An unconfirm at 0 that carries a reason in un_description voids the bill to -1 and
		// writes the reason into sv_suggest. After that, unconfirm is refused.
		send(PATH, "event", "unconfirm", "currentfield", "un_description", "currentfieldvalue", "客户取消");
		assertEquals(-1, ((Number) sqlValue("select BILL_STATUS from MS_SVMaster where SV_ID = ?", id)).intValue());
		assertTrue(bill().getSv_suggest().contains("作废原因"));
		send(PATH, "event", "unconfirm", "currentfield", "");
		assertEquals("单据已作废!", err());
	}

	@Test
	public void unconfirmIsKeptToUsersWithTheRight() throws Exception {
		// The clerk lacks the unconfirm right, and the refused bill stays at 1 in the database.
		Long id = billAt(1);
		signIn("clerk");
		send(PATH, "event", "unconfirm", "currentfield", "");
		assertEquals("你无权做此操作!", err());
		assertEquals(1, ((Number) sqlValue("select BILL_STATUS from MS_SVMaster where SV_ID = ?", id)).intValue());
	}

	/**
	 * jt_confirm needs an end time on each row it confirms. The message numbers rows from 1, so
	 * row index 1 is reported as row 2.
	 */
	@Test
	public void technicianConfirmWritesMaintainerAndEndTime() throws Exception {
		Long id = billAt(2);
		updateDetail(0, 0, "end_time", "2024-05-01 10:00");
		send(PATH, "event", "jt_confirm");
		assertEquals("请输入第2行主修人或完工时间", err());
		updateDetail(0, 1, "end_time", "2024-05-01 11:00");
		// The third row, unticked for printing, is neither checked for an end time nor confirmed.
		// Only two rows get CONFIRM_DATE, and SEQ follows the row index.
		updateDetail(0, 2, "printitem", "false");
		send(PATH, "event", "jt_confirm");
		assertNull(err());
		assertEquals("", form().getRefreshCode());
		assertEquals("2024-05-01 11:00", sqlValue("select END_TIME from MS_SVItemDetail where SV_ID = ? and SEQ = 1 and MAIN_MAINTENANCE = 2", id));
		assertEquals(2L, count("select count(*) from MS_SVItemDetail where SV_ID = ? and CONFIRM_DATE is not null", id));
		assertNull(sqlValue("select CONFIRM_DATE from MS_SVItemDetail where SV_ID = ? and SEQ = 2", id));
		// A successful technician confirm also saves the bill, so the form's last update date
		// matches the database and the edit lock is released.
		assertEquals(bill().getLast_update_date(), sqlValue("select LAST_UPDATE_DATE from MS_SVMaster where SV_ID = ? and EDIT_FLAG is null", id));
	}

	/**
	 * EDIT_FLAG holds the session id of whoever is editing; tests switch between two
	 * MockHttpSession objects to act as two users.
	 */
	@Test
	public void forceEditTakesTheLockAndCancelReleasesIt() throws Exception {
		Long id = billAt(1);
		String lock = "select EDIT_FLAG from MS_SVMaster where SV_ID = ?";
		MockHttpSession first = session;
		// The first edit on an unlocked bill takes the lock for the current session.
		update("driver_name", "张三");
		assertEquals(first.getId(), sqlValue(lock, id));

		session = new MockHttpSession();
		signIn("admin");
		send(PATH, "event", "open", "SV_ID", "" + id);
		// Editing a bill locked by another session does not take the lock; the refresh script asks
		// to force the edit instead.
		update("driver_name", "李四");
		assertTrue(form().getRefreshCode().contains("doConfirmForceEdit"));
		send(PATH, "event", "doforceedit");
		MockHttpSession second = session;
		assertEquals(second.getId(), sqlValue(lock, id));

		session = first;
		// canceledit releases the lock only when the lock belongs to the calling session.
		send(PATH, "event", "canceledit"); // not its lock any more
		assertEquals(second.getId(), sqlValue(lock, id));
		session = second;
		send(PATH, "event", "canceledit");
		assertNull(sqlValue(lock, id));
	}

	/**
	 * Splitting moves insurance rows into a new bill coded "<code>-BX" with DIFFER_KIND 1.
	 */
	@Test
	public void splitMovesInsuranceRowsIntoANewBill() throws Exception {
		Long id = billAt(3);
		update("differ_kind", "1");
		send(PATH, "event", "differ_bill");
		Long bx = ((Number) sqlValue("select SV_ID from MS_SVMaster where SV_NO = ? and DIFFER_KIND = 1", bill().getCode() + "-BX")).longValue();
		// The original bill keeps no insurance amount and two of its three item rows, and its
		// stored total matches the form. The new bill is wholly insurance, so its BX_AMT equals
		// TTL_AMT, and it gets an INV016 material bill with the moved material row.
		assertEquals(0, bill().getBx_amt(), 0.001);
		assertEquals(2L, count("select count(*) from MS_SVItemDetail where SV_ID = ?", id));
		assertEquals(bill().getTtl_amt(), ((Number) sqlValue("select TTL_AMT from MS_SVMaster where SV_ID = ?", id)).doubleValue(), 0.001);
		assertEquals(sqlValue("select BX_AMT from MS_SVMaster where SV_ID = ?", bx), sqlValue("select TTL_AMT from MS_SVMaster where SV_ID = ?", bx));
		String material = "select count(*) from MS_INVBillDetail d join MS_INVBillMaster m on m.BILL_ID = d.BILL_ID where m.ORG_BILL_ID = ? and m.BILL_TYPE = 'INV016'";
		assertEquals(1L, count(material, bx));

		// Saving the original afterwards must not pull the moved rows back: each bill keeps one
		// material row.
		send(PATH, "event", "save"); // the moved rows stay in the new bill
		assertEquals(1L, count("select count(*) from MS_SVItemDetail where SV_ID = ? and ACCT_TYPE = 1", bx));
		assertEquals(1L, count(material, bx));
		assertEquals(1L, count(material, id));

		send(PATH, "event", "confirm");
		// A settled bill (status 4 after the confirm) can no longer be split.
		send(PATH, "event", "differ_bill");
		assertEquals("单据已结算,不可结算分单", err());
	}

	@Test
	public void profitAnalysisIsKeptToUsersWithTheCostRight() throws Exception {
		billAt(1);
		// The JSON response carries an empty errmessage. Profit is worked as amount minus cost,
		// with the amount equal to the bill total.
		send(PATH, "event", "doProfitAnalysis");
		assertTrue(response.getContentAsString().contains("\"errmessage\":\"\""));
		assertEquals(bill().getTtl_amt(), form().getOamt(), 0.001);
		assertTrue(form().getOcost() > 0);
		assertEquals(form().getOamt() - form().getOcost(), form().getOcprofit(), 0.001);
		signIn("clerk");
		send(PATH, "event", "doProfitAnalysis");
		assertEquals("抱歉，你没有成本权限", err());
	}

	@Test
	public void deleteAttachIsKeptToUsersWithTheUnconfirmRight() throws Exception {
		Long id = billAt(1);
		// Attach id 99 is saved first so the refused call can be seen to leave it in place.
		update("attach_bill_id", "99");
		send(PATH, "event", "save");
		signIn("clerk");
		send(PATH, "event", "deleteattach");
		assertEquals("此操作需具备反审核权限，请咨询管理员！", err());
		assertEquals(99L, ((Number) sqlValue("select ATTACH_BILL_ID from MS_SVMaster where SV_ID = ?", id)).longValue());
		signIn("admin");
		send(PATH, "event", "deleteattach");
		assertEquals("取消成功", err());
		assertNull(sqlValue("select ATTACH_BILL_ID from MS_SVMaster where SV_ID = ?", id));
	}

	@Test
	public void printSendsThePrintedRowsOnceTheStatusAllows() throws Exception {
		billAt(1);
		updateDetail(0, 1, "printitem", "false");
		// Row 1 is unticked for printing, so it is left out of SVITEM_BILL_SEQS while both
		// material rows are sent.
		send(PATH, "event", "print", "PRINT_TYPE", "0");
		assertEquals("doPrint('0','&SVITEM_BILL_SEQS=-1,0,2&BILL_SEQS=-1,0,1');", form().getRefreshCode());
		// With sy003 off, print type 3 is refused at status 1. The flag is restored in finally.
		SysSet.sy003 = false; // printing before the needed status is not allowed
		try {
			send(PATH, "event", "print", "PRINT_TYPE", "3");
			assertEquals("单据尚未审核到可以打印的状态!", err());
		} finally {
			SysSet.sy003 = true;
		}
	}
}
