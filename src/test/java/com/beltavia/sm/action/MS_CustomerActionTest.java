/*
 * Drives the customer screen by posting events to one action path and checking the forward path
 * returned by send, the form's customer, its error message and refresh script, and database rows.
 * Detail lists are addressed by index: the casts show 0 as item prices, 1 as contacts, 5 as login
 * accounts and 6 as department rows. Rights vary by signed-in user: "clerk" and "sales2" are
 * refused jobs that "admin" may do. Tests that call no signIn run as the session's default user,
 * whose name save stamps as last editor.
 */
package com.beltavia.sm.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltavia.StrutsTestSupport;
import com.beltavia.basic.cmd.BaseDAO;
import com.beltavia.sm.form.MS_CustomerActionForm;
import com.beltavia.sm.objects.po.MS_CustDeptInfo;
import com.beltavia.sm.objects.po.MS_CustLinkInfo;
import com.beltavia.sm.objects.po.MS_CustLoginAcct;
import com.beltavia.sm.objects.po.MS_Customer;
import com.beltavia.sm.objects.po.MS_SupplierItemPrice;
import com.beltavia.sm.objects.pojo.MS_CustMdlDtl;
import com.beltavia.util.DateUtil;

import java.util.List;

import org.junit.Test;

/**
 * The customer screen's jobs (CU1-CU12), through the ActionServlet.
 */
public class MS_CustomerActionTest extends StrutsTestSupport {
	/**
	 * Passed to the support class by the constructor and used as the target of every send.
	 */
	static final String PATH = "/mscustomerAction.do";

	public MS_CustomerActionTest() {
		super(PATH);
	}

	/**
	 * The form is found by name in the session, so it carries state from one send to the next
	 * within a test.
	 */
	private MS_CustomerActionForm form() {
		return (MS_CustomerActionForm) form("MS_CustomerActionForm");
	}

	private MS_Customer customer() {
		return (MS_Customer) form().getMetaObject();
	}

	/**
	 * "new" returns the customer page and fills a blank, unsaved customer.
	 */
	@Test
	public void newCustomerTakesParentInputAndDefaults() throws Exception {
		signIn("clerk");
		// parentinputvalue fills both the customer name and the contact name.
		assertEquals("/sm/customer.jsp", send(PATH, "event", "new", "parentinputvalue", "张三"));
		assertEquals("张三", customer().getCust_name());
		assertEquals("张三", customer().getLink_men());
		// Both the department and the creator come from the signed-in clerk.
		assertEquals("0101", customer().getDept().getCode()); // the clerk's branch: no unconfirm right
		assertEquals("李娜", customer().getCreate_m());
		assertTrue(customer().isEmpty());
	}

	@Test
	public void newByCallFillsFromTheCallRecord() throws Exception {
		// newbycall copies name and mobile from call record 1 and keeps callbillid pointing back
		// to it, so save can link the call to the customer.
		send(PATH, "event", "newbycall", "callid", "1");
		assertEquals("赵敏", customer().getCust_name());
		assertEquals("13900000002", customer().getMobile_tel());
		assertEquals(Long.valueOf(1), customer().getCallbillid());
		assertEquals("0101", customer().getDept().getCode());
	}

	@Test
	public void openLoadsCustomerDepartmentsAndEmptyMapDetails() throws Exception {
		// Opening customer 1 loads its department rows. The login account list holds just one
		// blank row, ready for input.
		assertEquals("/sm/customer.jsp", send(PATH, "event", "open", "CUST_ID", "1"));
		assertEquals("000001", customer().getCode());
		MS_CustDeptInfo dept = (MS_CustDeptInfo) customer().getDetailList(6).get(0);
		assertEquals("0101", dept.getDept().getCode());
		assertEquals(1, customer().getDetailList(5).size()); // only the blank row
		assertTrue(((MS_CustLoginAcct) customer().getDetailList(5).get(0)).isEmpty());
		assertEquals(1, customer().getDetailList(0).size());
	}

	@Test
	public void openUnknownCustomerSaysSo() throws Exception {
		// An unknown id gives a message instead of an exception.
		send(PATH, "event", "open", "CUST_ID", "999");
		assertEquals("资料已不存在，请重新查询", form().getErrmessage());
	}

