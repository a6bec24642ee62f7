/*
 * Drives the prospect action through the servlet by sending request parameters to PATH and
 * checking the returned forward path, the form bean, the MS_Customer the form holds, or rows read
 * back with sqlValue. The form and its prospect carry over from one send to the next within a
 * test, so each test begins with "new", "newbycall" or "open". Save must come before trans_b,
 * revokeCust and open, because those work on the stored CUST_ID. Several tests also count or read
 * stored rows to check what a save or status change wrote.
 */
package com.beltavia.sm.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.beltavia.StrutsTestSupport;
import com.beltavia.sm.form.MS_CustomerExpForm;
import com.beltavia.sm.objects.po.MS_CustGZInfo;
import com.beltavia.sm.objects.po.MS_CustNeedInfo;
import com.beltavia.sm.objects.po.MS_Customer;
import com.beltavia.util.DateUtil;

import org.junit.Test;

/**
 * The prospect screen's jobs (PR1-PR7), through the ActionServlet.
 */
public class MS_CustomerExpActionTest extends StrutsTestSupport {
	/**
	 * Used both as the path given to the superclass and as the target of every send below.
	 */
	static final String PATH = "/mscustomerexpAction.do";

	public MS_CustomerExpActionTest() {
		super(PATH);
	}

	/**
	 * Looked up on each call, so it reflects the form after the latest request rather than a
	 * cached copy.
	 */
	private MS_CustomerExpForm form() {
		return (MS_CustomerExpForm) form("MS_CustomerExpForm");
	}

	/**
	 * The prospect is the form's meta object, read fresh each time so assertions see the result of
	 * the last send.
	 */
	private MS_Customer prospect() {
		return (MS_Customer) form().getMetaObject();
	}

	@Test
	public void newProspectTakesItsDefaults() throws Exception {
		signIn("clerk");
		// The returned value is compared with the page path the action forwards to for the
		// prospect screen.
		assertEquals("/sm/customer.jsp", send(PATH, "event", "new", "parentinputvalue", "钱八"));
		assertEquals(Integer.valueOf(3), prospect().getType());
		assertEquals("李娜", prospect().getStaff().getStaff_name());
		assertEquals("010101", prospect().getDept().getCode());
		assertEquals(Integer.valueOf(1), prospect().getInit_from());
		assertEquals("S99", prospect().getTrack_schedule().getCode());
		// The next follow-up date defaults to the current day, compared through the same DateUtil
		// the application uses.
		assertEquals(DateUtil.getToday(), prospect().getNext_date());
		assertEquals("06", prospect().getCustomerexp().getInfo_from().getCode());
		assertEquals("000001", prospect().getCustomerexp().getCust_from().getCode());
	}

	@Test
	public void newByCallFillsTheProspectPart() throws Exception {
		// The call record with id 1 supplies name, product, colour and introducer without any
		// sign-in in this test.
		send(PATH, "event", "newbycall", "callid", "1");
		assertEquals("赵敏", prospect().getCust_name());
		assertEquals("V001", prospect().getCustomerexp().getItem().getCode());
		assertEquals("白色", prospect().getCustomerexp().getColor().getDescription());
		assertEquals("王建国", prospect().getCustomerexp().getIntroduced());
		assertEquals("李娜", prospect().getStaff().getStaff_name());
	}

	@Test
	public void updateFillsTheProspectPartAndFindsDuplicates() throws Exception {
		send(PATH, "event", "new");
		// A field update answers with the hidden refresh page rather than the full screen;
		// choosing a product also fills its series.
		assertEquals("/common/updatebyhide.jsp", update("product", "V002"));
		assertEquals("卡罗拉 1.6L", prospect().getCustomerexp().getItem().getItem_name());
		assertEquals("卡罗拉", prospect().getCustomerexp().getV_series().getDescription());
		update("color", "02");
		assertEquals("黑色", prospect().getCustomerexp().getColor().getDescription());
		// The gear box value "2.9" is stored as the whole number 2.
		update("gear_box", "2.9");
		assertEquals(Integer.valueOf(2), prospect().getCustomerexp().getGear_box());
		// An unknown colour code does not fail the request; it leaves a message in errmessage
		// instead.
		update("color", "99");
		assertEquals("颜色不存在，请双击或按F2查询!", form().getErrmessage());
		update("cust_name", "王建国");
		update("mobile_tel", "13900000001"); // customer 1 is in the same branch, in another department
		// The refresh code carries a call asking whether to open the existing record with code
		// 000001.
		assertTrue(form().getRefreshCode().contains("doConfirmOpenOldBill('000001'"));
		update("drive_lic_no", "110101199003071234"); // handled by the customer screen
		assertEquals("1990/03/07", prospect().getBirthday());
	}

