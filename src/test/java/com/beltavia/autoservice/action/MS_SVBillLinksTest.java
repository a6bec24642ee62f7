/*
 * Checks the service bill's links to quotes, car-wash bills, maintenance packages, sold vehicles
 * and ID-card readings. It also checks master fields whose update reaches a joined record: the
 * customer, the vehicle or its model. Each test posts events and reads the bill off the session
 * form, like the other StrutsTestSupport subclasses. Several tests also read or alter database
 * rows, and some put seed values back because later tests share them.
 */
package com.beltavia.autoservice.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltavia.StrutsTestSupport;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.basic.cmd.BaseDAO;
import com.beltavia.inv.objects.po.MS_INVBillDetail;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

/**
 * The service bill's links to other documents (SV22-SV27) and the joined master-field methods, through the ActionServlet.
 */
public class MS_SVBillLinksTest extends StrutsTestSupport {
	static final String PATH = "/mssvbillAction.do";

	public MS_SVBillLinksTest() {
		super(PATH);
	}

	private MS_SVBillActionForm form() {
		return (MS_SVBillActionForm) form("MS_SVBillActionForm");
	}

	private MS_SVBill bill() {
		return (MS_SVBill) form().getMetaObject();
	}

	/**
	 * Reads the first column as a long; a query with no row fails with a NullPointerException.
	 */
	private long count(String sql, Object... params) throws Exception {
		return ((Number) sqlValue(sql, params)).longValue();
	}