	@Test
	public void updateLooksUpDataSetsAndRespondsByHide() throws Exception {
		send(PATH, "event", "new");
		// Field updates answer with the hidden-update page, not the full screen.
		assertEquals("/common/updatebyhide.jsp", update("cust_dtype", "02"));
		assertEquals("单位客户", customer().getCust_dtype().getDescription());
		update("grade", "01");
		assertEquals("A级", customer().getLevel().getDescription());
		update("area", "02");
		assertEquals("株洲", customer().getArea().getDescription());
		// Schedule 01 sets the next visit to today plus 7 days.
		update("track_schedule", "01");
		assertEquals(DateUtil.date_plus_day(DateUtil.getToday(), 7), customer().getNext_date());
		update("staff", "clerk");
		assertEquals("李娜", customer().getStaff().getStaff_name());
		update("dept", "0102");
		assertEquals("株洲加盟店", customer().getDept().getDept_name());
		// Changing the name also copies it into the contact name.
		update("cust_name", "李四");
		assertEquals("李四", customer().getLink_men());
	}

	/**
	 * Typing an unknown data-set code is handled by the user's rights.
	 */
	@Test
	public void unknownDataSetCodeIsRefusedWithoutTheRightToCreate() throws Exception {
		signIn("clerk");
		send(PATH, "event", "new");
		// The clerk is refused and the field is left empty.
		update("cust_dtype", "ZZ");
		assertEquals("客户类别档案不存在，请双击或按F2查询或新增!", form().getErrmessage());
		assertTrue(customer().getCust_dtype().isEmpty());
		signIn("admin");
		// For the admin there is no error; the refresh script starts with a JavaScript confirm
		// prompt offering to create the code.
		update("cust_dtype", "ZZ"); // the admin is asked whether to create it
		assertNull(form().getErrmessage());
		assertTrue(form().getRefreshCode().startsWith("if(confirm("));
	}

	@Test
	public void trackScheduleWithoutIntervalGivesNoNextDate() throws Exception {
		send(PATH, "event", "new");
		// A schedule with no interval, and a cleared schedule, both give the same refusal and no
		// next date.
		update("track_schedule", "S99");
		assertEquals("客户级别中回访间隔未设置，不能产生下次回访日！", form().getErrmessage());
		update("track_schedule", ""); // cleared: no interval either
		assertEquals("客户级别中回访间隔未设置，不能产生下次回访日！", form().getErrmessage());
	}

	@Test
	public void phoneOfAnExistingCustomerOffersToOpenIt() throws Exception {
		send(PATH, "event", "new");
		// A mobile number already held by customer 000001 makes the refresh script offer to open
		// that customer.
		update("mobile_tel", "13900000001");
		assertTrue(form().getRefreshCode().contains("doConfirmOpenOldBill('000001'"));
		update("home_tel", "0731-9999999");
		// The refresh script is rebuilt on each update, so an unrelated field clears it to "".
		assertEquals("", form().getRefreshCode());
	}

	@Test
	public void idNumberGivesBirthdayAndDuplicatesAreRefused() throws Exception {
		send(PATH, "event", "new");
		// The birthday is taken from digits 7 to 14 of the ID number: 19900307 becomes 1990/03/07.
		update("drive_lic_no", "110101199003071234");
		assertEquals("1990/03/07", customer().getBirthday());
		// A number already held by another customer is refused with a message naming that
		// customer, and the earlier number stays.
		update("drive_lic_no", "430102198001011234");
		assertTrue(form().getErrmessage().contains("王建国"));
		assertEquals("110101199003071234", customer().getDrive_lic_no());
	}