	@Test
	public void detailRowsOfAllListsAreEdited() throws Exception {
		send(PATH, "event", "new", "parentinputvalue", "孙九");
		// The first argument picks the detail list and the second the row; list 1 is the contact
		// list.
		updateDetail(1, 0, "link_man", "孙九");
		assertEquals("孙九", prospect().getCustLinkList().get(0) == null ? null : ((com.beltavia.sm.objects.po.MS_CustLinkInfo) prospect().getCustLinkList().get(0)).getLink_man());
		updateDetail(2, 0, "main", "true");
		updateDetail(2, 0, "item", "V001");
		MS_CustNeedInfo need = (MS_CustNeedInfo) prospect().getDetailList(2).get(0);
		assertEquals("凯美瑞", need.getV_series().getDescription());
		assertEquals("V001", prospect().getCustomerexp().getItem().getCode()); // the main need fills the master
		updateDetail(3, 0, "remark", "x");
		// List 3, the follow-up list, refuses edits while the prospect has no stored id.
		assertEquals("潜在客户未保存!!!", form().getErrmessage());
		updateDetail(4, 0, "serviceitem", "S002");
		MS_CustGZInfo gz = (MS_CustGZInfo) prospect().getDetailList(4).get(0);
		// Choosing service item S002 fills the row's amount with 800.
		assertEquals(Double.valueOf(800), gz.getGz_amt());
		updateDetail(6, 0, "dept", "0102");
		assertEquals("0102", ((com.beltavia.sm.objects.po.MS_CustDeptInfo) prospect().getDetailList(6).get(0)).getDept().getCode());
		send(PATH, "event", "save");
		Long id = prospect().getId();
		// One need row and one service row are written for the saved CUST_ID.
		assertEquals(1L, ((Number) sqlValue("select count(*) from MS_CustNeedInfo where CUST_ID = ?", id)).longValue());
		assertEquals(1L, ((Number) sqlValue("select count(*) from MS_CustGZInfo where CUST_ID = ?", id)).longValue());
		updateDetail(3, 0, "remark", "x"); // saved now: the follow-up list is loaded
		assertEquals(null, form().getErrmessage());
	}

	@Test
	public void transBTurnsTheProspectIntoACustomer() throws Exception {
		send(PATH, "event", "new", "parentinputvalue", "周十");
		send(PATH, "event", "save");
		Long id = prospect().getId();
		send(PATH, "event", "trans_b");
		// After conversion the stored row has TYPE 0, JY_STATUS 1 and keeps INIT_FROM 1.
		assertEquals(0, ((Number) sqlValue("select TYPE from MS_Customer where CUST_ID = ?", id)).intValue());
		assertEquals(1, ((Number) sqlValue("select JY_STATUS from MS_Customer where CUST_ID = ?", id)).intValue());
		assertEquals(1, ((Number) sqlValue("select INIT_FROM from MS_Customer where CUST_ID = ?", id)).intValue());
		assertTrue(prospect().isEmpty()); // a new prospect follows
	}

	@Test
	public void revokeCustVoidsAndRestores() throws Exception {
		send(PATH, "event", "new", "parentinputvalue", "吴一");
		send(PATH, "event", "save");
		Long id = prospect().getId();
		// revokeCust toggles: the first call sets JY_STATUS to -1, the second restores 0.
		send(PATH, "event", "revokeCust");
		assertEquals("客户已作废", form().getErrmessage());
		assertEquals(-1, ((Number) sqlValue("select JY_STATUS from MS_Customer where CUST_ID = ?", id)).intValue());
		send(PATH, "event", "revokeCust");
		assertEquals("客户已取消作废", form().getErrmessage());
		assertEquals(0, ((Number) sqlValue("select JY_STATUS from MS_Customer where CUST_ID = ?", id)).intValue());
		signIn("clerk");
		// After signing in as the clerk, the same request is refused with a not-found-or-no-right
		// message.
		send(PATH, "event", "revokeCust");
		assertEquals("客户不存在或你无权操作", form().getErrmessage());
	}

	@Test
	public void openSaveAndCopyWorkAsForCustomers() throws Exception {
		send(PATH, "event", "new", "parentinputvalue", "郑二");
		update("color", "01");
		send(PATH, "event", "save");
		Long id = prospect().getId();
		// Opening by CUST_ID reloads from the database, so the colour comes back from the stored
		// row.
		send(PATH, "event", "open", "CUST_ID", "" + id);
		assertEquals("白色", prospect().getCustomerexp().getColor().getDescription());
		// Copying clears the prospect's identity while keeping field values such as the colour.
		send(PATH, "event", "copy");
		assertTrue(prospect().isEmpty());
		assertEquals("白色", prospect().getCustomerexp().getColor().getDescription());
		assertNotNull(form().getMetaObject());
	}

	@Test
	public void readnoTakesTheSex() throws Exception {
		send(PATH, "event", "new");
		// readno takes the fields of an identity-card reading; the sex text "女" becomes xsex 1.
		send(PATH, "event", "readno", "name", "冯三", "idcard", "430102199001010022", "adress", "株洲", "birth", "1990/01/01", "sex", "女");
		assertEquals("冯三", prospect().getCust_name());
		assertEquals(Integer.valueOf(1), prospect().getXsex());
	}
}