	@Test
	public void quoteStatusIsUpdatedAndTheQuoteReopened() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "1");
		// Links the new bill to quote 1 straight on the object, without an event.
		bill().setBj_bill_id(1L);
		send(PATH, "event", "doStatus");
		assertEquals("doSVBill(1,null,\"SV001\")", form().getRefreshCode());
		assertEquals(4, ((Number) sqlValue("select STATUS from MS_SVBJMaster where BJ_ID = 1")).intValue()); // booked 2024/03/05, came late
		// The new bill has no quote link, so doStatus answers with an alert instead.
		send(PATH, "event", "new");
		send(PATH, "event", "doStatus");
		assertTrue(form().getRefreshCode().startsWith("alert("));
	}

	@Test
	public void carWashBillAsksBeforeASecondOneToday() throws Exception {
		send(PATH, "event", "createXiChePaper");
		assertEquals("请先保存单据!", form().getErrmessage());
		send(PATH, "event", "new", "vehicle_id", "2");
		// Counted rather than assumed zero, so the check holds whatever wash bills already exist.
		String wash = "select count(*) from MS_SVXCMaster where VEHICLE_ID = 2 and DATA_ID = 200";
		long before = count(wash);
		// The 1 variant creates the wash bill with a success alert. The plain event then finds
		// today's bill and asks first, quoting the new count.
		send(PATH, "event", "createXiChePaper1");
		assertEquals("alert('洗车单生成成功!')", form().getRefreshCode());
		send(PATH, "event", "createXiChePaper");
		assertTrue(form().getRefreshCode().contains("doCheckVehicle('该车辆今天已生成过" + (before + 1) + "笔洗车单"));
		assertEquals(before + 1, count(wash));
	}

	@Test
	public void selectCustomerByCode() throws Exception {
		send(PATH, "event", "new");
		send(PATH, "event", "selectCustomer", "currentfield", "cust", "currentfieldvalue", "000001");
		assertEquals("王建国", bill().getCust().getCust_name());
		// An unknown code keeps the previous customer and names the field in the error.
		send(PATH, "event", "selectCustomer", "currentfield", "cust", "currentfieldvalue", "NOPE");
		assertEquals("cust不存在，请双击或按F2查询!", form().getErrmessage());
		assertEquals("000001", bill().getCust().getCode());
	}

	@Test
	public void dueMaintenancePackage() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "1");
		send(PATH, "event", "loadDqby");
		// The page script gets 1 when vehicle 1 has a due package, and 0 for vehicle 2.
		assertEquals("if(parent.mframeid){parent.mframeid.openDqbyFvalue(1);}", form().getRefreshCode());
		send(PATH, "event", "new", "vehicle_id", "2"); // its package is used up
		send(PATH, "event", "loadDqby");
		assertEquals("if(parent.mframeid){parent.mframeid.openDqbyFvalue(0);}", form().getRefreshCode());
	}

	@Test
	public void giftOrderForASoldVehicle() throws Exception {
		new BaseDAO().executeSQL("update MS_VSCBillMRDetail set RL_STATUS = NULL where DETAIL_ID = 4"); // not picked up yet
		// Without inv_id the order is refused with an alert.
		send(PATH, "event", "createZsOrder", "obj_id", "1");
		assertTrue(form().getRefreshCode().startsWith("alert("));
		send(PATH, "event", "createZsOrder", "inv_id", "2", "obj_id", "1");
		Long id = bill().getId();
		assertNotNull(id);
		assertEquals(Integer.valueOf(2), bill().getBill_status());
		assertNotNull(bill().getVehicle().getId()); // the new vehicle is saved with the bill
		assertEquals(bill().getVehicle().getId(), sqlValue("select VEHICLE_ID from MS_SVMaster where SV_ID = ?", id));
		// count returns the first column, here the new vehicle's owner id, which must be 1.
		assertEquals(1L, count("select OWNER_ID from MS_Vehicle where VIN_NO = 'LVGBE40K8EG000010'"));
		MS_INVBillDetail gift = (MS_INVBillDetail) bill().getDetailList(1).get(0);
		MS_INVBillDetail paid = (MS_INVBillDetail) bill().getDetailList(1).get(1);
		assertEquals("0005", gift.getProduct().getCode());
		// Account type 7 marks the gift row and 0 the paid one; both add into the material total.
		assertEquals(Integer.valueOf(7), gift.getAcct_type());
		assertEquals(Integer.valueOf(0), paid.getAcct_type());
		assertEquals(gift.getAmount() + paid.getAmount(), bill().getCl_amt(), 0.001);
		send(PATH, "event", "save");
		send(PATH, "event", "new");
		// Asking again for the same sold record reopens the saved bill instead of making a second
		// one, as the id and the INV_ID count show.
		send(PATH, "event", "createZsOrder", "inv_id", "2", "obj_id", "1");
		assertEquals(id, bill().getId());
		assertEquals(2, bill().getDetailList(1).size() - 1);
		assertEquals(1L, count("select count(*) from MS_SVMaster where INV_ID = 2"));
	}

	@Test
	public void idCardReaderFillsTheOwnerAndDriver() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "2");
		// readno fills the owner's name and the driver fields from the name, idcard, adress and
		// birth parameters.
		assertEquals("/autoservice/svbill.jsp", send(PATH, "event", "readno", "name", "张三", "idcard", "430102199001011111", "adress", "长沙市", "birth", "1990/01/01"));
		assertEquals("张三", bill().getVehicle().getOwner().getCust_name());
		assertEquals("430102199001011111", bill().getVehicle().getDriver_code());
		assertEquals("长沙市", bill().getVehicle().getDriver_addr());
		assertEquals("1990/01/01", bill().getVehicle().getDriver_birthday());
		send(PATH, "event", "save");
		send(PATH, "event", "open", "SV_ID", "" + bill().getId());
		assertEquals("张三", bill().getVehicle().getOwner().getCust_name());
		assertEquals("430102199001011111", bill().getVehicle().getDriver_code());
		send(PATH, "event", "readno", "name", "王建国"); // the seed's owner and empty driver fields again
		// The save writes the restored values back so other tests see the seed.
		send(PATH, "event", "save");
	}

	@Test
	public void customerEditIsSavedWithTheBill() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "2");
		// A dotted field name edits the bill's customer, and the save stores that customer too, as
		// the reopen shows.
		update("cust.link_men_tel", "0731-2000002");
		send(PATH, "event", "save");
		send(PATH, "event", "open", "SV_ID", "" + bill().getId());
		assertEquals("0731-2000002", bill().getCust().getLink_men_tel());
	}

	@Test
	public void mileageAndServiceTypeGiveTheNextMaintenance() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "2");
		update("in_milimetre", "20000");
		update("sv_type_id", "01"); // 定期保养
		// The next maintenance mileage is 20000 + 5000 = 25000, held in yl_fee.
		assertEquals(25000, bill().getVehicle().getYl_fee(), 0.001);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, 3); // 3 months come before 5000 km at about 5 km a day
		// Built from today's date in the yyyy/MM/dd form the vehicle stores.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()), bill().getVehicle().getQuarter_check_date());
		assertTrue(bill().getVehicle().isNeedsave());
	}

	@Test
	public void customerFieldsNeedTheCustomerEditRight() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "1");
		update("cust.cust_name", "王先生");
		assertEquals("王先生", bill().getCust().getCust_name());
		// Switching users keeps the session and its form. This user lacks the customer-edit right,
		// so the name stays as it was.
		signIn("sales2");
		update("cust.cust_name", "刘先生");
		assertEquals("你无权修改客户资料!", form().getErrmessage());
		assertEquals("王先生", bill().getCust().getCust_name());
	}

	@Test
	public void billCodeLoadsTheBill() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "2");
		updateDetail(0, 0, "sv_item", "S004");
		updateDetail(0, 1, "sv_item", "S001");
		send(PATH, "event", "save");
		Long id = bill().getId();
		String code = bill().getCode();
		send(PATH, "event", "new");
		// billcode loads the saved bill with that code into the form in place of the new one.
		update("billcode", code);
		assertEquals(id, bill().getId());
		assertEquals(2, bill().getDetailList(0).size() - 1);
		send(PATH, "event", "new");
		update("billcode", "NOPE");
		assertEquals("单据不存在", form().getErrmessage());
		// An unknown code leaves the unsaved new bill in place.
		assertNull(bill().getId());
	}

	@Test
	public void memberCardWithItemsOffersItsHistory() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "2");
		update("associatorl", "VIP0001");
		assertEquals("VIP0001", bill().getAssociatorl().getCode());
		assertTrue(form().getRefreshCode().contains("if(confirm('是否显示套餐明细'))doShowAssociatorlHistory();"));
	}

	@Test
	public void vehicleModelByCodeOrName() throws Exception {
		send(PATH, "event", "new", "vehicle_id", "1");
		// A name fragment finds V002 here, and a code finds V001 below.
		update("vehicle.product", "卡罗");
		assertEquals("V002", bill().getVehicle().getProduct().getCode());
		update("vehicle.product", "V001");
		assertEquals("凯美瑞 2.0L", bill().getVehicle().getProduct().getItem_name());
		update("vehicle.product", "NOPE");
		// Unmatched text opens the model screen through the refresh script.
		assertTrue(form().getRefreshCode().contains("vehicleproductAction.do"));
	}

	@Test
	public void clerkFindsTheModelsOfTheSharedDepartments() throws Exception {
		// The clerk's search covers only shared departments, so its matches differ from admin's.
		signIn("clerk");
		send(PATH, "event", "new", "vehicle_id", "1");
		update("vehicle.product", "雷凌");
		assertEquals("V003", bill().getVehicle().getProduct().getCode()); // 服务部, under the shared 长沙分公司
		update("vehicle.product", "1.2T");
		assertEquals("V003", bill().getVehicle().getProduct().getCode()); // 株洲加盟店's is not shared
		signIn("admin");
		// For admin the same text finds V004.
		update("vehicle.product", "1.2T");
		assertEquals("V004", bill().getVehicle().getProduct().getCode());
	}
}