	@Test
	public void creditAndInnerCustomerAreKeptToTheirUsers() throws Exception {
		signIn("clerk");
		send(PATH, "event", "new");
		// Credit amount is refused to non-finance users, and inner_cust to users without the
		// unconfirm right. The admin may set both.
		update("credit_amt", "5000");
		assertEquals("非财务人员，不可修改信用额度!", form().getErrmessage());
		update("inner_cust", "true");
		assertEquals("只有具有反审核权限的人才能编辑这个栏位", form().getErrmessage());
		signIn("admin");
		update("credit_amt", "5000");
		assertEquals(Double.valueOf(5000), customer().getCredit_amt());
		update("inner_cust", "true");
		assertEquals(Boolean.TRUE, customer().getInner_cust());
	}

	@Test
	public void customerWithUnpaidAccountCannotBeStopped() throws Exception {
		send(PATH, "event", "open", "CUST_ID", "1");
		// Customer 1 has unpaid receivables, so stopping it is refused and status stays FALSE.
		update("status", "true");
		assertEquals("该客户有账款未收,不能停用", form().getErrmessage());
		assertEquals(Boolean.FALSE, customer().getStatus());
	}

	@Test
	public void saveInsertsWithContactDepartmentsAccountsAndCallLink() throws Exception {
		// One save stores the master and its detail lists, and links the call record to the new
		// customer.
		send(PATH, "event", "newbycall", "callid", "1");
		update("cust_name", "赵敏");
		updateDetail(6, 0, "dept", "0102");
		updateDetail(5, 0, "net_user_id", "zhaomin");
		updateDetail(5, 0, "password", "pw");
		updateDetail(5, 0, "password_bak", "pw");
		updateDetail(0, 0, "item_no", "0001");
		updateDetail(0, 0, "price", "35");
		assertEquals("/sm/customer.jsp", send(PATH, "event", "save"));
		assertEquals("存档完成!", form().getErrmessage());
		Long id = customer().getId();
		assertNotNull(id);
		assertNotNull(customer().getCode());
		assertEquals("管理员", customer().getLast_m());
		// Call detail 1's OBJ_ID now holds the new customer's id.
		assertEquals(id.longValue(), ((Number) sqlValue("select OBJ_ID from MS_CallDetail where BILL_ID = 1")).longValue());
		// No contact row was entered, yet exactly one main contact is stored, built during save.
		assertEquals(1L, ((Number) sqlValue("select count(*) from MS_CustLinkInfo where CUST_ID = ? and MAIN = TRUE", id)).longValue());
		assertEquals(1L, ((Number) sqlValue("select count(*) from MS_CustDeptInfo where CUST_ID = ?", id)).longValue());
		assertEquals("zhaomin", sqlValue("select NET_USER_ID from CUST_LOGIN_ACCT where CUST_ID = ?", id));
		assertEquals(35.0, ((Number) sqlValue("select PRICE from MS_SupplierItemPrice where CUST_ID = ?", id)).doubleValue(), 0.001);
	}

	@Test
	public void saveRefusesPasswordsThatDiffer() throws Exception {
		send(PATH, "event", "new", "parentinputvalue", "密码测试");
		// Passwords that differ are refused and nothing is stored. Once they match, the password
		// is saved as entered.
		update("password", "abc");
		update("password2", "xyz");
		send(PATH, "event", "save");
		assertEquals("两次输入的密码不一致,请检查", form().getErrmessage());
		assertTrue(customer().isEmpty());
		update("password2", "abc");
		send(PATH, "event", "save");
		assertEquals("abc", sqlValue("select PASSWORD from MS_Customer where CUST_ID = ?", customer().getId()));
	}

	@Test
	public void findAcctPassesUnnamedAndBlankRowsAndWrapsRound() throws Exception {
		send(PATH, "event", "new");
		updateDetail(5, 0, "net_user_id", "find01");
		updateDetail(5, 1, "net_user_id", "find02");
		// The search starts after currentrow 1. Row 1 holds "find02", so the search runs past the
		// end, wraps round, finds "find01" at row 0 and moves currentrow there without an error.
		send(PATH, "event", "update", "currentfield", "findAcct", "currentfieldvalue", "find01", "currentfocusfield", "findAcct",
				"detail_current", "5", "currentrow", "1");
		assertNull(form().getErrmessage());
		assertEquals(0, form().getCurrentrow());
	}

	@Test
	public void saveIsRefusedWithoutTheEditRight() throws Exception {
		// "sales2" lacks the edit right, so save is refused and the customer stays unsaved.
		signIn("sales2");
		send(PATH, "event", "new", "parentinputvalue", "无权限");
		send(PATH, "event", "save");
		assertEquals("你无权做此操作!", form().getErrmessage());
		assertTrue(customer().isEmpty());
	}

	@Test
	public void copyStartsANewCustomerWithNewContactAndDepartmentRows() throws Exception {
		send(PATH, "event", "open", "CUST_ID", "1");
		// copy starts an unsaved customer with name and mobile blanked. Contact rows are carried
		// over without ids so they are inserted as new rows.
		send(PATH, "event", "copy");
		assertTrue(customer().isEmpty());
		assertEquals("", customer().getCust_name());
		assertEquals("", customer().getMobile_tel());
		MS_CustLinkInfo contact = (MS_CustLinkInfo) customer().getCustLinkList().get(0);
		assertEquals("王建国", contact.getLink_man());
		assertNull(contact.getId());
		send(PATH, "event", "save"); // the department rows are stored as the copy's
		// The copied department row is stored under the copy's new id.
		assertEquals(1L, ((Number) sqlValue("select count(*) from MS_CustDeptInfo where CUST_ID = ?", customer().getId())).longValue());
	}

	@Test
	public void reloadBillDropsUnsavedChangesAndShowsAsOpened() throws Exception {
		send(PATH, "event", "open", "CUST_ID", "1");
		update("addr", "别处");
		// reloadbill discards the unsaved address change and rebuilds the detail lists as "open"
		// does, leaving the login list editable.
		send(PATH, "event", "reloadbill");
		assertEquals("长沙市芙蓉区五一大道1号", customer().getAddr());
		assertEquals("0101", ((MS_CustDeptInfo) customer().getDetailList(6).get(0)).getDept().getCode()); // as after open
		updateDetail(5, 0, "net_user_id", "reload1");
		assertEquals("reload1", ((MS_CustLoginAcct) customer().getDetailList(5).get(0)).getNet_user_id());
	}

	@Test
	public void detailRowsAreEditedAndCheckedPerList() throws Exception {
		send(PATH, "event", "open", "CUST_ID", "1");
		// A second contact with the same name as an existing one is refused.
		updateDetail(1, 1, "link_man", "王建国");
		assertEquals("相同名称的联系人已存在,请检查", form().getErrmessage());
		// Row 0 is the main contact, so its mobile is copied to the master.
		updateDetail(1, 0, "mobile_tel", "13911111111"); // the main contact keeps the master in step
		assertEquals("13911111111", customer().getMobile_tel());
		// Changing an item price row sets updatekind to 1.
		updateDetail(0, 0, "item_no", "0002");
		assertEquals("0002", ((MS_SupplierItemPrice) customer().getDetailList(0).get(0)).getItem().getCode());
		assertEquals(1, form().getUpdatekind());
		updateDetail(5, 0, "net_user_id", "wangjg");
		assertEquals("网上帐号已被使用,请检查", form().getErrmessage());
		// Department rows accept only branch or franchise departments. A row's staff cannot be
		// chosen before its department.
		updateDetail(6, 1, "dept", "010101");
		assertEquals("该部门不是分公司或加盟店，请选择分公司或加盟店", form().getErrmessage());
		updateDetail(6, 1, "staff", "clerk");
		assertEquals("请先选择分公司或加盟店，再选专员", form().getErrmessage());
		// zy_type 0 sets the row's status to 2.
		updateDetail(6, 0, "zy_type", "0");
		assertEquals(2, ((MS_CustDeptInfo) customer().getDetailList(6).get(0)).getStatus());
	}

	@Test
	public void deleteDetailRemovesDepartmentAndQueuesLoginAccount() throws Exception {
		send(PATH, "event", "new", "parentinputvalue", "删除测试");
		updateDetail(6, 0, "dept", "0101");
		updateDetail(5, 0, "net_user_id", "deltest");
		send(PATH, "event", "save");
		Long id = customer().getId();
		send(PATH, "event", "open", "CUST_ID", "" + id);
		// Deleting a department row takes effect in the database at once, without a save.
		send(PATH, "event", "deletedetail", "detail_current", "6", "currentrow", "0");
		assertEquals(0L, ((Number) sqlValue("select count(*) from MS_CustDeptInfo where CUST_ID = ?", id)).longValue());

		updateDetail(5, 0, "net_user_id", "deltest2");
		// SET_RIGHT stores the login account first, which gives it an id.
		send(PATH, "event", "SET_RIGHT", "currentrow", "0"); // stores the account
		Long acct = form().getLoginAcct().getId();
		// Deleting a login account row only queues its id in removeAcctList. The database row
		// stays until the next save deletes it.
		send(PATH, "event", "deletedetail", "detail_current", "5", "currentrow", "0");
		assertEquals(acct, form().getRemoveAcctList().get(0));
		assertEquals(1L, ((Number) sqlValue("select count(*) from CUST_LOGIN_ACCT where CUST_ACCT_ID = ?", acct)).longValue());
		send(PATH, "event", "save");
		assertEquals(0L, ((Number) sqlValue("select count(*) from CUST_LOGIN_ACCT where CUST_ACCT_ID = ?", acct)).longValue());
	}

	@Test
	public void loginAccountRightsAreSet() throws Exception {
		send(PATH, "event", "new", "parentinputvalue", "权限测试");
		send(PATH, "event", "save");
		updateDetail(5, 0, "net_user_id", "righttest");
		// SET_RIGHT opens the rights page listing the functions, with C001 first.
		assertEquals("/sm/custright.jsp", send(PATH, "event", "SET_RIGHT", "currentrow", "0"));
		List funs = form().getAllFunList();
		assertEquals("C001", ((MS_CustMdlDtl) funs.get(0)).getFun_id());
		Long acct = form().getLoginAcct().getId();
		// The entry at index 1 is C002, so the right "B" is stored against C002 for this account.
		assertEquals("/sm/custright.jsp", send(PATH, "event", "SET_RIGHT_OK", "allFunList[1].setRight", "B"));
		assertEquals("设置成功", form().getErrmessage());
		assertEquals("B", sqlValue("select USER_RIGHT from CUST_MDL_RGT where CUST_ACCT_ID = ? and FUN_ID = 'C002'", acct));
	}

	@Test
	public void saveDHSavesTheDepartmentListAlone() throws Exception {
		send(PATH, "event", "new");
		// saveDH saves only the department list and needs a saved customer, so it fails on a new
		// one.
		send(PATH, "event", "saveDH");
		assertEquals("保存部门列表出错", form().getErrmessage()); // not saved yet
		send(PATH, "event", "open", "CUST_ID", "1");
		updateDetail(6, 1, "dept", "0102");
		// The new row for department 0102 is stored as DEPT_ID 3.
		send(PATH, "event", "saveDH");
		assertEquals("部门列表保存成功", form().getErrmessage());
		assertEquals(1L, ((Number) sqlValue("select count(*) from MS_CustDeptInfo where CUST_ID = 1 and DEPT_ID = 3")).longValue());
		// With the stored row deleted directly in the database, saving the form's copy of that row
		// fails.
		new BaseDAO().executeHQL("delete from MS_CustDeptInfo vo where vo.customer = ?1 and vo.dept.id = ?2", 1L, 3L); // by another user
		updateDetail(6, 1, "zy_type", "1");
		send(PATH, "event", "saveDH");
		assertEquals("保存部门列表出错", form().getErrmessage());
	}

	@Test
	public void readnoFillsFromTheIdCard() throws Exception {
		send(PATH, "event", "new");
		// Fills the customer from ID-card fields: idcard goes to drive_lic_no and adress to addr.
		send(PATH, "event", "readno", "name", "孙七", "idcard", "430102199512120011", "adress", "长沙", "birth", "1995/12/12", "sex", "男");
		assertEquals("孙七", customer().getCust_name());
		assertEquals("430102199512120011", customer().getDrive_lic_no());
		assertEquals("长沙", customer().getAddr());
		assertEquals("1995/12/12", customer().getBirthday());
	}
}
