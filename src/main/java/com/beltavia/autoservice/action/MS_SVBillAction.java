/*
 * Struts action behind the service bill screen: it creates, opens, copies, edits, confirms and
 * unconfirms an MS_SVBill held on the form, with an MS_SVBillCommand doing the database work.
 * updateDetail sends each cell edit to a handler for the current tab (0 service items, 1 outgoing
 * materials, 2 bad-in materials, 3 other costs, or the follow-up list). Most pricing edits take
 * the row's old amount and tax out of the bill totals with caculateTTLAmt, recompute the row, and
 * add the new values back, so the totals stay equal to the sum of the rows. doConfirm and
 * doUnConfirm move bill_status through the workflow and then add or remove SMS notices, claim
 * records and follow-up plans, keyed on the status the step started from. Results reach the
 * browser as errmessage, refresh-code JavaScript and an update list of field values.
 */
package com.beltavia.autoservice.action;

import com.beltavia.admin.objects.po.SysParameter;
import com.beltavia.admin.objects.pojo.UserRight;
import com.beltavia.associatorl.objects.po.MS_AssociatorlBase;
import com.beltavia.autoservice.cmd.MS_SVBJCommand;
import com.beltavia.autoservice.cmd.MS_SVBillCommand;
import com.beltavia.autoservice.cmd.MS_SVJCCommand;
import com.beltavia.autoservice.cmd.MS_SVXCCommand;
import com.beltavia.autoservice.cmd.MS_VDQBYFvalueQueryCommand;
import com.beltavia.autoservice.cmd.MS_VehicleCommand;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.form.MS_SVBillOutMaterialForm;
import com.beltavia.autoservice.objects.po.MS_SVBJItemDetail;
import com.beltavia.autoservice.objects.po.MS_SVBJMaster;
import com.beltavia.autoservice.objects.po.MS_SVBJMaterialDetail;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVBillBase;
import com.beltavia.autoservice.objects.po.MS_SVCostDetail;
import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.autoservice.objects.po.MS_SVJCMaster;
import com.beltavia.autoservice.objects.po.MS_SVXCMaster;
import com.beltavia.autoservice.objects.po.MS_ServiceItem;
import com.beltavia.autoservice.objects.po.MS_ServiceItemBase;
import com.beltavia.autoservice.objects.po.MS_ServiceItemDetail;
import com.beltavia.autoservice.objects.po.MS_ServiceItemProduct;
import com.beltavia.autoservice.objects.po.MS_Vehicle;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.HintMessage;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.SysSet;
import com.beltavia.basic.action.MS_DetailTableAction;
import com.beltavia.basic.cmd.BaseCommand;
import com.beltavia.basic.form.MS_DetailTableForm;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.basic.meta.MetaRtn;
import com.beltavia.debug.Debuger;
import com.beltavia.fsys.impl.FS_DataInputCheck;
import com.beltavia.fullvehicle.objects.po.MS_VINVDetail;
import com.beltavia.fullvehicle.objects.po.MS_VSCBill;
import com.beltavia.fullvehicle.objects.po.MS_VSCBillMRDetail;
import com.beltavia.fullvehicle.objects.pojo.VehicleHFObject;
import com.beltavia.insurance.cmd.MS_CXBillCommand;
import com.beltavia.insurance.form.MS_CXBillForm;
import com.beltavia.insurance.objects.po.MS_BXBillMaster;
import com.beltavia.insurance.objects.po.MS_CXBillDetail;
import com.beltavia.insurance.objects.po.MS_CXBillMaster;
import com.beltavia.insurance.objects.po.MS_Insurance;
import com.beltavia.inv.objects.po.MS_INVBill;
import com.beltavia.inv.objects.po.MS_INVBillDetail;
import com.beltavia.inv.objects.po.MS_INVSCBill;
import com.beltavia.inv.objects.po.MS_V_INVDetail;
import com.beltavia.sm.cmd.MS_CustTrackCommand;
import com.beltavia.sm.cmd.MS_CustomerCommand;
import com.beltavia.sm.cmd.MS_VehicleProductCommand;
import com.beltavia.sm.objects.po.MS_ComDetail;
import com.beltavia.sm.objects.po.MS_CustTrack;
import com.beltavia.sm.objects.po.MS_Customer;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Dept;
import com.beltavia.sm.objects.po.MS_ItemPeculiarity;
import com.beltavia.sm.objects.po.MS_Material;
import com.beltavia.sm.objects.po.MS_Product;
import com.beltavia.sm.objects.po.MS_Staff;
import com.beltavia.sm.objects.po.MS_Staff_Base;
import com.beltavia.sm.objects.po.MS_VehicleProduct;
import com.beltavia.sm.objects.po.MS_Warehouse;
import com.beltavia.sms.cmd.SMSCommand;
import com.beltavia.sms.objects.po.MS_SMSQueueS;
import com.beltavia.util.DateUtil;
import com.beltavia.util.FormatUtils;
import com.beltavia.util.SVUtil;
import com.beltavia.util.StringUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;


/**
 * Handles edits to the detail rows of a service bill: checks the edited field,
 * updates the row, and recalculates totals where needed.
 */
/**
 * Action for service bills: confirms each workflow step and adds the notices, insurance records
 * and follow-up visits that go with it.
 */
// Action for service bills: SMS and follow-up cleanup, follow-up generation,
// printing, copying and saving.
/**
 * Action for maintenance bills. Opening a maintenance bill from a quote bill
 * attaches the quote's service items and materials to it.
 */
public class MS_SVBillAction extends MS_DetailTableAction {
	/**
	 * Class-wide log4j logger. Most handlers log a caught exception here and also copy its message
	 * into the form's errmessage, so the user sees it as an alert.
	 */
	static Logger logger = Logger.getLogger(MS_SVBillAction.class);

	public int getVerion() {
		return VERION_NEW;
	}

	/**
	 * Maps the form's detail_current index to the id of the detail table that is redrawn: 0
	 * service items, 1 outgoing materials, 2 incoming materials, and every other value, including
	 * 3 and negatives, the cost table.
	 */
	public String getDetailTableId(MS_DetailTableForm form) {
		if (form.getDetail_current()== 0) {
			return "svItemDetailTable";
		} else if (1 == form.getDetail_current()) {
			return "outMaterialDetailTable";
		} else if (2 == form.getDetail_current()) {
			return "inMaterialDetailTable";
		} else {
			return "svcostDetailTable";
		}
	}

	/**
	 * Key name for the bill id. executeOpen reads a request parameter with the same name, SV_ID,
	 * to choose between opening a saved bill and building one from a quote.
	 */
	public String getIDString() {
		return "SV_ID";
	}

	/**
	 * Every getCommand(form) call in this class casts the result to MS_SVBillCommand, so the
	 * command created here must stay that type.
	 */
	public BaseCommand createCommand() {
		return new MS_SVBillCommand();
	}

	@Override
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Every handler in this class treats the form as MS_SVBillActionForm, so the cast is made
		// once here for the bill type.
		MS_SVBillActionForm form = (MS_SVBillActionForm) actionForm;
		String billtype=request.getParameter("BILL_TYPE");
		// BILL_TYPE is copied only when the request carries it, so a request without it keeps the
		// bill type the form already holds. It is set before super.execute so the dispatched
		// handlers see it.
		if(billtype!=null){
			form.setBilltype(billtype);
		}
		return super.execute(actionMapping, actionForm, request, response);
	}


	/**
	 * 创建赠送单(购车送材料)
	 */
	@SuppressWarnings("unchecked")
	private ActionForward executeCreateZsOrder(ActionMapping actionMapping,
			MetaActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Builds or reopens the bill tied to a vehicle inventory record (inv_id) and fills its
		// outgoing material list from that vehicle's sales bill. Any exception, including a
		// missing or non-numeric inv_id or obj_id parameter, ends in the catch below, which prints
		// it and sends an alert.
		try {
			MS_SVBillActionForm mform = (MS_SVBillActionForm) form;
			// createForm gives a fresh bill with the current user as lister, staff and desk clerk.
			// That bill is used only when no bill exists yet for inv_id.
			createForm(form);
			Long inv_id = Long.parseLong(request.getParameter("inv_id"));
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			MS_SVBill svbill = (MS_SVBill) form.getMetaObject();
			// HQL that looks for a bill already linked to this inventory id. inv_id is a parsed
			// Long, so only a number reaches the query text.
			StringBuffer sb = new StringBuffer();
			sb
					.append("\n select vo from com.beltavia.autoservice.objects.po.MS_SVBill vo where vo.invid = ");
			sb.append(inv_id);
			MS_SVBill tempSvbill = (MS_SVBill) cmd.getDAO().selectByQuery(
					sb.toString());
			// An existing bill is reused as loaded and marked as not needing a save. Its material
			// rows are rebuilt only when its outgoing list holds at most one row.
			if (tempSvbill != null) {
				svbill = tempSvbill;
				svbill.initObjects();
				svbill.setNeedsave(false);
				//如果无销货明细单,则生成.
				if (svbill.getOut_materialbill() != null
						&& svbill.getOut_materialbill().getBilldetaillist() != null
						&& svbill.getOut_materialbill().getBilldetaillist()
								.size() <= 1) {
					// getVscByInvId returns the sales bill for the same inventory id. Each
					// non-empty row of that bill becomes an outgoing material row here.
					MS_VSCBill vscBill = cmd.getVscByInvId(inv_id);
					List<MS_INVBillDetail> svList = null;
					if (vscBill != null && !vscBill.isEmpty()
									&& vscBill.getBilldetaillist()!= null) {
						List<MS_VSCBillMRDetail> vscList = vscBill.getBilldetaillist();
						MS_VSCBillMRDetail vscDetail = null;
						svList = new ArrayList<MS_INVBillDetail>();
						MS_INVBillDetail svDetail = null;
						// The two accounting types are loaded lazily, at most once per loop: data
						// set type 77 with code "7" when rl_status is true, code "0" when it is
						// false. A null rl_status counts as false.
						MS_DataSet accp_zf=null;
						MS_DataSet accp_mf=null;
						// Each sales row is copied into a new material row with the same product
						// and name, and the same quantity as both the issued qty and the settled
						// js_qty. For example, a sales row of 4 gives qty 4 and js_qty 4.
						for (int i = 0; i < vscList.size(); i++) {
							vscDetail = vscList.get(i);
							if (vscDetail != null && !vscDetail.isEmpty()) {
								svDetail = new MS_INVBillDetail();
								svDetail.setProduct(vscDetail.getProduct());
								svDetail.setItem_name(vscDetail.getProduct()
										.getItem_name());
								svDetail.setQty(vscDetail.getQty());
								svDetail.setJs_qty(vscDetail.getQty());
								// loadProductInvInfo1 takes the first stock record for the product
								// in any warehouse. When none exists, the row gets no item
								// attribute or warehouse from stock.
								MS_V_INVDetail pinv = loadProductInvInfo1(svDetail
										.getProduct().colon().getId(), form);
								if (pinv != null) {
									svDetail.setItemattribute(pinv
											.getItemattribute());
									svDetail.setWh(pinv.getWh());
								}
								//设置折扣率
								MS_CustomerBase customer =svbill.getCust();
								// The discount comes from the customer and the bill's membership
								// card through loadAssociatorlProductAgio. Without a customer the
								// row keeps the discount it was built with.
								if(customer!=null){
									svDetail.setAgio(cmd.loadAssociatorlProductAgio(svDetail.getProduct(),customer,svbill.getAssociatorl()));
								}
								// getSCPrice works out the sale price from a cost basis: the item
								// attribute's po_price when it is set and above zero, otherwise
								// the stock record's unit cost. For example, a po_price of 0 with
								// a unit cost of 35 passes 35.
								if (pinv != null && pinv.getItemattribute() != null) {
									svDetail.setO_price(cmd.getSCPrice(svDetail
											.getProduct(), customer,
											(pinv.getItemattribute()
													.getPo_price() != null && pinv
													.getItemattribute()
													.getPo_price().doubleValue() > 0 ? pinv
													.getItemattribute()
													.getPo_price()
													: pinv.getCunitcost()), pinv
													.getSc_price()));
								}
								// kcqty is the on-hand quantity of the product in the row's
								// warehouse, looked up by warehouse code.
								svDetail
										.setKcqty(cmd.getProductKCQty(svDetail
												.getProduct(), svDetail.getWh()
												.getCode()));
								//按领料状态取结算方式
								if(vscDetail.getRl_status()!=null&&vscDetail.getRl_status()&&accp_mf==null){
									accp_mf=new MS_DataSet(77);
									accp_mf.setCode("7");
									accp_mf=cmd.loadAccpTypeByCodeType(accp_mf);
								}else if((vscDetail.getRl_status()==null||!vscDetail.getRl_status())&&accp_zf==null){
									accp_zf=new MS_DataSet(77);
									accp_zf.setCode("0");
									accp_zf=cmd.loadAccpTypeByCodeType(accp_zf);
								}
								// The row's account type object is the cached data set that
								// matches its rl_status. acct_type then takes that data set's
								// f_value1 as an int.
								svDetail.setAcct_type_id(vscDetail.getRl_status()!=null && vscDetail.getRl_status()?accp_mf:accp_zf);
								svDetail.setAcct_type(svDetail.getAcct_type_id().getF_value1().intValue());
								svList.add(svDetail);
							}
						}
						// The rebuilt list replaces whatever rows the material bill held.
						svbill.getOut_materialbill().setBilldetaillist(svList);
						// initDetail runs before recaculateByTaxChange, so the totals are
						// recomputed over the new rows under the bill's tax setting.
						svbill.initDetail();
						// 根据状态重新计算(含税/不税)
						svbill.recaculateByTaxChange(svbill);
					}
				}
				// currbillstatus "1" marks the form as changed. executeSave sets it back to "0"
				// after a save that left no error.
				form.setMetaObject(svbill);
				form.setCurrbillstatus("1");
			} else {

				// No bill exists yet for this inventory id. The inventory record is loaded, and
				// the bill is created, inserted and confirmed before any material rows are added.
				MS_VINVDetail newproduct = new MS_VINVDetail();
				newproduct.setId(new Long(inv_id.longValue()));
				newproduct = (MS_VINVDetail) cmd.load(newproduct);
				if (newproduct != null) {
					MS_Vehicle vehicle = svbill.getVehicle();
					MS_VehicleCommand vcmd = new MS_VehicleCommand();
					vcmd.setCurrUser(form.getCurruser());
					// The owner comes from the obj_id request parameter and is loaded by id. Its
					// department also decides the vehicle's department and the inner customer
					// below.
					MS_CustomerBase owner = new MS_CustomerBase(0);
					owner.setId(Long.parseLong(request.getParameter("obj_id")));
					owner = (MS_CustomerBase) cmd.load(owner);

					// A vehicle already on file with this VIN is reused. Otherwise a new vehicle
					// is built from the inventory record, with the owner, dates, colour, engine
					// number and model, and flagged needsave so it is stored with the bill.
					MS_Vehicle tempVehicle = vcmd.getVehicleByVinNo(newproduct
							.getVin_no());
					if (tempVehicle != null && !tempVehicle.isEmpty()) {
						vehicle = tempVehicle;
						vehicle.initMaster();
					} else {
						vehicle = new MS_Vehicle();
						vehicle.initMaster();
						vehicle.setCode(newproduct.getVin_no());
						vehicle.setVin_no(newproduct.getVin_no());
						vehicle.setOwner(owner);
						vehicle.setOut_factory_date(newproduct.getOf_date());
						vehicle.setBrand(newproduct.getProduct().getBrand());
						vehicle.setColor(newproduct.getColor());
						vehicle.setGs_status(new Integer(2));
						vehicle.setEngine_no(newproduct.getEngine_no());
						vehicle.setProduct(newproduct.getProduct());
						vehicle.setDept(owner.getDept());
						// When the model carries a positive sv_item_id, the vehicle's product
						// becomes the MS_VehicleProduct with that id. This overrides the
						// setProduct call a few lines up.
						if(newproduct.getProduct().getSv_item_id().intValue()>0){
							MS_VehicleProduct vp = new MS_VehicleProduct();
							vp.setId(newproduct.getProduct().getSv_item_id().longValue());
							vp=(MS_VehicleProduct)vcmd.load(vp);
							vehicle.setProduct(vp);
						}else{
							vehicle.setProduct(newproduct.getProduct());
						}
						vehicle.setVeh_status(new Boolean(true));
						vehicle.setNeedsave(true);
					}
					// The bill takes the reused or new vehicle before the customer and desk clerk
					// are decided, because setCustStaff reads the vehicle.
					svbill.setVehicle(vehicle);
					//根据owner的部门,找到内部客户
					if(owner.getDept()!=null&&!StringUtils.isEmpty(owner.getDept().getInner_cust())){
						MS_CustomerBase in_owner = new MS_CustomerBase(0);
						in_owner.setCode(owner.getDept().getInner_cust());
						in_owner=(MS_CustomerBase)cmd.loadByCode(in_owner);
						if(in_owner!=null&&!in_owner.isEmpty()){
							svbill.setCust(in_owner);
						}
					}

					// setCustStaff picks the desk clerk from the vehicle's or owner's department
					// links and falls back to the current user.
					this.setCustStaff(svbill, mform);

					// The bill is linked to the inventory record and set to status 1. validateKey
					// is cleared, then defaultCode, validata and clearMaster run before
					// insertObject stores it, and doConfirmProcess runs on the stored bill.
					svbill.setInvid(newproduct.getId());
					svbill.setBill_status(new Integer(1));
					svbill.setValidateKey(null);
					cmd.setMetaobject(svbill);
					svbill.defaultCode();
					svbill.validata();
					svbill.clearMaster();
					cmd.insertObject();
					cmd.doConfirmProcess();

					// Same row-building loop as in the reuse branch. The rows built here live on
					// the in-memory bill and reach the database only when the bill is saved later.
					MS_VSCBill vscBill = cmd.getVscByInvId(inv_id);
					List<MS_INVBillDetail> svList = null;
					if (vscBill != null && !vscBill.isEmpty()
									&& vscBill.getBilldetaillist()!= null) {
						List<MS_VSCBillMRDetail> vscList = vscBill.getBilldetaillist();
						MS_VSCBillMRDetail vscDetail = null;
						svList = new ArrayList<MS_INVBillDetail>();
						MS_INVBillDetail svDetail = null;
						MS_DataSet accp_zf=null;
						MS_DataSet accp_mf=null;
						for (int i = 0; i < vscList.size(); i++) {
							vscDetail = vscList.get(i);
							if (vscDetail != null && !vscDetail.isEmpty()) {
								svDetail = new MS_INVBillDetail();
								svDetail.setProduct(vscDetail.getProduct());
								svDetail.setItem_name(vscDetail.getProduct()
										.getItem_name());
								svDetail.setQty(vscDetail.getQty());
								svDetail.setJs_qty(vscDetail.getQty());
								MS_V_INVDetail pinv = loadProductInvInfo1(svDetail
										.getProduct().colon().getId(), form);
								if (pinv != null) {
									svDetail.setItemattribute(pinv
											.getItemattribute());
									svDetail.setWh(pinv.getWh());
								}
								//设置折扣率
								MS_CustomerBase customer =svbill.getCust();
								if(customer!=null){
									svDetail.setAgio(cmd.loadAssociatorlProductAgio(svDetail.getProduct(),customer,svbill.getAssociatorl()));
								}
								if (pinv != null && pinv.getItemattribute() != null) {
									svDetail.setO_price(cmd.getSCPrice(svDetail
											.getProduct(), customer,
											(pinv.getItemattribute()
													.getPo_price() != null && pinv
													.getItemattribute()
													.getPo_price().doubleValue() > 0 ? pinv
													.getItemattribute()
													.getPo_price()
													: pinv.getCunitcost()), pinv
													.getSc_price()));
								}
								//按领料状态取结算方式
								if(vscDetail.getRl_status()!=null&&vscDetail.getRl_status()&&accp_mf==null){
									accp_mf=new MS_DataSet(77);
									accp_mf.setCode("7");
									accp_mf=cmd.loadAccpTypeByCodeType(accp_mf);
								}else if((vscDetail.getRl_status()==null||!vscDetail.getRl_status())&&accp_zf==null){
									accp_zf=new MS_DataSet(77);
									accp_zf.setCode("0");
									accp_zf=cmd.loadAccpTypeByCodeType(accp_zf);
								}
								svDetail
										.setKcqty(cmd.getProductKCQty(svDetail
												.getProduct(), svDetail.getWh()
												.getCode()));
								svDetail.setAcct_type_id(vscDetail.getRl_status()!=null && vscDetail.getRl_status()?accp_mf:accp_zf);
								svDetail.setAcct_type(svDetail.getAcct_type_id().getF_value1().intValue());
								svList.add(svDetail);
							}
						}
						svbill.getOut_materialbill().setBilldetaillist(svList);
						svbill.initDetail();
						// 根据状态重新计算(含税/不税)
						svbill.recaculateByTaxChange(svbill);
					}
				}
			}
			// Both branches end on detail page 2 with event_bak "update", so the next submit is
			// handled as an edit of this bill. currbillstatus "1" marks it as changed.
			mform.setDetail_page("2");
			form.setEvent_bak("update");
			form.setCurrbillstatus("1");
		} catch (Exception e) {
			// The stack trace is printed and the message shown through the alert script. The
			// forward below still runs.
			e.printStackTrace();
			form.setErrmessage(e.getMessage());
			form.setRefreshCode(form.getAlertJS());
		}
		return findForward(actionMapping, form);
	}

	@Override
	public void processParameters(MetaActionForm form,
			HttpServletRequest request) {
		// The refresh code is kept across super.processParameters only when updatekind is -1. For
		// any other updatekind it ends as an empty string.
		String rf = "";
		if (form.getUpdatekind() == -1) {
			rf = form.getRefreshCode();
		}
		super.processParameters(form, request);
		form.setRefreshCode(rf);
		String flownode = request.getParameter("flownode");
		MS_SVBillActionForm mform=(MS_SVBillActionForm) form;
		// flownode is the workflow step the page was opened from. doConfirm refuses reception
		// (status 0) unless it is "0" or "1".
		if (flownode != null) {
			mform.setFlownode(flownode);
		}
		// The session id is recorded once and kept on later requests that use the same form.
		if(mform.getSessionid()==null){
			mform.setSessionid(request.getSession().getId());
		}
	}

	@Override
	public ActionForward executeEvent(ActionMapping actionMapping,
			MetaActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Dispatches on the event name, and unlisted events go to the base class. Branches that do
		// not return fall through to findForward at the end. Any exception is logged and turned
		// into an alert in finally.
		try {
			String event = form.getEvent();
			if (event != null) {
				// The bill is stamped with the event name before dispatch. metaObject may be null;
				// branches that use it then throw into the catch below.
				MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
				if(metaObject!=null){
					metaObject.setDo_event(event);
				}
				if (event.equals("unconfirm")) {
					return executeUnConfirm(actionMapping, form, request,
							response);
				} else if (event.equals("changesbprice")) {
					return executeChangeSBPrice(actionMapping, form, request,
							response);
				} else if (event.equals("exp_svitem")) {
					return executeExpSVItem(actionMapping, form, request,
							response);
				} else if (event.equals("expsvmaterial")) {
					return executeExpSVMaterial(actionMapping, form, request,
							response);
				} else if (event.equals("deleteattach")) {
					return executeDeleteAttach(actionMapping, form, request,
							response);
				} else if (event.equals("doExpBom")) {
					// doExpBom replaces a material row with its BOM components and reports
					// problems through errmessage, so this branch forwards directly.
					doExpBom(actionMapping, form, request, response);
					return findForward(actionMapping, form);
				} else if (event.equals("doProfitAnalysis")) {
					return executeProfitAnalysis(actionMapping, form, request,
							response);
				} else if (event.equals("jt_confirm")) {
					return executeJtConfirm(actionMapping, form, request,
							response);
				} else if (event.equals("doforceedit")) {
					return executeForceEdit(actionMapping, form, request,
							response);
				} else if (event.equals("canceledit")) {
					return executeCancelEdit(actionMapping, form, request,
							response);
				} else if (event.equals("differ_bill")) {
					return executeDifferBill(actionMapping, form, request,
					response);
				} else if (event.equals("doStatus")) {
					// doStatus reloads the quote bill this bill was linked to, updates its booking
					// status against the clock, and asks the client to open it through
					// doSVBill(id, bsv_id, billtype).
					MS_SVBJCommand cmd=new MS_SVBJCommand();
					MS_SVBJMaster svbjMaster = new MS_SVBJMaster();
					svbjMaster.setId(metaObject.getBj_bill_id());
					svbjMaster = (MS_SVBJMaster) cmd.load(svbjMaster);
					updateStatus(svbjMaster);
					form.setRefreshCode(new StringBuilder().append("doSVBill(")
							.append(svbjMaster.getId()).append(",").append(
									svbjMaster.getBsv_id()).append(",\"")
							.append(svbjMaster.getBilltype()).append("\")")
							.toString());
				} else if (event.equals("createXiChePaper")) {
					// Counts wash bills created today for this vehicle by comparing the start of
					// bill_date with today's date string. A count above zero asks the client to
					// confirm through doCheckVehicle. A count of zero, or an empty result, creates
					// the wash bill at once.
					MS_SVXCCommand cmd = new MS_SVXCCommand();
					String errormessage = null;
					String sql = new StringBuilder().append(
							"select COUNT(*)  from MS_SVXCMaster  where VEHICLE_ID = ")
							.append(metaObject.getVehicle().getId()).append(
									" AND substring(bill_date,0,11)='").append(
									DateUtil.getTodayFormat()).append("'")
							.toString();
					ResultSet rs = cmd.getDAO().selectBySQL(sql);
					if (rs.next()) {
						int shu = rs.getInt(1);
						if (shu > 0) {
							errormessage = new StringBuilder()
									.append("该车辆今天已生成过").append(shu).append(
											"笔洗车单,是否再生成洗车单？")
									.toString();
							form
									.setRefreshCode(new StringBuilder()
											.append(
													"if(parent.mframeid){parent.mframeid.doCheckVehicle('")
											.append(errormessage).append("');}")
											.toString());
							// updatekind 1 lets the confirm prompt reach the page. The confirmed
							// request comes back as createXiChePaper1, which skips the count.
							form.setUpdatekind(1);
							errormessage = null;
						} else {
							return executeCreateXiChePaper(actionMapping,
									form, request, response);
						}
					} else {
						return executeCreateXiChePaper(actionMapping, form,
								request, response);
					}
				}else if (event.equals("createXiChePaper1")){
					return executeCreateXiChePaper(actionMapping,
							form, request, response);
				} else if (event.equals("selectCustomer")) {
					// selectCustomer reruns the master-field update for the field now current on
					// the form.
					this.updateMaster(form);
				} else if (event.equals("loadDqby")) {
					// loadDqby runs only for a bill that already has a vehicle, because the
					// package check is by vehicle id.
					if (metaObject.getVehicle() != null
							&& !metaObject.getVehicle().isEmpty()) {
						doLoadDqby(actionMapping, form, request, response);
					}
				} else if ("createZsOrder".equals(event)) {
					return executeCreateZsOrder(actionMapping, form, request,
							response);
				}else if(event.equals("readno")) {
					return executeReadno(actionMapping, form, request, response);
				}else {
					return super.executeEvent(actionMapping, form, request,
							response);
				}
			}
		} catch (Exception e) {
			// logger.error(e) records the exception. Its message becomes the alert text in
			// finally.
			logger.error(e);
			form.setErrmessage(e.getMessage());
		} finally {
			if(StringUtils.isNotEmpty( form.getErrmessage())){
				form.setRefreshCode(form.getAlertJS());
			}
		}
		return this.findForward(actionMapping, form);
	}

	/**
	 * 生成洗车单
	 */
	private ActionForward executeCreateXiChePaper(ActionMapping actionMapping,
			MetaActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Creates one wash bill (MS_SVXCMaster) for this bill's vehicle. A bill without a vehicle
		// is refused with a request to save first.
		try {
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
			if (metaObject.getVehicle().isEmpty()) {
				throw new GeneralFailureException("请先保存单据!");
			}
			MS_SVXCCommand cmd = new MS_SVXCCommand();
			MS_SVXCMaster xcobj = new MS_SVXCMaster();
			xcobj.initMaster();
			xcobj.setSv_id(metaObject.getId());
			// Lister and department are copies of the current user and the user's department. The
			// plate code is the vehicle code, and the item name is the vehicle model's name.
			xcobj.setVehicle_id(metaObject.getVehicle());
			xcobj.setLister_id((MS_Staff_Base) form.getCurruser()
					.colon());
			xcobj.setDept_id((MS_Dept) form.getCurruser()
					.getDeptinfo().colon());
			xcobj.setBill_date(DateUtil.getTodayTimeFormat());
			xcobj.setLicense_plate_code(metaObject.getVehicle().code);
			xcobj.setItem_name(metaObject.getVehicle().getProduct()
					.getItem_name());
			// yy_type -1 becomes a null wash type. Any other value, including null, is copied as
			// it stands.
			if(metaObject.getYy_type()!=null&& metaObject.getYy_type().intValue()==-1){
				xcobj.setXc_type(null);
			}else{
				xcobj.setXc_type(metaObject.getYy_type());
			}
			// data_id is whatever selectByQuery returns for the data set of type 803 with code
			// '01'.
			String sql = "from com.beltavia.sm.objects.po.MS_DataSet ds  where ds.type=803 and ds.code='01'";
			xcobj.setData_id((MS_DataSet) cmd.getDAO().selectByQuery(sql));
			xcobj.clearMaster();
			cmd.setMetaobject(xcobj);
			// insertObject stores the wash bill. Success is announced with a plain alert, errors
			// through the form's alert script in finally.
			cmd.insertObject();
			form.setRefreshCode("alert('洗车单生成成功!')");
		} catch (Exception e) {
			logger.error(e);
			form.setErrmessage(e.getMessage());
		} finally {
			if(StringUtils.isNotEmpty( form.getErrmessage())){
				form.setRefreshCode(form.getAlertJS());
			}
		}
		return this.findForward(actionMapping, form);
	}
	/**
	 * 分拆工单
	 */
	private ActionForward executeDifferBill(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
			// Only bills at status 3 or below can be split, and status above 3 is refused with a
			// message. A null status passes the check.
			if(metaObject.getBill_status()!=null&&metaObject.getBill_status().intValue()>3){
				form.setErrmessage("单据已结算,不可结算分单");
				form.setRefreshCode(form.getAlertJS());
			}else{
				// differ_kind 1 sets differ_bx and 2 sets differ_sb. The form's initForm clears both
				// flags when another bill is loaded.
				if (metaObject.getDiffer_kind() != null) {
					MS_SVBillActionForm mform =(MS_SVBillActionForm)form;
					if (metaObject.getDiffer_kind().intValue() == 1) {
						mform.differ_bx=true;
					}
					if (metaObject.getDiffer_kind().intValue() == 2) {
						mform.differ_sb=true;
					}
				}
				// differSvBill moves every row whose account type matches a flagged kind into a
				// new bill, then stores the original without those rows.
				this.differSvBill((MS_SVBillActionForm) form);
			}
		} catch (Exception e) {
			form.setErrmessage(e.getMessage());
			form.setRefreshCode(form.getAlertJS());
		}
		return this.findForward(actionMapping, form);
	}


	private ActionForward executeCancelEdit(ActionMapping actionMapping,
			MetaActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Releases the edit lock that doLockBill took. The method returns null, so Struts writes
		// no page for this request, and failures are only logged.
		try {
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
			cmd.doUnLockBill(metaObject);
		} catch (Exception e) {
			logger.error(e);
		}
		return null;
	}

	private ActionForward executeJtConfirm(ActionMapping actionMapping,
			MetaActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Toggles confirmation of each printable service row. Unconfirmed rows become confirmed
		// with their main mechanic and end time, and rows already confirmed are reset. Everything
		// is written in one SQL batch that also bumps the master's LAST_UPDATE_DATE.
		try {
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();

			List itemList = metaObject.getSvitemdetaillist();
			MS_SVItemDetail detail = null;
			String errorMsg = null;

			// The first pass only validates: every printable, non-empty, unconfirmed row needs a
			// main mechanic and an end time. The first row lacking either stops the pass, and the
			// message numbers rows from 1, so index 2 is reported as row 3.
			for (int a = 0; a < itemList.size(); a++) {
				detail = (MS_SVItemDetail) itemList.get(a);
				if (detail != null && !detail.isEmpty()
						&& detail.isPrintitem()) {
					if (StringUtils.isEmpty(detail.getConfirm_date())) {
						if (detail.getMain_maintenance() == null
								|| detail.getMain_maintenance().isEmpty()
								|| StringUtils.isEmpty(detail.getEnd_time())) {
							errorMsg = new StringBuilder("请输入第").append(
									(a + 1)).append("行主修人或完工时间")
									.toString();
							break;
						}
					}
				}
			}
			if (StringUtils.isNotEmpty(errorMsg)) {
				form.setErrmessage(errorMsg);
			} else {
				// When canNotEdit returns true it has already queued the force-edit prompt, so the
				// handler stops here.
				if (canNotEdit(form)) {
					return findForward(actionMapping, form);
				}

				// Unsaved changes are stored first, so the SEQ values used below refer to rows
				// that exist in the database. currbillstatus "0" then marks the form clean.
				if (needSaveBefConfirm(form) || metaObject.isNeedsave()) {
					saveForm(form, request);
					form.setCurrbillstatus("0");
				}

				MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
				StringBuffer sql = new StringBuffer();
				String now_time = DateUtil.getTodayTimeFormat();
				// The second pass builds the SQL. SEQ is the row's index in the list, so the
				// stored row order must match the list order.
				for (int a = 0; a < itemList.size(); a++) {
					detail = (MS_SVItemDetail) itemList.get(a);
					if (detail != null && !detail.isEmpty()
							&& detail.isPrintitem()) {

						if (StringUtils.isEmpty(detail.getConfirm_date())) {
							// Confirming writes the chosen mechanic id, the end time with single
							// quotes doubled, and the current time as CONFIRM_DATE. The in-memory
							// row gets the same confirm date.
							sql.append(new StringBuilder(
									" update MS_SVItemDetail set MAIN_MAINTENANCE = ")
									.append(detail.getMain_maintenance()
											.getId()).toString());
							// 单引号转义，防止拼接的完工时间破坏SQL
							sql.append(new StringBuilder(" ,END_TIME = '")
									.append(StringUtils.replace(detail.getEnd_time(), "'", "''")).append(
											"',CONFIRM_DATE='").append(
											now_time).append("' ").toString());
							sql.append(new StringBuilder(" where SV_ID = ")
									.append(metaObject.getId()).append(
											" and SEQ = ").append(a).append(
											" \n").toString());
							detail.setConfirm_date(now_time);
						} else {
							// A row that was already confirmed is reset in both the database and
							// memory: mechanic, end time and confirm date are cleared, and the row
							// gets a blank mechanic object.
							sql
									.append(" update MS_SVItemDetail set MAIN_MAINTENANCE = null");
							sql.append(" ,END_TIME = null,CONFIRM_DATE=null ");
							sql.append(new StringBuilder(" where SV_ID = ")
									.append(metaObject.getId()).append(
											" and SEQ = ").append(a).append(
											" \n").toString());
							detail.setConfirm_date(null);
							detail.setEnd_time(null);
							detail.setMain_maintenance(new MS_Staff_Base());
						}
					}
				}

				// The master row's LAST_UPDATE_DATE is incremented, with null counted as 0, and
				// EDIT_FLAG is cleared in the same batch.
				sql
						.append(
								new StringBuilder(
										" update MS_SVMaster set LAST_UPDATE_DATE = isnull(LAST_UPDATE_DATE,0) + 1,EDIT_FLAG=null where SV_ID = ")
										.append(metaObject.getId())
										.toString());
				// One executeSQL call sends the whole batch, row updates and master update
				// together.
				cmd.getDAO().executeSQL(sql.toString());
				// The in-memory counter follows what the batch wrote: null becomes 1, otherwise it
				// goes up by one, so 4 becomes 5.
				metaObject.setLast_update_date(new Long(metaObject
						.getLast_update_date() != null ? metaObject
						.getLast_update_date() + 1 : 1));
				// The bill leaves edit mode, in step with EDIT_FLAG=null in the database.
				metaObject.setInedit(false);
				metaObject.setEdit_flag(null);
			}
		} catch (Exception e) {
			logger.error(e);
			form.setErrmessage(e.getMessage());

			if (form != null) {
				form.setRefreshCode(form.getAlertJS());
			}
		}
		if (form != null) {
			form.setRefreshCode(form.getAlertJS());
		}
		return findForward(actionMapping, form);
	}

	// 将状态为编辑的工单收回，并锁定为编辑
	private ActionForward executeForceEdit(ActionMapping actionMapping,
			MetaActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// doLockBill returns the bill to use under the lock. It replaces the form's bill, and the
		// detail tables are rebuilt from it.
		try {
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
			metaObject = cmd.doLockBill(metaObject,
					(MS_SVBillActionForm) form);
			form.setMetaObject(metaObject);
			form.initDetail();
		} catch (Exception e) {
			logger.error(e);
			form.setErrmessage(e.getMessage());
			form.setRefreshCode(form.getAlertJS());
		}

		return findForward(actionMapping, form);
	}

	public ActionForward executeProfitAnalysis(ActionMapping actionMapping,
			MetaActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Answers an Ajax request with the bill's profit figures. The cost-right check sits
		// outside the try, so a refusal throws to executeEvent, which turns it into an alert.
		MS_SVBillActionForm mform = (MS_SVBillActionForm) form;
		// The user comes from the session attribute "user". With no user there is no cost right;
		// admins always have it.
		MS_Staff user = (MS_Staff) request.getSession().getAttribute("user");
		boolean have_cost_right = false; // 是否有查看成本权限
		if (user != null) {
			if (user.isAdmin()) {
				have_cost_right = true;
			} else {
				have_cost_right = user.haveCostRight();
			}
		}
		if (!have_cost_right) {
			throw new GeneralFailureException("抱歉，你没有成本权限");
		}
		try {
			// doProfitAnalysis fills the form's oc* fields. A failure only sets errmessage, and
			// the fields are sent anyway.
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			cmd.doProfitAnalysis(mform);
		} catch (GeneralFailureException e) {
			form.setErrmessage(e.getMessage());
		} catch (Exception e) {
			form.setErrmessage(e.getMessage());
		}
		// Thirteen values go into the update list under their page element names. doRespondAjax
		// writes them out, and the method returns null because the response is already written.
		mform.addUpdateList("ocprofit", mform.getOcprofit().toString());
		mform.addUpdateList("ocprofitRate", mform.getOcprofitRate().toString());
		mform.addUpdateList("ocworktimeFee", mform.getOcworktimeFee()
				.toString());
		mform.addUpdateList("ocworktimeCost", mform.getOcworktimeCost()
				.toString());
		mform.addUpdateList("ocmaterialFee", mform.getOcmaterialFee()
				.toString());
		mform.addUpdateList("ocmaterialCost", mform.getOcmaterialCost()
				.toString());
		mform.addUpdateList("ocmgntFee", mform.getOcmgntFee().toString());
		mform.addUpdateList("ocotherCost", mform.getOcotherCost().toString());
		mform.addUpdateList("ocotherFee", mform.getOcotherFee().toString());
		mform.addUpdateList("ocagio", mform.getOcagio().toString());
		mform.addUpdateList("ocagioRef", mform.getOcagioRef().toString());
		mform.addUpdateList("ocost", mform.getOcost().toString());
		mform.addUpdateList("oamt", mform.getOamt().toString());
		doRespondAjax(form, response);
		return null;
	}

	@Override
	public void createForm(MetaActionForm form) {
		// Starts a new bill with the current user as lister, staff and desk clerk and the user's
		// department. When the form carries a vehicle id, it also pulls the vehicle's owner, tax,
		// contact and card data and queues prompts for the client.
		try {
			super.createForm(form);
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
			metaObject.setLister((MS_Staff_Base) form.getCurruser().colon());
			metaObject.setStaff((MS_Staff_Base) form.getCurruser().colon());
			metaObject.setDept((MS_Dept) form.getCurruser().getDeptinfo()
					.colon());
			metaObject.setDesk_clerk((MS_Staff_Base) form.getCurruser()
					.colon());
			MS_SVBillActionForm mform = (MS_SVBillActionForm) form;
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);

			// vehicle_id is 0 or less when the page was opened without a vehicle, and then the
			// whole vehicle block is skipped.
			if(mform.getVehicle_id()>0){
				MS_Vehicle newvehicle = new MS_Vehicle();
				newvehicle.setId(new Long(mform.getVehicle_id()));
				newvehicle = (MS_Vehicle)cmd.load(newvehicle);
				if(newvehicle!=null&&!newvehicle.isEmpty()){
					newvehicle.initObjects();
					String errormessage = "";
					metaObject.setVehicle(newvehicle);
					// Payment terms and tax setting come from the owner only when the owner has
					// them. The tax rate is the tax data set's f_value1.
					if(newvehicle.getOwner().getReceive_pay() != null)
						metaObject.setReceive_pay(newvehicle.getOwner().getReceive_pay());
					if(newvehicle.getOwner().getTax_id() != null){
						metaObject.setTax_id(newvehicle.getOwner().getTax_id());
						metaObject.setTax_rate(newvehicle.getOwner().getTax_id()
								.getF_value1());
					}
					metaObject.setDriver_name(newvehicle.getDriver_name());
					// With jc003 equal to 1, the bill's in-mileage starts from the vehicle's
					// vin_bxq value.
					if (SysSet.jc003 == 1) { // 是否使用保险期
						metaObject.setIn_milimetre(newvehicle.getVin_bxq());
					} 
					metaObject.setDriver_mobile_tel(newvehicle.getDriver_mobile_tel());
					metaObject.setDriver_tel(newvehicle.getDriver_tel());
					
					// The bill customer is a copy of the vehicle owner. It is set before
					// setCustStaff, which reads the owner's staff link.
					metaObject.setCust((MS_CustomerBase)newvehicle.getOwner().colon());                  
					setCustStaff(metaObject,mform);

					//当维修车主为空，那么取背景资料中车辆档案的车主
					if(metaObject.getDriver_name()==null || metaObject.getDriver_name().equals("")){
						metaObject.setDriver_name(newvehicle.getOwner().getCust_name());
					}
					if(metaObject.getDriver_tel()==null || metaObject.getDriver_tel().equals("")){
						metaObject.setDriver_tel(newvehicle.getOwner().getLink_men_tel());
					}
					if(metaObject.getDriver_mobile_tel()==null || metaObject.getDriver_mobile_tel().equals("")){
						metaObject.setDriver_mobile_tel(newvehicle.getOwner().getMobile_tel());
					}
					// loadPreUNClosedSVBill returns the code of an earlier unclosed bill of the
					// same type for this vehicle, or null.
					String prebillcode = cmd.loadPreUNClosedSVBill(newvehicle.getId(),metaObject.getBilltype());
					if (prebillcode != null) {
						// errormessage is "" here. The prompt text is folded into a call to
						// OpenOldBill, and errormessage is then set to null, so later appends go
						// through the null guard.
						errormessage = errormessage + "上次维修尚未结案，是否载入上次维修单";
						// 只有存在 parent.mframeid 框架时才弹窗
						  errormessage = new StringBuilder(
								" if(parent.mframeid){parent.mframeid.OpenOldBill('")
								.append(prebillcode).append("','").append(
										errormessage).append("');}")
								.toString();
						form.setRefreshCode(errormessage);
						errormessage = null;
					}else{
						// With no open bill, a booked quote for this vehicle has its id linked as
						// bj_bill_id, and the client is asked through doStatus whether to load it.
						MS_SVBJMaster svbjMaster = cmd.loadSVBJBill(newvehicle.getId(),metaObject.getBilltype());
						if(svbjMaster!=null&&!svbjMaster.isEmpty()){
							metaObject.setBj_bill_id(svbjMaster.getId());
							errormessage = errormessage + "该车辆已预约,是否载入预约报价单?";
							// 只有存在 parent.mframeid 框架时才弹窗
							errormessage = new StringBuilder("if(parent.mframeid){ parent.mframeid.doStatus(") 
										.append(svbjMaster.getId()).append(",").append(svbjMaster.getBsv_id()).append(",\"").append(
										svbjMaster.getBilltype()).append("\",\"").append(
										errormessage).append("\");}")
										.toString();
							form.setRefreshCode(errormessage);
							errormessage = null;
						}else{	
							//查询客户挂账金额
							Double acctamt = cmd.getCustAcctAmt(newvehicle.getOwner());
							if(acctamt != null && acctamt > 0d) {
								errormessage = (errormessage == null ? "" : errormessage)
									+ "该客户目前还有"
									+ FormatUtils.formatDouble2Double(acctamt, SysSet.amount_decimal)
									+ "元欠款没有结清！";
							}
						}
					}
					// Membership cards are loaded only when sy032 is off and sy033 is on, the same
					// condition executeNew uses.
					if(!SysSet.sy032 && SysSet.sy033){
						// 载入车辆和客户的会员卡
						MetaRtn [] asso = loadAssoByCust(form,newvehicle,newvehicle.getOwner());
						// A card lookup error is reported, and a selection window for associatorl
						// opens, filtered by plate code using the current field value with quotes
						// doubled.
						if(asso[0].getErrmessage()!=null){
							errormessage = (errormessage == null ? "" : errormessage) + 
													asso[0].getErrmessage();
							setPopSelectWin("metaObject.associatorl.code", "associatorl",  "i.LICENSE_PLATE_CODE='"+ StringUtils.replace(form.getCurrentfieldvalue(), "'", "''") + "'",form);
						}else{
							// With no second result the first card goes on the bill directly.
							// Otherwise the second card object goes on the bill, taking the first
							// card's positive vehicle and customer ids, and real_accoc_id keeps
							// the first card's id.
							if(asso[1]==null||asso[1].getMetaObject()==null){
								metaObject.setAssociatorl((MS_AssociatorlBase)asso[0].getMetaObject());
								metaObject.setReal_accoc_id(null);
							}else{
								MS_AssociatorlBase assCard = (MS_AssociatorlBase)asso[0].getMetaObject();
								MS_AssociatorlBase assPCard = (MS_AssociatorlBase)asso[1].getMetaObject();
								metaObject.setReal_accoc_id(assCard.getId());
								if(assCard.getVehicleid()!=null&&assCard.getVehicleid()>0)
									assPCard.setVehicleid(assCard.getVehicleid());
								if(assCard.getCustomer()!=null&&assCard.getCustomer()>0)
									assPCard.setCustomer(assCard.getCustomer());
								assCard = assPCard;
								metaObject.setAssociatorl(assCard);
							}
							errormessage = (errormessage == null ? "" : errormessage) + StringUtils.defaultString(asso[0].getErrmessage()); 
						}
					}
					// updatePriceByCustType(form, true) reprices the account-type-0 rows for the
					// new customer and also resets standard hours. Its message, if any, joins the
					// others.
					String stmp = updatePriceByCustType(form,true);
					if(stmp != null) {
						errormessage = (errormessage == null ? "" : errormessage) + stmp;
					}
					metaObject.getVehicle().setFoundkey(false);
					// All gathered messages become one alert appended to any refresh code already
					// queued. errmessage is then cleared, so the text reaches the page only
					// through that script.
					if(errormessage!=null&&errormessage.trim().length()>0){
						form.setErrmessage(errormessage);
						errormessage = null;
						form.setRefreshCode((form.getRefreshCode()==null?"":form.getRefreshCode())+form.getAlertJS());
						 form.setErrmessage(null);
					}
					// findCustNote queues doShowCustNote when the vehicle has customer notes.
					if(!metaObject.getVehicle().isEmpty()){
						findCustNote(form,metaObject.getVehicle().getId(),null);
					}
					// For bill type SV001 the client is told it may edit the owner.
					if("SV001".equals(metaObject.getBilltype())){
						form.setRefreshCode((form.getRefreshCode()==null?"":form.getRefreshCode()) + "canEditOwner();");
					}
				}
			}
			
			//车辆编码默认带出登陆用户工位编号
			if(metaObject != null 
					&& metaObject.getVehicle() != null 
					&& metaObject.getVehicle().isEmpty()
					&& metaObject.getVehicle().getCode().equals(SysSet.sv005)
					&& form.getCurruser() != null
					&& form.getCurruser().getParentsubdept() != null
					&& StringUtils.isNotEmpty(form.getCurruser().getParentsubdept().getV_title())){
				metaObject.getVehicle().setCode(form.getCurruser().getParentsubdept().getV_title());
			}
			
			// The vehicle list is loaded only for a brand-new empty bill opened without a vehicle
			// and not from a quote.
			if(mform.getVehicle_id() <= 0 && metaObject.isEmpty() && !mform.isFromBj())
				mform.setVehicleSbList(cmd.loadVehicleSbList(mform));
		} catch (Exception e) {            
			// Errors are logged and left in errmessage for the caller to show.
			logger.error(e);
			form.setErrmessage(e.getMessage());
		}

	}
    
	@Override
	public void updateDetail(MetaActionForm form) {
		// Sends one cell edit to the handler for the current tab: 1 outgoing material, 2 bad-in
		// material, 3 costs. On any other tab a field name containing hfItem_ goes to the
		// follow-up list, and tab 0 goes to the service items.
		String errormessage = null;
		String currentField = form.getCurrentfield();
		int currentdetail = form.getDetail_current();
		if (currentdetail == 1)
			errormessage = updateDetail_1(form);
		else if (currentdetail == 2)
			errormessage = updateDetail_2(form);
		else if (currentdetail == 3)
			errormessage = updateDetail_3(form);
		else if (currentField != null && currentField.indexOf("hfItem_") > -1) {
	
			errormessage = updateDetail_hfitem(form);
		} else if (currentdetail == 0)
			errormessage = updateDetail_0(form);
		// Each tab handler returns its message instead of setting it, so this is where the message
		// reaches the form.
		if (errormessage != null)
			form.setErrmessage(errormessage);
		// updatekind 1 asks for the tab's totals to be refreshed on the page.
		if (form.getUpdatekind() == 1)
			((MS_SVBillActionForm) form).addUpdateField(currentdetail);
		// The base class's updateDetail runs after the tab handler has changed the row.
		super.updateDetail(form);

		// Every field except printitem counts as a change, so canNotEdit may queue the force-edit
		// prompt for a bill someone else holds.
		if (updateDetailNeedSave(form))
			canNotEdit(form);
	}

	
	//将当前行的项目展开为其子项目
	public ActionForward executeExpSVItem(ActionMapping actionMapping, MetaActionForm form,HttpServletRequest request, HttpServletResponse response) {
		
		// Replaces the service row at the current real row with the sub-items of its service item
		// and prices each one for this bill. The answer always goes back through doJason, and the
		// method returns null.
		try{
		
		int detail=form.getDetail_current();		
		int crow=form.getCurrentRealrow();
		// Only the service item tab (0) can be expanded.
		if(detail!=0){
			return null;
		}
		
		MS_SVBillActionForm mform=(MS_SVBillActionForm)form;
		MS_SVBillCommand cmd=(MS_SVBillCommand)getCommand(form);
		
		MS_SVBill metaObject=(MS_SVBill)form.getMetaObject();
		// Empty rows are removed before crow is used as an index into the list.
		metaObject.removeEmptyDetail(0);		
		List plist=metaObject.getDetailList(0);
		if(plist==null||plist.size()==0){
			return null;
		}		
		
		MS_SVItemDetail onemetaObject=(MS_SVItemDetail)plist.get(crow);
		if(onemetaObject.isEmpty()){
			return null;
		}
		
		//如果勾上选项执行分支：先让客户端确认
		if(onemetaObject.getSv_item().getExp_confirm()!=null&&onemetaObject.getSv_item().getExp_confirm()&&!mform.isConfirmed()){
			form.setRefreshCode("doExpandSVItem_c('"+crow+"','"+(form.getDetail_page())+"','"+StringUtil.getHtmlString(onemetaObject.getSv_item_name())+"');");
			try{
				doJason(mform, response);
			}
			catch(Exception e){
			}
			return null;
		}
		
		
		// The service item is reloaded by code so its component list is current. An unknown code,
		// or a list with no rows after removing empty ones, ends without a change.
		MS_ServiceItem svitem=new MS_ServiceItem();
		svitem.setCode(onemetaObject.getSv_item().getCode());
		svitem=(MS_ServiceItem)cmd.loadByCode(svitem);	
		if(svitem==null){
			return null;
		}
		
		svitem.removeEmptyDetail(1);
		
		if(svitem.getComitemlist()==null||svitem.getComitemlist().size()==0){
			return null;
		}
		
		// A bill held by someone else only gets the force-edit prompt.
		if(canNotEdit(form)){
			doJason(mform, response);
			return null;
		}
		
		
		
		List comlist=svitem.getComitemlist();
		
		// The expanded row's amount and tax are taken out of the totals first, and the loop below adds
		// each child back in, so the bill ends up counting only the children. For example, a row
		// of 100 with children of 60 and 50 raises the total by 10.
		metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount()),new Double(-onemetaObject.getTax_amt()),onemetaObject.getAcct_type());
		
		int comsize = comlist.size();
		MS_SVItemDetail onerow = null;
		MS_ServiceItemDetail onecom=null;
		MS_ServiceItemBase newsv_item=null;
		
		// The vehicle category decides per-vehicle rates for components that are not same-price
		// items.
		MS_DataSet vcategory=metaObject.getVehicle().getVehicle_category();
		
		//重新加载用户定义
		(((MS_SVBillActionForm)form)).initCust(false);
		
		// The parent row's discount is the floor for each component. A null parent discount counts
		// as 0.
		double agio=0.0d;
		if(onemetaObject.getAgio()!=null)
			agio=onemetaObject.getAgio();
		
		double new_agio=0.0d;
		
		for(int i = 0; i <comsize;i++){
			
			new_agio=0.0d;
			onecom=(MS_ServiceItemDetail)comlist.get(i);	
			newsv_item=onecom.getSubitem();			
			onerow = new MS_SVItemDetail(newsv_item);			
			//查询车辆费率
			if(!newsv_item.getIs_same_price()){
				if(vcategory!=null&&(!vcategory.isEmpty())){
					cmd.loadVehicleFeeSet(newsv_item,vcategory.getId());
				}				
			}
			
			
			//根据会员卡类别处理
			boolean iscarditem=false;
			Object[] associatorlitem=null;			
			// When the bill has a card and the component is a card item, the row becomes account
			// type 3 with the card's sequence, and a non-card match takes the parent's account
			// type. With no card match the new row keeps the account type it was built with.
			if(!(metaObject.getAssociatorl().isEmpty())){
				associatorlitem=cmd.loadAssociatorlSVItemByID(newsv_item.getId(),metaObject.getAssociatorl().getId());
			}
			if(associatorlitem!=null){
				iscarditem=(Boolean)associatorlitem[0];			
				if(iscarditem==true){
					onerow.setAcct_type(new Integer(3));	
					onerow.setCard_seq((Long)associatorlitem[3]);
					
				}else{
					onerow.setAcct_type(onemetaObject.getAcct_type());
				}			
			}
		
			//默认带上项目的金提金额和工时
			onerow.setJt_amt(newsv_item.getJt_amt());
			onerow.setJt_man_hour(newsv_item.getJt_man_hour());
			
			
			if(onecom.getAgio()!=null)
				new_agio=onecom.getAgio().doubleValue();
			
			// The larger discount wins. A parent of 10 with a component of 15 gives 15; a parent
			// of 10 with a component of 5 keeps 10.
			if(new_agio>agio){
				onerow.setAgio(new Double(new_agio));
			}else{				
				onerow.setAgio(onemetaObject.getAgio());
			}
			// Tax rate follows the parent row, and the item type follows the component's item.
			onerow.setTax_rate(onemetaObject.getTax_rate());
			onerow.setItem_type(newsv_item.getServiceitem_type());
			
			//f_value3=1  不打折
			if(onerow.getItem_type().getF_value3()!=null&&onerow.getItem_type().getF_value3().intValue()==1){
				onerow.setAgio(new Double(0));
			}
			
			
			// sv001 rows are priced by hours: standard hours from SVUtil for the customer's price
			// type, times the customer's hourly price. Other rows take a fixed amount from SVUtil
			// and derive the rest from it.
			if(onerow.sv001()){				
				
				onerow.setStd_man_hour(SVUtil.getSVItemHour(newsv_item,metaObject.getCust().getGs_price_type()));
				onerow.setO_price(metaObject.getCust().getGs_price());
				onerow.calculateAmount(metaObject.getTax_flag());
				onerow.calculateJtAmount(); //金提计算
			}else{				
				
				
				onerow.setO_amount(SVUtil.getSVItemAmt(newsv_item,metaObject.getCust().getGs_price_type()));
				onerow.calculateAmountByOAmt(metaObject.getTax_flag());
			}			
			// Each component's amount and tax are added to the bill totals under its own account
			// type.
			metaObject.caculateTTLAmt(form.getDetail_current(), onerow.getAmount(), onerow.getTax_amt(), onerow.getAcct_type());			
			onerow.setSv_item_name(newsv_item.getServiceitem_name());			
			onerow.initMaster();
			
			//根据项目的保养周期设置下次提醒日期
			onerow.setNext_date(DateUtil.canTime(DateUtil.getToday(),newsv_item.getByzq()));
			
			// New rows are appended after the existing rows, so the parent stays at index crow and
			// the remove below takes it out.
			plist.add(onerow);
			

		}//end for 

		plist.remove(crow);		
			
		// The bill is marked changed and the whole item table is queued for refresh.
		form.setCurrbillstatus("1");
		
		//刷新回客户端
		((MS_SVBillActionForm)form).addUpdateField(0);
		}
		catch(GeneralFailureException e){
			form.setErrmessage(e.getMessage());
		}
		catch(Exception e){
			form.setErrmessage(StringUtils.defaultString(e.getMessage(), e.toString()));
		}
		finally{
			
			// initDetail runs on success and failure alike, so the tables match the bill whatever
			// happened.
			initDetail(form);
			
			if(StringUtils.isNotEmpty(form.getErrmessage())){
				form.setRefreshCode(form.getAlertJS());
			}
		}
		// doJason writes the answer to the response, and a failure there is ignored.
		try{
			doJason(form, response);
		}
		catch(Exception e){
			
		}
		
		return null;
	}
	
	
	//展开项目对应的自动配件
	public ActionForward executeExpSVMaterial(ActionMapping actionMapping, MetaActionForm form,HttpServletRequest request, HttpServletResponse response) {
		
		// currrow is set back into the form in finally, so the current row ends as 0.
		int currrow=0;
		// Adds the automatic parts for every printable service row whose item has auto_product
		// set, and clears printitem on those rows.
		try{
			
			
			MS_SVBill metaObject=(MS_SVBill)form.getMetaObject();
			List plist=metaObject.getDetailList(0);
			if(plist==null||plist.size()==0){
				throw new GeneralFailureException("\u8bf7\u5148\u9009\u62e9\u9879\u76ee\u660e\u7ec6!");
			}
			
			// Parts are matched by vehicle model, so a vehicle without a model is refused.
			if(metaObject.getVehicle().getProductinfo().isEmpty()){
				throw new GeneralFailureException("\u8bf7\u5148\u9009\u62e9\u5ba2\u6237\u8f66\u8f86\u7684\u8f66\u578b!");
			}
			
			//选中的自动附件
			String seqs="";
			
			MS_SVItemDetail onemetaObject=null;//当前的子项目							
			
			//项目对应的结算类型
			Hashtable ht=new Hashtable();
			
			for(int i = 0; i <plist.size();i++){
				onemetaObject=(MS_SVItemDetail)plist.get(i);
				
				// Rows that are empty, not printable or not flagged auto_product are skipped.
				if (onemetaObject.isEmpty()||!onemetaObject.isPrintitem()||!onemetaObject.getSv_item().getAuto_product()){
					continue;
				}
				
				
				// printitem is cleared on each row used here, so a later run of this method skips
				// those rows.
				onemetaObject.setPrintitem(false);
				
				// seqs gathers the item ids as a comma list such as "12,15", and ht maps each id
				// to its row's account type. A later row with the same item id overwrites the
				// earlier account type.
				seqs+=(seqs.trim().length()>0?",":"")+onemetaObject.getSv_item().getId();
				
				ht.put(onemetaObject.getSv_item().getId(), onemetaObject.getAcct_type());
				
			} 
			
			if(seqs.trim().length()==0){
				throw new GeneralFailureException("\u65e0\u53ef\u5c55\u5f00\u7684\u9879\u76ee!");
			}
			
			
			//根据车型和项目获取配件
			
			MS_SVBillCommand cmd=(MS_SVBillCommand)getCommand(form);
			
			// Parts are taken for those items for this vehicle model, or generic rows (vitemkey
			// -1) when no model-specific row exists for the same item and part. The not-exists
			// clause keeps both kinds from appearing together.
			List svplist=cmd.getDAO().queryAll(
					"from com.beltavia.autoservice.objects.po.MS_ServiceItemProduct vo where vo.svitemid in("+seqs+") and (vo.vitemkey="+metaObject.getVehicle().getProductinfo().getId()+" or (vo.vitemkey=-1 and not exists(select 1 from MS_ServiceItemProduct v1 where v1.svitemid=vo.svitemid and v1.vitemkey<>-1 and vo.item_c=v1.item_c)))"); //exists中防止对应车型和所有车型都出现
	
			if(svplist==null||svplist.size()==0){
				throw new GeneralFailureException("\u6240\u9009\u9879\u76ee\u6ca1\u6709\u5bf9\u5e94\u914d\u4ef6!");
			}
		
			int detail=form.getDetail_current();		
			
			// Rows are added only when the material tab (1) is current.
			if(detail!=1)
				return null;			
				
			if(canNotEdit(form)){
				doJason(form, response);
				return null;
			}
			
			MS_INVBill pmetaObject=metaObject.getOut_materialbill();			
			// Empty rows are removed so the new rows follow the filled ones.
			pmetaObject.removeEmptyDetail();
			List mlist=pmetaObject.getDetailList(0);
			
			int comsize = svplist.size();
			MS_INVBillDetail onerow = null;
			MS_ServiceItemProduct onecom=null;
			MS_V_INVDetail pinv=null;
			
			MS_CustomerBase customer=metaObject.getCust();			
			
			//重新加载用户定义
			(((MS_SVBillActionForm)form)).initCust(false);
			
			double new_agio=0.0d;
			
				for(int i = 0; i <comsize;i++){
					
					// The discount stored on the item-part link is the floor applied after
					// pricing.
					new_agio=0.0d;
					onecom=(MS_ServiceItemProduct)svplist.get(i);											
					
					if(onecom!=null&&onecom.getAgio()!=null)
						new_agio=onecom.getAgio().doubleValue();
			
					onerow = new MS_INVBillDetail(onecom.getItem());
					
					//加载配件的库存信息
					pinv=loadProductInvInfo(onerow.getProduct().getId(),form);
					
					onerow.setQty(new Double(onecom.getQty()));
					onerow.setJs_qty(onecom.getQty());					
					
					//配件沿用所属项目的结算类型
					onerow.setAcct_type((Integer)ht.get(onecom.getSvitemid()));
					
					
					//按配置取价，默认按SCPRICE取
					if(onerow.getAcct_type().intValue()==1&&SysSet.sy014==1){
						onerow.setO_price(onerow.getProduct().getBx_price());
					}
					else if(onerow.getAcct_type().intValue()==2&&SysSet.sy015==1){
						onerow.setO_price(onerow.getProduct().getSb_price());
					}
					else{
						if(pinv!=null&&pinv.getItemattribute()!=null){
							
							onerow.setO_price(cmd.getSCPrice(onerow.getProduct(), metaObject.getCust() 
							, ((pinv.getItemattribute().getPo_price()!=null&&pinv.getItemattribute().getPo_price().doubleValue()>0)?
									pinv.getItemattribute().getPo_price():
										pinv.getCunitcost())
										, pinv.getSc_price()));
							
						}
						else{
							
							onerow.setO_price(cmd.getSCPrice(onerow.getProduct(), metaObject.getCust() 
									,null, null));
							
						}				
					
						//自动配件也要加载关联用户的会员价
						if(customer!=null)
						onerow.setAgio(cmd.loadAssociatorlProductAgio(onerow.getProduct(),customer,metaObject.getAssociatorl()));
					}
						
					//项目的折扣大于产品的折扣时，产品折扣=项目折扣
					if(onerow.getAgio()==null||new_agio>onerow.getAgio().doubleValue()){
						onerow.setAgio(new Double(new_agio));
					}
					
					onerow.setKh_price(onerow.getProduct().getNetstock());
					onerow.setSc_price(onerow.getProduct().getRetail_price());					
					
					onerow.setTax_rate(metaObject.getTax_rate());
					
					// On bills past status 2 the row is issued at once: status 1, the current user
					// as functionary, today as date, quantity 0 and settlement type 3.
					if(metaObject.getBill_status()!=null&&metaObject.getBill_status().intValue()>2)
					{
						onerow.setStatus(new Integer(1));
						onerow.setFunctionary(form.getCurruser().getStaff_name());
						onerow.setFunctionary_id(new Integer(form.getCurruser().getId().intValue()));
						onerow.setInout_date(DateUtil.getTodayFormat());
						onerow.setQty(new Double(0));
						onerow.setJs_type(new Integer(3));
					}
					
					// After calculateAll the row's amounts go into the material bill's totals and
					// quantity, and into the main bill's totals under the row's account type.
					onerow.calculateAll(pmetaObject.getTax_flag());				
					
					pmetaObject.caculateTTLAmt(0, onerow.getAmount(), onerow.getAmount_ntax());
					pmetaObject.caculateTTLQty(0, onerow.getQty());
					metaObject.caculateTTLAmt(form.getDetail_current(), onerow.getAmount(), onerow.getTax_amt(), onerow.getAcct_type());					
							
					// Warehouse and item attribute come from stock when it was found, otherwise
					// from the product and a copy of the user's default warehouse.
					if(pinv!=null){
						onerow.setItemattribute(pinv.getItemattribute());
						onerow.setWh(pinv.getWh()); 
					}
					else{
						onerow.setItemattribute(onerow.getProduct().getItemattribute());
						onerow.setWh((MS_Warehouse)form.getCurruser().getWhinfo().colon());
					}
					
					onerow.initMaster();
					
					onerow.setModel(onerow.getProduct().getModel());
					onerow.setProducing_area(onerow.getProduct().getProducing_area());
					onerow.setItem_desc(onerow.getProduct().getItem_desc());
					onerow.setItem_name(onerow.getProduct().getItem_name());
					onerow.setBxq(new Integer(onerow.getProduct().getBxq().intValue()));
					// With a positive dhzq the follow-up date is today plus that many days.
					if(onerow.getProduct().getDhzq()!=null&&onerow.getProduct().getDhzq().intValue()>0)
					onerow.setTrack_date(DateUtil.date_plus_day(DateUtil.getToday(),onerow.getProduct().getDhzq()));
					
					mlist.add(onerow);
					
					
				}//end for i
			
				((MS_SVBillActionForm)form).addUpdateField(1);
				
			
		}
		catch(GeneralFailureException e){
			form.setErrmessage(e.getMessage());
		}
		catch(Exception e){
			form.setErrmessage(StringUtils.defaultString(e.getMessage(), e.toString()));
		}
		finally{
			
			form.setCurrentrow(currrow);
			initDetail(form);
			
			if(form.getErrmessage()!=null){
				
				form.setRefreshCode(form.getAlertJS());				
			}
				
		}
		try{
			doJason(form, response);
		}
		catch(Exception e){
			
		}
		
		return null;
	}
	
	
	//对接读身份证接口等
	public ActionForward executeReadno(ActionMapping actionMapping, MetaActionForm form,HttpServletRequest request, HttpServletResponse response) {
		// Takes the owner's name, ID number, address and birthday from card-reader request
		// parameters. The address parameter is named adress.
		String name = request.getParameter("name");
		String idcard = request.getParameter("idcard");
		String address = request.getParameter("adress");
		String birth = request.getParameter("birth");
		System.out.println(birth);
		MS_SVBill metaObject=(MS_SVBill)form.getMetaObject();
		MS_Vehicle vehicle = metaObject.getVehicle();
		MS_CustomerBase owner=vehicle.getOwner();
		owner.setCust_name(name);
		vehicle.setOwner(owner);
		vehicle.setDriver_addr(address);
		vehicle.setDriver_birthday(birth);
		vehicle.setDriver_code(idcard);
		// The vehicle and owner are marked for saving only when they are not empty, so the read
		// data is stored with the bill only for records that already exist.
		vehicle.setNeedsave(!vehicle.isEmpty()); // 读卡填的车主和驾驶员资料随单据存档
		owner.setNeedsave(!owner.isEmpty());
		metaObject.setVehicle(vehicle);
		form.setMetaObject(metaObject);
		
		// Always returns the step0 forward.
		return actionMapping.findForward("step0");
		
	}
	
	
	/**
	 * Returns the form path prefix of a tab's list: tab 0 the service items, every other tab the
	 * outgoing material rows. Callers append the row index and "].field" to address one cell.
	 */
	private String getDetailListName(int currentdetail,String billtype) {
		
		if(currentdetail==0) return "metaObject.svitemdetaillist[";
		
		return "metaObject.out_materialbill.billdetaillist[";
		
	}


	/**
	 * Applies one edit to a service item row and keeps the bill totals in step. Pricing branches
	 * subtract the row's old amount and tax, recompute the row, then add the new values back.
	 * Refusals put the old value back into the focused field. Returns the message to show, or
	 * null.
	 */
	public String updateDetail_0(MetaActionForm form) {
		String errormessage = null;
		try {
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
			List plist = metaObject.getDetailList(form.getDetail_current());
			MS_SVItemDetail onemetaObject = (MS_SVItemDetail) plist.get(form.getCurrentRealrow());
			String detailListName = getDetailListName(form.getDetail_current(), metaObject.getBilltype());
			((MS_SVBillActionForm) form).initCust(false);
			// status is the bill status; above 2 several fields become read-only.
			int status = metaObject.getBill_status();
			// Changing the service item is refused on a confirmed row, and on a filled row once
			// the bill is past status 2.
			if (form.getCurrentfield().equals("sv_item")) {
				if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getSv_item().getCode());
					form.setUpdatekind(2);
					return errormessage;
				} else if (!onemetaObject.isEmpty() && status > 2) {
					errormessage = "已完工,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getSv_item().getCode());
					form.setUpdatekind(2);
					return errormessage;
				}
				MS_ServiceItemBase newsv_item = new MS_ServiceItemBase();
				// loadSVItemByCode may return null with an error or a prompt, and the old code is
				// then restored.
				MetaRtn metartn = loadSVItemByCode(form, newsv_item);
				errormessage = metartn.getErrmessage();
				newsv_item = (MS_ServiceItemBase) metartn.getMetaObject();
				if (newsv_item == null) {
					form.setUpdatekind(2);
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getSv_item().getCode());
				} else if (newsv_item.getSv_status()) {
					errormessage = "该项目已停用！";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getSv_item().getCode());
					form.setUpdatekind(2);
				} else {
					// With sv039 on, the item's remark replaces the row's remark.
					if (SysSet.sv039)
						onemetaObject.setRemark(newsv_item.getRemark());
					onemetaObject.setOperation_process(newsv_item.getOperation_process());
					// The bill's default mechanic and that mechanic's department fill the row.
					if (metaObject != null && metaObject.getSv_maintenance() != null && !metaObject.getSv_maintenance().isEmpty()) {
						onemetaObject.setMain_maintenance((MS_Staff_Base) metaObject.getSv_maintenance().colon());
						onemetaObject.setWork_group((MS_Dept) metaObject.getSv_maintenance().getDept().colon());
					}
					// Before any price changes, the row's current amount and tax are taken out of
					// the bill totals. They are added back below after repricing. If the row
					// held 100 amount and 13 tax and is repriced to 120 and 15.6, the totals move
					// by +20 and +2.6. Dropping either call leaves the bill totals off by the
					// row's old or new value.
					metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()),
							new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
					Double[] sv_d = null;
					// Same-price items, and bills whose vehicle has no category, use the general
					// price; others load the category's rates first. sv_d[0] holds the standard
					// hours and sv_d[1] the fixed amount, as used below.
					if (newsv_item.getIs_same_price() || metaObject.getVehicle().getVehicle_category() == null
							|| metaObject.getVehicle().getVehicle_category().isEmpty()) {
						sv_d = cmd.getSvPrice(newsv_item, metaObject.getCust(), true);
					} else {
						cmd.loadVehicleFeeSet(newsv_item, metaObject.getVehicle().getVehicle_category().getId());
						sv_d = cmd.getSvPrice(newsv_item, metaObject.getCust(), false);
					}
					onemetaObject.setJt_amt(newsv_item.getJt_amt());
					onemetaObject.setJt_man_hour(newsv_item.getJt_man_hour());
					onemetaObject.setTax_rate(metaObject.getTax_rate());

					Object[] associatorlitem = null;
					Object[] dqbyitem = null;
					// A card on the bill is checked first, then a maintenance package for this
					// vehicle, then the customer's service discount.
					if (!metaObject.getAssociatorl().isEmpty())
						associatorlitem = cmd.loadAssociatorlSVItemByID(newsv_item.getId(), metaObject.getAssociatorl().getId());
					// 设置会员卡信息
					boolean iscarditem = false;
					// As used here, associatorlitem holds [is card item, discount, price, card
					// sequence]. A card item becomes account type 3 with its sequence; otherwise
					// only the discount is taken.
					if (associatorlitem != null) {
						iscarditem = ((Boolean) associatorlitem[0]).booleanValue();
						if (iscarditem) {
							onemetaObject.setAcct_type(new Integer(3));
							onemetaObject.setCard_seq((Long) associatorlitem[3]);
						} else {
							onemetaObject.setAgio((Double) associatorlitem[1]);
						}
					} else {
						// As used here, dqbyitem holds [card sequence, price]. A match sets the
						// DBTC account type, a data set of type 77, with its f_value1.
						dqbyitem = cmd.loadDqbySVItemByID(newsv_item.getId(), metaObject.getVehicle().getId());
						if (dqbyitem != null) {
							MS_DataSet dqby = new MS_DataSet(77);
							dqby.setCode("DBTC");
							dqby = (MS_DataSet) cmd.loadByCode(dqby);
							onemetaObject.setAcct_type_id(dqby);
							onemetaObject.setAcct_type(dqby.getF_value1().intValue());
							onemetaObject.setCard_seq((Long) dqbyitem[0]);
						} else
							onemetaObject.setAgio(metaObject.getCust().getService_agio());
					}
					onemetaObject.setItem_type(newsv_item.getServiceitem_type());
					if (onemetaObject.getItem_type().getF_value3() != null && onemetaObject.getItem_type().getF_value3().intValue() == 1)
						onemetaObject.setAgio(new Double(0));
					// Hour-based items on a card or package are priced as 1 hour at the card or
					// package price, so a price of 80 gives 80 before discount. Others take
					// sv_d[0] hours at the customer's hourly price.
					if (newsv_item.sv001()) {
						if (iscarditem) {
							onemetaObject.setStd_man_hour(new Double(1));
							onemetaObject.setO_price((Double) associatorlitem[2]);
						} else if (dqbyitem != null) {
							onemetaObject.setStd_man_hour(new Double(1));
							onemetaObject.setO_price((Double) dqbyitem[1]);
						} else {
							onemetaObject.setStd_man_hour(sv_d[0]);
							onemetaObject.setO_price(metaObject.getCust().getGs_price());
						}
						onemetaObject.calculateAmount(metaObject.getTax_flag());
						onemetaObject.calculateJtAmount();
					} else {
						if (iscarditem)
							onemetaObject.setO_amount((Double) associatorlitem[2]);
						else if (dqbyitem != null) {
							onemetaObject.setO_amount((Double) dqbyitem[1]);
						} else
							onemetaObject.setO_amount(sv_d[1]);
						onemetaObject.calculateAmountByOAmt(metaObject.getTax_flag());
					}
					// The add uses the acct_type as it stands now. A card or package item may have
					// switched the type since the subtraction above.
					metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(),
							onemetaObject.getAcct_type());
					// After pricing, the row takes the item's name and account type data, becomes
					// printable and gets the new item.
					onemetaObject.setSv_item_name(newsv_item.getServiceitem_name());
					onemetaObject.initAcct_type_id();
					form.setUpdatekind(1);
					onemetaObject.setPrintitem(true);
					onemetaObject.setSv_item(newsv_item);
					// Items with a positive byzq set the next reminder date from today.
					if (newsv_item.getByzq() != null && newsv_item.getByzq() > 0) {
						onemetaObject.setNext_date(DateUtil.canTime(DateUtil.getTodayFormat(), newsv_item.getByzq()));
					}
				}
				// The first edit of a filled row stamps m_log with the user's name and the time.
				if (!onemetaObject.isEmpty() && StringUtils.isEmpty(onemetaObject.getM_log())) {
					onemetaObject.setM_log(form.getCurruser().getStaff_name() + "   "
							+ DateUtil.dateToString(new Date(System.currentTimeMillis()), 0));
				}
			} else if (form.getCurrentfield().equals("amount")) {
				if (onemetaObject.isEmpty()) {
					errormessage = "请先输入项目，再输金额！";
				} else {
					// o_amount changes before the subtraction, but amount and tax keep their old
					// values until calculateAmountByOAmt runs, so the subtraction removes what was
					// added before.
					onemetaObject.setO_amount(new Double(form.getDCurrentfieldvalue()));
					metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()),
							new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
					onemetaObject.calculateAmountByOAmt(metaObject.getTax_flag());
					metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(),
							onemetaObject.getAcct_type());
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].tax_amt",
							onemetaObject.getTax_amt() + "");
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].o_amount",
							onemetaObject.getO_amount() + "");
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].amount", onemetaObject.getAmount() + "");
					((MS_SVBillActionForm) form).addUpdateField(0);
				}
			} else if (form.getCurrentfield().equals("std_man_hour")) {
				if (onemetaObject.isEmpty()) {
					errormessage = "请先输入项目，再输工时！";
				} else {
					onemetaObject.setStd_man_hour(new Double(form.getDCurrentfieldvalue()));
					metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()),
							new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
					onemetaObject.calculateAmount(metaObject.getTax_flag());
					metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(),
							onemetaObject.getAcct_type());
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].tax_amt",
							onemetaObject.getTax_amt() + "");
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].o_amount",
							onemetaObject.getO_amount() + "");
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].amount", onemetaObject.getAmount() + "");
					((MS_SVBillActionForm) form).addUpdateField(0);
				}
			} else if (form.getCurrentfield().equals("std_hour_amt")) {
				if (onemetaObject.isEmpty()) {
					errormessage = "请先输入项目，再输工时费！";
				} else if (!form.getCurruser().isAdmin() && form.getCurruser().isHaveUserType("S")) {
					errormessage = "您无权修改项目单价，请联系管理员！";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getO_price().toString());
				} else {
					onemetaObject.setO_price(new Double(form.getDCurrentfieldvalue()));
					metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()),
							new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
					onemetaObject.calculateAmount(metaObject.getTax_flag());
					// calculateJtAmount refreshes the commission amount, which is also sent back.
					onemetaObject.calculateJtAmount();
					metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(),
							onemetaObject.getAcct_type());
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].tax_amt",
							onemetaObject.getTax_amt() + "");
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].o_amount",
							onemetaObject.getO_amount() + "");
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].amount", onemetaObject.getAmount() + "");
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].jt_amt", onemetaObject.getJt_amt() + "");
					((MS_SVBillActionForm) form).addUpdateField(0);
				}
			} else if (form.getCurrentfield().equals("agio")) {
				if (onemetaObject.isEmpty()) {
					errormessage = "请先输入项目，再输折扣！";
				} else if (onemetaObject.getItem_type().getF_value3() != null
						&& onemetaObject.getItem_type().getF_value3().intValue() == 1) {
					errormessage = "该项目不可打折！";
				} else {
					// A discount above the user's sv_agio_limit is not applied. The client is
					// asked through showAgioConfirm(1, ...), and the form keeps type 1, the row
					// and the value for the answer. With a limit of 20, entering 30 prompts.
					if (form.getDCurrentfieldvalue() > form.getCurruser().getSv_agio_limit()) {
						form.setRefreshCode("showAgioConfirm(1,'您只有" + form.getCurruser().getSv_agio_limit()
								+ "%的折扣权限,不可折扣：" + form.getDCurrentfieldvalue() + "%');");
						((MS_SVBillActionForm) form).setAgiotype(1);
						((MS_SVBillActionForm) form).setAgiorow(form.getCurrentrow());
						((MS_SVBillActionForm) form).setCagio(form.getDCurrentfieldvalue());
					} else {
						// Negative discounts are refused unless sy105 is nonzero.
						if (form.getDCurrentfieldvalue() < 0 && SysSet.sy105 == 0) {
							errormessage = "不允许负折扣，请输入正确的折扣！";
						} else {
						onemetaObject.setAgio(new Double(form.getDCurrentfieldvalue()));

						metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()),
								new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
						// sv001 rows recompute from hours and price, other rows from the fixed
						// amount.
						if (onemetaObject.sv001())
							onemetaObject.calculateAmount(metaObject.getTax_flag());
						else
							onemetaObject.calculateAmountByOAmt(metaObject.getTax_flag());
						metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmount(),
								onemetaObject.getTax_amt(), onemetaObject.getAcct_type());
						form.addUpdateList(detailListName + form.getCurrentRealrow() + "].tax_amt",
								onemetaObject.getTax_amt() + "");
						form.addUpdateList(detailListName + form.getCurrentRealrow() + "].amount",
								onemetaObject.getAmount() + "");
						((MS_SVBillActionForm) form).addUpdateField(0);
						}
					}
				}
				// The focused field always shows the row's discount afterwards, so a refused value
				// is replaced.
				form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getAgio().doubleValue() + "");
			} else if (form.getCurrentfield().equals("item_type")) {
				if (onemetaObject.isEmpty()) {
					errormessage = "请先输入项目,再修改项目类型!";
				} else if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改!";
				} else {
					// The item type picker looks up data sets of the same type as the row's
					// current item type.
					MS_DataSet dataset = new MS_DataSet(onemetaObject.getItem_type().getType());
					MetaRtn metartn = loadMetaByCode(form, false, dataset, "项目类别",
							"msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "001_043_002",
							"serviceitem_type", 350, 230);
					dataset = (MS_DataSet) metartn.getMetaObject();
					errormessage = metartn.getErrmessage();
					if (dataset != null) {
						onemetaObject.setItem_type(dataset);
						Integer old_acct_type = onemetaObject.getAcct_type();
						Object[] associatorlitem = null;
						// A new item type may lift or impose the no-discount rule, so the discount
						// is re-derived from the card or the customer before the f_value3 check below may
						// force it to 0.
						if (!metaObject.getAssociatorl().isEmpty())
							associatorlitem = cmd.loadAssociatorlSVItemByID(onemetaObject.getSv_item().getId(),
									metaObject.getAssociatorl().getId());
						// 设置会员卡信息
						if (associatorlitem != null) {
							Boolean b = (Boolean) associatorlitem[0];
							if (b != null && b.booleanValue()) {
								onemetaObject.setAcct_type(new Integer(3));
								onemetaObject.setCard_seq((Long) associatorlitem[3]);
							} else
								onemetaObject.setAgio((Double) associatorlitem[1]);
						} else
							onemetaObject.setAgio(metaObject.getCust().getService_agio());
						if (onemetaObject.getItem_type().getF_value3() != null
								&& onemetaObject.getItem_type().getF_value3().intValue() == 1)
							onemetaObject.setAgio(new Double(0));
						// The subtraction uses old_acct_type because a card item may already have
						// switched the row to type 3 above.
						metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()),
								new Double(-onemetaObject.getTax_amt().doubleValue()), old_acct_type);
						if (onemetaObject.sv001()) {
							onemetaObject.calculateAmount(metaObject.getTax_flag());
						} else {
							onemetaObject.calculateAmountByOAmt(metaObject.getTax_flag());
						}
						metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(),
								onemetaObject.getAcct_type());
						form.addUpdateList(detailListName + form.getCurrentRealrow() + "].tax_amt",
								onemetaObject.getTax_amt() + "");
						form.addUpdateList(detailListName + form.getCurrentRealrow() + "].amount",
								onemetaObject.getAmount() + "");
						form.addUpdateList(detailListName + form.getCurrentRealrow() + "].agio",
								onemetaObject.getAgio() + "");
						((MS_SVBillActionForm) form).addUpdateField(0);
					}
				}
				// The focused field shows the type description, and addUpdateField(1) also
				// refreshes the material tab.
				form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getItem_type().getDescription());
				((MS_SVBillActionForm) form).addUpdateField(1);
			} else if (form.getCurrentfield().equals("acct_type")) {
				if (onemetaObject.isEmpty()) {
					errormessage = "请先输入项目，再修改账款类型！";
				} else if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
				} else {
					// Account types are data sets of type 77, and their f_value1 is the class the
					// bill totals use.
					MS_DataSet dataset = new MS_DataSet(new Integer(77));
					MetaRtn metartn = loadMetaByCode(form, true, dataset, "账类",
							"msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "001_043_007",
							"sv_accttypelist", 350, 230);
					dataset = (MS_DataSet) metartn.getMetaObject();
					errormessage = metartn.getErrmessage();
					if (dataset != null && !dataset.isEmpty()) {
						// The class checks are by user type: "1" blocks insurance (f_value1 1),
						// "2" blocks claims (2), and "3" blocks the free classes (4 and 5).
						if (dataset.getF_value1().intValue()==1 && form.getCurruser().isHaveUserType("1"))
							errormessage = "你无权设置保险帐类!";
						else if (dataset.getF_value1().intValue()==2 && form.getCurruser().isHaveUserType("2"))
							errormessage = "你无权设置索赔帐类!";
						else if ((dataset.getF_value1().intValue()==4||dataset.getF_value1().intValue()==5) && form.getCurruser().isHaveUserType("3"))
							errormessage = "你无权设置免费帐类!";
						else {
							// The old contribution is removed under the old acct_type, and the add
							// after the branches below puts the new one under the possibly new
							// acct_type, so the amount moves between account buckets. When the card
							// or package branch sets an error, it changes neither amounts nor
							// acct_type, so that add restores the totals as they were.
							metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()),
									new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());

							//如果是卡消费
							if (dataset.getF_value1().intValue() == 3) {
								Object[] associatorlitem = null;
								if (metaObject.getAssociatorl().isEmpty())
									errormessage = "请先选择会员卡";
								else {
									associatorlitem = cmd.loadAssociatorlSVItemByID(onemetaObject.getSv_item().getId(),
											metaObject.getAssociatorl().getId());
									if (associatorlitem == null) {
										errormessage = "该项目不在卡消费项目中";
									} else {
										onemetaObject.setAcct_type_id(dataset);
										onemetaObject.setAcct_type(new Integer(dataset.getF_value1().intValue()));
										if (onemetaObject.sv001()) {
											onemetaObject.setStd_man_hour(new Double(1));
											if (associatorlitem[2] != null
													&& ((Double) associatorlitem[2]).doubleValue() > 0)
												onemetaObject.setO_price((Double) associatorlitem[2]);
											onemetaObject.calculateAmount(metaObject.getTax_flag());
											onemetaObject.calculateJtAmount();
										} else {
											if (associatorlitem[2] != null
													&& ((Double) associatorlitem[2]).doubleValue() > 0)
												onemetaObject.setO_amount((Double) associatorlitem[2]);
											onemetaObject.calculateAmountByOAmt(metaObject.getTax_flag());
										}
										onemetaObject.setCard_seq((Long) associatorlitem[3]);
									}
								}
							}//定保
							else if (dataset.getCode().equals("DBTC")) {
								Object[] dqbyItem =  cmd.loadDqbySVItemByID(onemetaObject.getSv_item().getId(), metaObject.getVehicle().getId());
								if (dqbyItem==null)
									errormessage = "该项目不在定保套餐项目中！";
								else {
									onemetaObject.setAcct_type_id(dataset);
									onemetaObject.setAcct_type(new Integer(dataset.getF_value1().intValue()));
									if (onemetaObject.sv001()) {
										onemetaObject.setStd_man_hour(new Double(1));
										if (dqbyItem[1] != null
												&& ((Double) dqbyItem[1]).doubleValue() > 0)
											onemetaObject.setO_price((Double) dqbyItem[1]);
										onemetaObject.calculateAmount(metaObject.getTax_flag());
										onemetaObject.calculateJtAmount();
									} else {
										if (dqbyItem[1] != null
												&& ((Double) dqbyItem[1]).doubleValue() > 0)
											onemetaObject.setO_amount((Double) dqbyItem[1]);
										onemetaObject.calculateAmountByOAmt(metaObject.getTax_flag());
									}
									onemetaObject.setCard_seq((Long) dqbyItem[0]);
								}										
							}
							else {
								// Other classes are applied directly, and the price is reworked
								// for the class.
								onemetaObject.setAcct_type_id(dataset);
								onemetaObject.setAcct_type(new Integer(dataset.getF_value1().intValue()));

								if (onemetaObject.getSv_item().getIs_same_price() || metaObject.getVehicle().getVehicle_category() == null
										|| metaObject.getVehicle().getVehicle_category().isEmpty()) {
								} else {
									cmd.loadVehicleFeeSet(
											onemetaObject.getSv_item(),
											metaObject.getVehicle().getVehicle_category().getId());
								}
								if (onemetaObject.sv001()) {
									// Insurance (1) may use the item's bx_man_hour when sy014 is 1
									// and it is positive; claims (2) may use sb_man_hour under
									// sy015. Both drop the discount to 0, and claims also set the
									// default claim supplier. Class 0 restores the hours from
									// SVUtil when they are positive.
									if (dataset.getF_value1().intValue() == 1) {
										if (SysSet.sy014 == 1 && onemetaObject.getSv_item().getBx_man_hour() != null
												&& onemetaObject.getSv_item().getBx_man_hour() > 0)
											onemetaObject.setStd_man_hour(onemetaObject.getSv_item().getBx_man_hour());
										onemetaObject.setAgio(new Double(0));
									} else if (dataset.getF_value1().intValue() == 2) {
										if (SysSet.sy015 == 1 && onemetaObject.getSv_item().getSb_man_hour() != null
												&& onemetaObject.getSv_item().getSb_man_hour() > 0)
											onemetaObject.setStd_man_hour(onemetaObject.getSv_item().getSb_man_hour());
										onemetaObject.setAgio(new Double(0));
										setSP_Supplier(metaObject, form);
									} else if (dataset.getF_value1().intValue() == 0) {
										Double d = SVUtil.getSVItemHour(onemetaObject.getSv_item(), metaObject.getCust().getGs_price_type());
										if (d != null && d.doubleValue() > 0)
											onemetaObject.setStd_man_hour(d);
									}
									onemetaObject.calculateAmount(metaObject.getTax_flag());
									onemetaObject.calculateJtAmount();
								} else {
									// Fixed-amount rows follow the same pattern with bx_amt,
									// sb_amt and the SVUtil amount. Here sy014 or sy015 alone
									// decides whether the amount is replaced.
									if (dataset.getF_value1().intValue() == 1) {
										if (SysSet.sy014 == 1)
											onemetaObject.setO_amount(onemetaObject.getSv_item().getBx_amt());
										onemetaObject.setAgio(new Double(0));
									} else if (dataset.getF_value1().intValue() == 2) {
										if (SysSet.sy015 == 1)
											onemetaObject.setO_amount(onemetaObject.getSv_item().getSb_amt());
										onemetaObject.setAgio(new Double(0));
										setSP_Supplier(metaObject, form);
									} else if (dataset.getF_value1().intValue() == 0)
										onemetaObject.setO_amount(SVUtil.getSVItemAmt(onemetaObject.getSv_item(),
												metaObject.getCust().getGs_price_type()));
									onemetaObject.calculateAmountByOAmt(metaObject.getTax_flag());
								}
							}
							metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmount(),
									onemetaObject.getTax_amt(), onemetaObject.getAcct_type());
							// Every recomputed cell of the row is sent back to the page.
							form.addUpdateList(detailListName + form.getCurrentRealrow() + "].agio",
									onemetaObject.getAgio().toString());
							form.addUpdateList(detailListName + form.getCurrentRealrow() + "].tax_amt",
									onemetaObject.getTax_amt().toString());
							form.addUpdateList(detailListName + form.getCurrentRealrow() + "].std_man_hour",
									onemetaObject.getStd_man_hour().toString());
							form.addUpdateList(detailListName + form.getCurrentRealrow() + "].o_price",
									onemetaObject.getO_price().toString());
							form.addUpdateList(detailListName + form.getCurrentRealrow() + "].o_amount",
									onemetaObject.getO_amount().toString());
							form.addUpdateList(detailListName + form.getCurrentRealrow() + "].amount",
									onemetaObject.getAmount().toString());
							form.addUpdateList(detailListName + form.getCurrentRealrow() + "].jt_man_hour",
									onemetaObject.getJt_man_hour().toString());
							form.addUpdateList(detailListName + form.getCurrentRealrow() + "].jt_amt",
									onemetaObject.getJt_amt().toString());
							((MS_SVBillActionForm) form).addUpdateField(0);
						}
					}
				}
				// The focused field shows the account type description, old or new.
				form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getAcct_type_id().getDescription());
			} else if (form.getCurrentfield().equals("tax_rate")) {
				// Tax rate edits have no empty-row or confirm check. The row is fully
				// recalculated, and the bill's tax total is sent too.
				metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()),
						new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
				onemetaObject.setTax_rate(new Double(form.getDCurrentfieldvalue()));
				onemetaObject.calculateAll(metaObject.getTax_flag());
				metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(),
						onemetaObject.getAcct_type());
				form.addUpdateList(detailListName + form.getCurrentRealrow() + "].tax_amt", onemetaObject.getTax_amt() + "");
				form.addUpdateList(detailListName + form.getCurrentRealrow() + "].amount", onemetaObject.getAmount() + "");
				form.addUpdateList("metaObject.tax_amt", metaObject.getTax_amt() + "");
			} else if (form.getCurrentfield().equals("jt_man_hour")) {
				if (onemetaObject.isEmpty()) {
					errormessage = "请先输入项目，再输计提工时！";
				} else if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getJt_man_hour() + "");
				} else {
					// Only the commission amount changes, so the bill totals are left alone.
					onemetaObject.setJt_man_hour(new Double(form.getDCurrentfieldvalue()));
					onemetaObject.calculateJtAmount();
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].jt_amt", onemetaObject.getJt_amt() + "");
				}
			} else if (form.getCurrentfield().equals("work_group")) {
				if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getWork_group().getDept_name());
				} else if (!onemetaObject.isEmpty() && status > 2) {
					errormessage = "已完工,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getWork_group().getDept_name());
				} else {
					// An unknown team code goes to setConfirmNeedCreate, and when that returns
					// false the message asks the user to search or add.
					MS_Dept workgroup = new MS_Dept();
					workgroup.setCode(form.getCurrentfieldvalue());
					workgroup = (MS_Dept) cmd.loadByCode(workgroup);
					if (workgroup == null) {
						if (!setConfirmNeedCreate("班组档案不存在，是否增加新班组", "msdeptAction.do?", "001_001", "新增部门",
								"deptlist", form, 400, 350)) {
							errormessage = "班组不存在，请双击或按F2查询或新增";
						}
					} else {
						onemetaObject.setWork_group(workgroup);
					}
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getWork_group().getDept_name());
				}
			} else if (form.getCurrentfield().equals("main_maintenance")) {
				// canNotEditMaintenance on the bill blocks mechanic changes in some statuses, and
				// the message names the status.
				if (metaObject.canNotEditMaintenance()) {
					errormessage = metaObject.getStrbill_status() + "状态下,不可编辑主修人!";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getMain_maintenance().getStaff_name());
				} else if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getMain_maintenance().getStaff_name());
				} else {
					MS_Staff_Base newstaff = new MS_Staff_Base();
					newstaff.setCode(form.getCurrentfieldvalue());
					newstaff = (MS_Staff_Base) cmd.loadByCode(newstaff);
					// An unknown staff code leaves the row with a blank mechanic and team, after
					// offering to create the staff record.
					if (newstaff == null) {
						if (!setConfirmNeedCreate("主修人员档案不存在，是否增加新员工", "msstaffAction.do?", "999_002", "新增员工",
								"userlist", form, 660, 600)) {
							errormessage = "主修人员档案不存在，请双击或按F2查询或新增";
						}
						newstaff = new MS_Staff_Base();
						onemetaObject.setWork_group(new MS_Dept());
					} else {
						// 已经完工后只有管理员或有确认权限的用户才可重新指定主修人
						if (metaObject.getBill_status().intValue() > 2) {
							if (form.getCurruser().isAdmin() || form.getUright().canConfirm()) {
								onemetaObject.setMain_maintenance(newstaff);
								cmd.changeMaintenance(onemetaObject, form.getCurrentRealrow(), metaObject.getId());
							} else {
								errormessage = "已经完工，您没有权限重新指定主修人！";
								newstaff = onemetaObject.getMain_maintenance();
							}
						} else {
							onemetaObject.setWork_group(newstaff.getDeptinfo());
						}
					}
					// newstaff is the chosen, blank or kept mechanic here. m_log is stamped with
					// the editor and the time, and both go back to the page.
					onemetaObject.setMain_maintenance(newstaff);
					onemetaObject.setM_log(form.getCurruser().getStaff_name() + "   "
							+ DateUtil.dateToString(new Date(System.currentTimeMillis()), 0));
					form.addUpdateList(form.getCurrentfocusfield(), newstaff.getStaff_name());
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].work_group.dept_name",
							onemetaObject.getWork_group().getDept_name());
					form.addUpdateList(
							detailListName + form.getCurrentRealrow() + "].m_log",
							form.getCurruser().getStaff_name()
									+ "   "
									+ DateUtil.dateToString(
											new Date(System.currentTimeMillis()), 0));
				}
			} else if (form.getCurrentfield().equals("check_persion")) {
				if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getCheck_persion().getStaff_name());
				} else if (!onemetaObject.isEmpty() && status > 2) {
					errormessage = "已完工,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getCheck_persion().getStaff_name());
				} else {
					MS_Staff_Base staff = new MS_Staff_Base();
					staff.setCode(form.getCurrentfieldvalue());
					staff = (MS_Staff_Base) cmd.loadByCode(staff);
					if (staff == null) {
						if (!setConfirmNeedCreate("检验人员档案不存在，是否增加新员工", "msstaffAction.do?", "999_002", "新增员工",
								"userlist", form, 660, 600)) {
							errormessage = "检验人员档案不存在，请双击或按F2查询或新增";
						}
						onemetaObject.setCheck_persion(new MS_Staff_Base());
					} else {
						onemetaObject.setCheck_persion(staff);
					}
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getCheck_persion().getStaff_name());
				}
			} else if (form.getCurrentfield().equals("item_tenor")) {
				if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getStritem_tenor());
				} else {
					onemetaObject.setItem_tenor(new Integer((int) form.getDCurrentfieldvalue()));
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getStritem_tenor());
					// item_tenor 1 starts the work now and clears the end, 2 clears the end, and 3
					// ends it now. Both times are sent back.
					if (onemetaObject.getItem_tenor().intValue() == 1) {
						onemetaObject.setBegin_time(DateUtil.getTodayTimeFormat());
						onemetaObject.setEnd_time("");
					} else if (onemetaObject.getItem_tenor().intValue() == 2) {
						onemetaObject.setEnd_time("");
					} else if (onemetaObject.getItem_tenor().intValue() == 3) {
						onemetaObject.setEnd_time(DateUtil.getTodayTimeFormat());
					}
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].begin_time",
							onemetaObject.getBegin_time());
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].end_time",
							onemetaObject.getEnd_time());
				}
			} else if (form.getCurrentfield().equals("begin_time")) {
				if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getBegin_time());
				} else if (!onemetaObject.isEmpty() && status > 2) {
					errormessage = "已完工,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getBegin_time());
				} else
					onemetaObject.setBegin_time(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("end_time")) {
				if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getEnd_time());
				} else if (!onemetaObject.isEmpty() && status > 2) {
					errormessage = "已完工,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getEnd_time());
				} else {
					onemetaObject.setEnd_time(form.getCurrentfieldvalue());
				}
			} else if (form.getCurrentfield().equals("remark")) {
				onemetaObject.setRemark(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("sv_item_name")) {
				// Non-admin users of type "R" may not rename a row, and an item with update_gs set
				// may not be renamed by anyone.
				if(!form.getCurruser().isAdmin() && form.getCurruser().isHaveUserType("R")) {
					errormessage = "您无权修改结算项目名称";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getSv_item_name());
				}else {
					if (onemetaObject.getSv_item().getUpdate_gs()!=null&&onemetaObject.getSv_item().getUpdate_gs()) {
						errormessage = "此项目禁止修改名称";
						form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getSv_item_name());
					}else
						onemetaObject.setSv_item_name(form.getCurrentfieldvalue());
				}
			} else if (form.getCurrentfield().equals("jt_amt")) {
				onemetaObject.setJt_amt(new Double(form.getDCurrentfieldvalue()));
			} else if (form.getCurrentfield().equals("jt_subtract_amt")) {
				// Commission deductions and their reasons lock once the row is confirmed.
				if(StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "项目已确认,不可修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getJt_subtract_amt()+"");
				}else
					onemetaObject.setJt_subtract_amt(new Double(form.getDCurrentfieldvalue()));
			} else if (form.getCurrentfield().equals("jt_subtract_reason")) {
				if(StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "项目已确认,不可修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getJt_subtract_reason());
				}else
					onemetaObject.setJt_subtract_reason(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("next_date")) {
				onemetaObject.setNext_date(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("printitem")) {
				// printitem is parsed with new Boolean(String), so only "true", in any letter
				// case, gives true.
				onemetaObject.setPrintitem(new Boolean(form.getCurrentfieldvalue()));
			} else if (form.getCurrentfield().equals("plan_begin_time")) {
				if (StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "项目已确认,不可修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getPlan_begin_time());
				} else if (!onemetaObject.isEmpty() && status > 2) {
					errormessage = "已完工,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getPlan_begin_time());
				} else
					onemetaObject.setPlan_begin_time(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("plan_end_time")) {
				if (StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "项目已确认,不可修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getPlan_end_time());
				} else if (!onemetaObject.isEmpty() && status > 2) {
					errormessage = "已完工,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getPlan_end_time());
				} else
					onemetaObject.setPlan_end_time(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("sv_suggest_sb")) {
				onemetaObject.setSv_suggest_sb(new Boolean(form.getCurrentfieldvalue()));
			} else if (form.getCurrentfield().equals("operation_process")) {
				onemetaObject.setOperation_process(form.getCurrentfieldvalue());
			}
		} catch (GeneralFailureException e) {

			// Both catches pass the exception to Debuger and return its message.
			Debuger.handle(e);
			errormessage = e.getMessage();

		} catch (Exception e) {
			Debuger.handle(e);
			errormessage = e.getMessage();
		}
		return errormessage;
	}

	
	// Replaces the current material line with the components of its maintenance BOM
	public void doExpBom(ActionMapping mapping, MetaActionForm form,
			HttpServletRequest req, HttpServletResponse res) {
		try {
			// Works only on the material tab, and only for an unissued row (status not 1) whose
			// product has a maintenance BOM.
			int detail=form.getDetail_current();
			int crow=form.getCurrentRealrow();
			if(detail!=1) return;
			MS_SVBillCommand cmd=(MS_SVBillCommand)getCommand(form);
			MS_SVBill pmetaObject=(MS_SVBill)form.getMetaObject();
			MS_INVBill metaObject=pmetaObject.getOut_materialbill();
			// Empty rows are removed before crow indexes the list.
			pmetaObject.removeEmptyDetail(1);						
			List plist=metaObject.getDetailList(0);
			if(plist==null||plist.size()==0) return;
			MS_INVBillDetail onemetaObject=(MS_INVBillDetail)plist.get(crow);
			if(onemetaObject.isEmpty()) return;
			if(onemetaObject.getStatus().intValue()==1) return;
	        MS_Material mmaterial=new MS_Material();
	        mmaterial.setCode(onemetaObject.getProduct().getCode());
	        mmaterial=(MS_Material)cmd.loadByCode(mmaterial);	        
	        if(mmaterial==null) return;
	        mmaterial.removeEmptyDetail(0);	        
	        if(mmaterial.getMaintainbomlist()==null||mmaterial.getMaintainbomlist().size()==0) return;	       
	        if(canNotEdit(form)){return;}
	        List comlist=mmaterial.getMaintainbomlist();
			//减计总金额
			metaObject.caculateTTLAmt(0, new Double(-onemetaObject.getAmount().doubleValue()),
					new Double(-onemetaObject.getAmount_ntax().doubleValue()));
			// The main bill total is reduced under the row's account type, alongside the material
			// bill's own total.
			pmetaObject.caculateTTLAmt(form.getDetail_current(),new Double(-onemetaObject.getAmount().doubleValue()),
					new Double(-onemetaObject.getTax_amt().doubleValue()),onemetaObject.getAcct_type());
			//减计总数量
			metaObject.caculateTTLQty(0,new Double(-onemetaObject.getQty().doubleValue()));
	        int comsize=comlist.size();
	        MS_INVBillDetail onerow=null;
	        MS_ComDetail onecom=null;
	        MS_V_INVDetail pinv=null;
	        for(int i=0;i<comsize;i++){
	           onecom=(MS_ComDetail)comlist.get(i);
	           onerow=new MS_INVBillDetail(onecom.getItem());
	           pinv=loadProductInvInfo(onerow.getProduct().getId(),form);
	           // Each component's quantity is the parent's quantity in base units times the BOM
	           // quantity, so 2 base units with 3 per unit give 6.
	           onerow.setQty(new Double(onemetaObject.getBasicunitqty().doubleValue()*onecom.getQty().doubleValue()));
	           onerow.setJs_qty(new Double(onemetaObject.getBasicunitqty().doubleValue()*onecom.getQty().doubleValue()));
	           if(pinv!=null&&pinv.getItemattribute()!=null){
	        	   // getSCPrice uses the material bill's customer (getObj) and the stock cost
	        	   // basis, or no cost basis when stock is missing.
	        	   onerow.setO_price(cmd.getSCPrice(onerow.getProduct(),metaObject.getObj(),
							           			pinv.getItemattribute().getPo_price()!=null&&pinv.getItemattribute().getPo_price().doubleValue()>0?pinv.getItemattribute().getPo_price():pinv.getCunitcost(),
							           			pinv.getSc_price()));
	           }else{
	        	   onerow.setO_price(cmd.getSCPrice(onerow.getProduct(),metaObject.getObj(),
							           			null,
							           			null));
	           }          
	           onerow.setKh_price(onerow.getProduct().getNetstock());
	           onerow.setSc_price(onerow.getProduct().getRetail_price());//市场指导价
	           // Account type, discount and tax rate are inherited from the parent row.
	           onerow.setAcct_type(onemetaObject.getAcct_type());
	           onerow.setAgio(onemetaObject.getAgio());
	           onerow.setTax_rate(onemetaObject.getTax_rate());
	           // Past status 2, components are issued at once, as in executeExpSVMaterial.
	           if(pmetaObject.getBill_status()!=null&&pmetaObject.getBill_status().intValue()>2){
	           	onerow.setStatus(new Integer(1));
	        	onerow.setFunctionary(form.getCurruser().getStaff_name());
				onerow.setFunctionary_id(new Integer(form.getCurruser().getId().intValue()));
				onerow.setInout_date(DateUtil.getTodayFormat());
				onerow.setQty(new Double(0));
				onerow.setJs_type(new Integer(3));
			  }
				onerow.calculateAll(metaObject.getTax_flag());
				//增加总金额
				metaObject.caculateTTLAmt(0,onerow.getAmount(),onerow.getAmount_ntax());
				//增加总数量
				metaObject.caculateTTLQty(0,onerow.getQty());
				pmetaObject.caculateTTLAmt(form.getDetail_current(), onerow.getAmount(),onerow.getTax_amt(),onerow.getAcct_type());
				if(pinv!=null){
			      onerow.setItemattribute(pinv.getItemattribute());
			      onerow.setWh(pinv.getWh());
			           	}else{
					// Without stock the component takes a copy of the parent's warehouse.
					onerow.setWh((MS_Warehouse)onemetaObject.getWh().colon());
					onerow.setItemattribute(onerow.getProduct().getItemattribute());
			    	    }
	           onerow.initMaster();
	           onerow.setModel(onerow.getProduct().getModel());
	           onerow.setProducing_area(onerow.getProduct().getProducing_area());
	           onerow.setItem_desc(onerow.getProduct().getItem_desc());
	           onerow.setItem_name(onerow.getProduct().getItem_name());

	           onerow.setBxq(new Integer(onerow.getProduct().getBxq().intValue()));
	           if(onerow.getProduct().getDhzq()!=null&&onerow.getProduct().getDhzq().intValue()>0){
	        	   onerow.setTrack_date(DateUtil.date_plus_day(DateUtil.getToday(), onerow.getProduct().getDhzq()));
	           }
	           // Components are appended, and the parent row is then removed by identity.
	           plist.add(onerow);
	        }
	        plist.remove(onemetaObject);
        	((MS_SVBillActionForm)form).addUpdateField(1);

		} catch (GeneralFailureException e) {
			form.setErrmessage(e.getMessage());
		} catch (Exception ex) {
			form.setErrmessage(StringUtils.defaultString(ex.getMessage(), ex.toString()));
		} finally {	
			// initDetail runs in every case so the page matches the lists.
			initDetail(form);
			if(form.getErrmessage()!=null){
				form.setRefreshCode(form.getAlertJS());
			}
		}
	}
	
	// When the bill may not be edited, asks the client to confirm a forced edit
	public boolean canNotEdit(MetaActionForm form){
		// checkCanEdit returns null when the bill may be edited. Any other text goes,
		// single-quoted, into a doConfirmForceEdit call, and true tells the caller to stop.
		MS_SVBillCommand cmd=(MS_SVBillCommand)getCommand(form);
		MS_SVBill bill=(MS_SVBill)form.getMetaObject();
		String message=cmd.checkCanEdit(bill,(MS_SVBillActionForm)form);
		if(message==null) return false;
		form.setRefreshCode("if(parent.mframeid){parent.mframeid.doConfirmForceEdit('"+message+"');}");
		return true;
	}
	
	public ActionForward executeChangeSBPrice(ActionMapping mapping, MetaActionForm form,
			HttpServletRequest req, HttpServletResponse res) {
		// Reprices every non-empty claim row (account type 2) on the material tab. With sy007
		// equal to 1 the item attribute's po_price is used, otherwise the product's last purchase
		// price.
		try {
			MS_SVBill pmetaObject=(MS_SVBill)form.getMetaObject();
			MS_INVBill metaObject=pmetaObject.getOut_materialbill();
			List plist=metaObject.getDetailList(0);
			if(plist==null||plist.size()==0) return findForward(mapping, form);
			if(canNotEdit(form)){return findForward(mapping, form);}
			MS_INVBillDetail onemetaObject=null;
			for(int i=0;i<plist.size();i++){
				onemetaObject=(MS_INVBillDetail)plist.get(i);
				if(onemetaObject.isEmpty())continue;
		   		// Each row leaves the material bill and the main bill before the price change and
		   		// returns after calculateAll, so a row of 100 repriced to 80 lowers both totals by
		   		// 20.
		   		if(onemetaObject.getAcct_type().intValue()==2){
                    //减去行金额
                    metaObject.caculateTTLAmt(0, new Double(-onemetaObject.getAmount().doubleValue()),
                           	   new Double(-onemetaObject.getAmount_ntax().doubleValue()));
					pmetaObject.caculateTTLAmt(form.getDetail_current(),new Double(-onemetaObject.getAmount().doubleValue()),
							new Double(-onemetaObject.getTax_amt().doubleValue()),onemetaObject.getAcct_type());
					if(SysSet.sy007==1){
						onemetaObject.setO_price(onemetaObject.getItemattribute().getPo_price());
					}else{
						onemetaObject.setO_price(onemetaObject.getProduct().getLast_purchase_price());
					}
					onemetaObject.calculateAll(metaObject.getTax_flag());
    	    		metaObject.caculateTTLAmt(0,onemetaObject.getAmount(),onemetaObject.getAmount_ntax());
		    		pmetaObject.caculateTTLAmt(form.getDetail_current(),onemetaObject.getAmount(),onemetaObject.getTax_amt(),onemetaObject.getAcct_type());			    	    			    	    		    		
	    		    // Any repriced row marks the form as changed.
	    		    form.setCurrbillstatus("1");
		    	}
			}

		} catch (GeneralFailureException e) {
			form.setErrmessage(e.getMessage());
		} catch (Exception ex) {
			form.setErrmessage(StringUtils.defaultString(ex.getMessage(), ex.toString()));
		} finally {	
			if(form.getErrmessage()!=null){
				form.setRefreshCode(form.getAlertJS());
			}
		}
		return findForward(mapping, form);
	}

  /**
   * Applies one edit to an outgoing material row. Pricing edits take the row out of both the
   * material bill's totals and the main bill's, recompute it and add it back. When the user has a
   * must-in warehouse, row i here is paired with row i of the bad-in bill, and several branches
   * keep the two in step.
   */
  public String updateDetail_1(MetaActionForm form) {
    String errormessage = null;
    try {
      MS_SVBillCommand cmd = (MS_SVBillCommand) this.getCommand(form);
      MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
      List plist = metaObject.getDetailList(form
          .getDetail_current());
      MS_INVBillDetail onemetaObject = (MS_INVBillDetail) plist.get(form
          .getCurrentRealrow());
      // The form cast is needed for the customer reload, stock quantity and refresh calls below.
      MS_SVBillActionForm mform = (MS_SVBillActionForm) form;
      // This is the form path prefix of the current detail tab's list, used to address
      // single cells in the update list.
      String detailListName = this.getDetailListName(form
          .getDetail_current(), metaObject.getBilltype());
      // 材料单必须保存
      (metaObject.getOut_materialbill()).setNeedsave(true);
      if (form.getCurrentfield().equals("item_no")) {
        String[] arr = new String[2];
        // With msbarcode001 on and the separator found after position 0, the input is split into
        // product code and batch code. String.split reads the separator as a regular expression,
        // and any result other than two parts is refused.
        if (SysSet.msbarcode001 != 0
            && form.getCurrentfieldvalue().indexOf(SysSet.msbarcode001_str) > 0) {
          // 按分隔符拆分为商品编号和批次码
          arr = form.getCurrentfieldvalue().split(SysSet.msbarcode001_str);
          if (arr.length != 2) {
            throw new GeneralFailureException("商品编号不符合规则!");
          }
        }
        // Client-mode forms may not add materials while sv009 is 0.
        if (mform.isClient() && SysSet.sv009 == 0) {
          // 前台不允许使用上料功能
          form.setUpdatekind(2);
      throw new GeneralFailureException("前台不可以上料!");
        }
        // With sv019 equal to 2, no material may be added to a bill at status 3.
        if (metaObject.getBill_status().intValue() == 3
            && SysSet.sv019 == 2) {
          // 完工后控制不可增加材料
          form.setUpdatekind(2);
          throw new GeneralFailureException(
              "sv019控制完工后不可添加材料");
        }
        MS_Product newproduct = new MS_Product();
        // The new product starts with the current product's foundkey.
        if (!(onemetaObject.getProduct() == null))
          // 是否代入新的商品
          newproduct.foundkey = (onemetaObject.getProduct().foundkey);
        MetaRtn metartn = null;
        // check barcode
        if (SysSet.msbarcode001 != 0
            && form.getCurrentfieldvalue().indexOf(SysSet.msbarcode001_str) > 0
            && arr.length == 2) {
          // Only the product part of a split input is looked up.
          form.setCurrentfieldvalue(arr[0]);
        }
        metartn = this.loadProductByCode(form, newproduct);
        boolean foundKey = newproduct.foundkey;
        errormessage = metartn.getErrmessage();
        newproduct = (MS_Product) metartn.getMetaObject();
        // No product found: the typed value stays in the field, and foundkey is copied back onto
        // the row's product.
        if (newproduct == null) {
          if (foundKey)
            onemetaObject.getProduct().foundkey = (foundKey);
          form.setUpdatekind(2);
          form.addUpdateList(form.getCurrentfocusfield(), form
              .getCurrentfieldvalue());
        } else {
          MS_V_INVDetail pinv = null;
          // 启用商品批次码
          if (SysSet.msbarcode001 != 0) {
            if (arr.length != 2 || !StringUtils.isNotEmpty(arr[1])) {
              form.setUpdatekind(1);
              throw new GeneralFailureException("商品编号不符合规则！");
            }
            Object[] obj = cmd.checkINVDetail(arr[1], newproduct, form);
            if (StringUtils.isNotEmpty(obj[0].toString())) {
              form.setUpdatekind(1);
              throw new GeneralFailureException(obj[0].toString());
            }
            pinv = (MS_V_INVDetail) obj[1];
          } else {
            pinv = this.loadProductInvInfo(newproduct.getId(), form);
          }

          // 减掉被上下项目的金额
          if (!onemetaObject.getProduct().isEmpty()) {
            (metaObject.getOut_materialbill()).caculateTTLAmt(
                0, new Double(
                    -onemetaObject.getAmount().doubleValue()),
                new Double(-onemetaObject.getAmount_ntax()
                    .doubleValue()));
            (metaObject.getOut_materialbill()).caculateTTLQty(
                0,
                new Double(-onemetaObject.getQty().doubleValue()));
            // The old row leaves the main bill under its account type. A row with no product has
            // added nothing yet, so nothing is subtracted for it.
            metaObject.caculateTTLAmt(form.getDetail_current(),
                new Double(-onemetaObject.getAmount().doubleValue()),
                new Double(-onemetaObject.getTax_amt()
                    .doubleValue()), onemetaObject.getAcct_type());
          }
          // 处理价格与打折
          MS_CustomerBase customer = metaObject.getCust();
          // initCust(false) reloads the customer data that getSCPrice and the discount use.
          mform.initCust(false);
          if (customer != null)
            onemetaObject.setAgio(cmd.loadAssociatorlProductAgio(newproduct,
                customer, metaObject.getAssociatorl()));
          // 设置默认的领用数量
          if (onemetaObject.getJs_qty() == null
              || onemetaObject.getJs_qty().doubleValue() == 0)
            onemetaObject.setJs_qty(new Double(1.00d));

          // The price comes from the stock cost basis as in the other loaders. Without stock,
          // getSCPrice gets no cost basis.
          if (pinv != null && pinv.getItemattribute() != null) {
            // 价格类型：商品售价级别
            onemetaObject.setO_price(cmd.getSCPrice(newproduct, metaObject
                .getCust(), pinv.getItemattribute().getPo_price() != null
                && pinv.getItemattribute().getPo_price().doubleValue() > 0 ? pinv
                .getItemattribute().getPo_price()
                : pinv.getCunitcost(), pinv.getSc_price()));
          } else {
            // 价格类型：商品售价级别
            onemetaObject.setO_price(cmd.getSCPrice(newproduct, metaObject
                .getCust(), null, null));
          }
          
          Object[] associatorlitem = null;
          Object[] dqbyitem = null;
          if (!metaObject.getAssociatorl().isEmpty()) {
            associatorlitem = cmd.loadAssociatorlProductByID(newproduct
                .getId(), metaObject.getAssociatorl().getId());
          }

          // A card product becomes account type 3 with quantity 1 and the card price as o_price;
          // otherwise the card only sets the discount. Without a card entry, a maintenance package
          // match sets DBTC, its sequence and its price.
          if (associatorlitem != null) {
            Boolean b = (Boolean) associatorlitem[0];
            if (b != null && b.booleanValue()) {
              // 卡费用，设置消费类型为卡项目
              onemetaObject.setAcct_type(new Integer(3));
              onemetaObject.setCard_seq((Long) associatorlitem[3]);
              // 卡消费数量默认为1
              onemetaObject.setQty(new Double(1));
              onemetaObject.setO_price((Double) associatorlitem[2]); // 卡明细成本设置为消费单价
            } else {
              onemetaObject.setAgio((Double) associatorlitem[1]);
            }
          } else if ((dqbyitem = cmd.loadDqbySVProdByID(newproduct.getId(),
              metaObject.getVehicle().getId())) != null) {
            // 维保定保范围，重置accttype,card_seq,成本
            MS_DataSet dqby = new MS_DataSet(77);
            dqby.setCode("DBTC");
            dqby = (MS_DataSet) cmd.loadByCode(dqby);
            onemetaObject.setAcct_type_id(dqby);
            onemetaObject.setAcct_type(dqby.getF_value1().intValue());
            onemetaObject.setCard_seq((Long) dqbyitem[0]);
            onemetaObject.setO_price((Double) dqbyitem[1]);
          }

          // sm028：按商品的vseries设置项目类型
          if (SysSet.sm028) {
            // With sm028 on, a product with a nonzero vseries takes the data set of type 18 with
            // that id as its item type.
            if (newproduct.getVseries() != null && newproduct.getVseries().longValue() != 0) {
              MS_DataSet item_type = new MS_DataSet(
                  new Integer(18));
              item_type.setId(newproduct.getVseries());
              MS_DataSet newitem_type = (MS_DataSet) cmd
                  .loadByPK(item_type);
              onemetaObject.setItem_type(newitem_type);                            
            }
          }
          if (onemetaObject.getItem_type().getF_value3() != null
              && onemetaObject.getItem_type().getF_value3().intValue() == 1) {
            onemetaObject.setAgio(new Double(0.00d));
          }

          // Customer and market prices come from the product's netstock and retail_price.
          onemetaObject.setKh_price(newproduct.getNetstock());// 客户价取自客户指导价
          onemetaObject.setSc_price(newproduct.getRetail_price());
          onemetaObject.setTax_rate(metaObject.getTax_rate());
          // The settlement type comes from the form's getJsType.
          onemetaObject.setJs_type(mform.getJsType());
          // calculateAll runs under the material bill's tax flag, and the new amounts go into both
          // bills' totals.
          onemetaObject.calculateAll(metaObject.getOut_materialbill()
              .getTax_flag());
          // 重新增加被上下项目的金额
          (metaObject.getOut_materialbill()).caculateTTLAmt(
              0, onemetaObject.getAmount(),
              onemetaObject.getAmount_ntax());
          (metaObject.getOut_materialbill()).caculateTTLQty(
              0, onemetaObject.getQty());
          metaObject.caculateTTLAmt(form.getDetail_current(),
              onemetaObject.getAmount(), onemetaObject.getTax_amt(),
              onemetaObject.getAcct_type());
          // Without stock, the item attribute comes from the product, the warehouse is the user's
          // default only on an empty row, and the available quantity shown is 0.
          if (pinv == null) {
            onemetaObject.setItemattribute(newproduct.getItemattribute());
            // 仓库只有空明细时,才带用户默认仓库
            if (onemetaObject.isEmpty())
              onemetaObject.setWh((MS_Warehouse) (form
                  .getCurruser().getWhinfo()).colon());
            mform.setInv_qty(new Double(0));
          } else {
            onemetaObject.setItemattribute(pinv.getItemattribute());
            onemetaObject.setWh(pinv.getWh());
            mform.setInv_qty(pinv.getCqty());
          }

          // The unit type is reset to 0, and descriptive fields are refreshed from the new
          // product.
          onemetaObject.setUnittype(new Integer(0));
          onemetaObject.setModel(newproduct.getModel());
          // 带出产地信息
          onemetaObject.setProducing_area(newproduct.getProducing_area());
          onemetaObject.setItem_desc(newproduct.getItem_desc());
          onemetaObject.setItem_name(newproduct.getItem_name());
          onemetaObject.setIsRecover(newproduct.getIsRecover());
          onemetaObject.setBxq(new Integer(newproduct.getBxq().intValue()));
          if (!(newproduct.getDhzq() == null)
              && newproduct.getDhzq().intValue() > 0)
            onemetaObject.setTrack_date(DateUtil.date_plus_day(DateUtil
                .getToday(), newproduct.getDhzq()));
          onemetaObject.setPrintitem(true);// 默认为允许打印
          // updatekind 1 and inv_qty tell the page to redraw the row and show the available
          // quantity.
          form.setUpdatekind(1);
          form.addUpdateList("inv_qty", new StringBuilder().append(mform.getInv_qty().doubleValue())
              .toString());
          // The product is set on the row only now, after the pricing above, so the empty checks
          // earlier still saw the old product.
          onemetaObject.setProduct(newproduct);
          // 累计毫米
          if (metaObject.getIn_milimetre() == null) {
            metaObject.setIn_milimetre(new Double(0));
          }
          if (newproduct.getBy_milimetre() == null) {
            newproduct.setBy_milimetre(new Double(0));
          }
          // Next service mileage is the bill's in-mileage plus the product's by_milimetre, with
          // nulls counting as 0: 30000 plus 5000 gives 35000.
          onemetaObject.setNext_by_milimetre(metaObject.getIn_milimetre()
              + newproduct.getBy_milimetre());
          // On a bill past status 2 (3 is completion), the row, which now holds the product, is
          // marked issued at once: status 1, the user's warehouse, quantity 0 and settlement type
          // 3.
          if (metaObject.getBill_status() != null
              && metaObject.getBill_status().intValue() > 2
              && !onemetaObject.isEmpty()) {
            onemetaObject
                .setStatus(new Integer(1));
            onemetaObject.setWh(form.getCurruser().getWhinfo());
            onemetaObject.setFunctionary(form.getCurruser()
                .getStaff_name());
            onemetaObject.setFunctionary_id(new Integer(form
                .getCurruser().getId().intValue()));
            onemetaObject.setInout_date(DateUtil.getTodayFormat());
            onemetaObject.setQty(new Double(0));
            onemetaObject
                .setJs_type(new Integer(3));

            // 未设置仓库时取第一个仓库
            if (onemetaObject.getWh() == null
                || onemetaObject.getWh().isEmpty()) {
              // When the user's warehouse is blank, the first warehouse that selectFirstObject
              // returns is used.
              MS_Warehouse wh = new MS_Warehouse();
              wh = (MS_Warehouse) cmd.getDAO()
                  .selectFirstObject(wh);
              onemetaObject.setWh(wh);
            }
          }
          // 设置商品的库存数量
          onemetaObject.setKcqty(cmd.getProductKCQty(newproduct,
              onemetaObject.getWh().getCode()));
          // kcqty is the stock in the row's warehouse, looked up by code and sent back to the
          // page.
          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].kcqty",onemetaObject.getKcqty()+"");
          // The adding user is recorded on the row and sent back.
          onemetaObject.setAdd_Cl_Person_id(form.getCurruser());
          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].addClPerson", form.getCurruser()+"");
          onemetaObject.initAcct_type_id(); // 设置账类
          mform.addUpdateField(1);
          // 如果该用户设置了默认仓库也作为不良品
          if (StringUtils.isNotEmpty(form.getCurruser().getMust_in_wh_code())
              && onemetaObject != null
              && !onemetaObject.isEmpty()
              && metaObject.getBadinbill().getBilldetaillist() != null
              && form.getCurrentRealrow() < metaObject.getBadinbill()
                  .getBilldetaillist().size()) {
            // With a must-in warehouse, the row is marked old_cl 1. The bad-in row at the same
            // index becomes the same product at price 0, stored to the must-in warehouse, and
            // non-admins may not change that warehouse. The page then jumps to the bad-in tab.
            onemetaObject.setOld_cl(new Integer(1));// 可以回收

            MS_INVBillDetail backDetail = (MS_INVBillDetail) metaObject
                .getBadinbill().getBilldetaillist().get(
                    form.getCurrentRealrow());
            backDetail.setProduct(onemetaObject.getProduct());
            backDetail.setO_price(new Double(0));// 单价为0元
            backDetail.calculateAll(metaObject.getBadinbill()
                .getTax_flag());
            // 重新增加被上下项目的金额
            (metaObject.getBadinbill()).caculateTTLAmt(
                0, backDetail.getAmount(),
                backDetail.getAmount_ntax());
            // 修改商品
            backDetail.setItemattribute(newproduct.getItemattribute());
            backDetail.setUnittype(new Integer(0));
            backDetail.setProduct(newproduct);
            MS_Warehouse wh = new MS_Warehouse();
            wh.setCode(form.getCurruser().getMust_in_wh_code());
            wh = (MS_Warehouse) cmd.loadWarehouse(wh);
            if (wh != null && !wh.isEmpty()) {
              if (!form.getCurruser().isAdmin())
                backDetail.setIs_must_in_wh(true);
              backDetail.setWh(wh);
              backDetail.setOld_cl(new Integer(1));// 可以回收
            }
            // updatePageInfo moves the bad-in tab to its last row.
            metaObject.getBadinbill().initDetail();
            metaObject.updatePageInfo(2, metaObject.getBadinbill()
                .getBilldetaillist().size() - 1);
            form.setRefreshCode("document.forms[0].elements['detail_page'].value='3';goDetailTableLast();");
          }

          // 检验商品是否在保修期内
          cmd.checkProductInBxq(mform, onemetaObject.getProduct());
        }
      } else if (form.getCurrentfield().equals("item_type")) {
        // Item type edits are refused for empty or confirmed rows.
        if (onemetaObject.isEmpty()) // 必须先输入商品
        {
          errormessage = "请先输入商品,再修改项目类型!";
        } else if (!onemetaObject.isEmpty()
            && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {

          errormessage = "该商品已确认,不得修改!";
        } else {
          MS_DataSet dataset = new MS_DataSet(onemetaObject
              .getItem_type().getType());
          MetaRtn metartn = this.loadMetaByCode(form, false, dataset,
              "项目类别", "msdatasetAction.do?TYPE_ID="
                  + dataset.getType().intValue(),
              "001_043_002", "serviceitem_type", 350, 230);
          dataset = (MS_DataSet) metartn.getMetaObject();
          errormessage = metartn.getErrmessage();
          if (!(dataset == null)) {
            onemetaObject.setItem_type(dataset);
            // The account type is kept before the card check may change it, so the old
            // contribution is subtracted under the old type.
            Integer old_acct_type = onemetaObject.getAcct_type();
            // 处理价格与打折
            MS_CustomerBase customer = metaObject.getCust();
            mform.initCust(false);
            if (customer != null)
              onemetaObject.setAgio(cmd.loadAssociatorlProductAgio(
                  onemetaObject.getProduct(), customer, metaObject
                      .getAssociatorl()));
            Object[] associatorlitem = null;
            if (!metaObject.getAssociatorl().isEmpty()) {
              associatorlitem = cmd.loadAssociatorlProductByID(
                  onemetaObject.getProduct().getId(), metaObject
                      .getAssociatorl().getId());
            }
            if (associatorlitem != null) {
              Boolean b = (Boolean) associatorlitem[0];
              if (b != null && b.booleanValue()) {
                // 卡费用，设置消费类型为卡项目
                onemetaObject.setAcct_type(new Integer(3));
                onemetaObject.setCard_seq((Long) associatorlitem[3]);
                // 卡消费数量默认为1
                onemetaObject.setQty(new Double(1));
                onemetaObject.setO_price((Double) associatorlitem[2]);
              } else {
                onemetaObject.setAgio((Double) associatorlitem[1]);
              }
            }
            if (onemetaObject.getItem_type().getF_value3() != null
                && onemetaObject.getItem_type().getF_value3()
                    .intValue() == 1) {
              onemetaObject.setAgio(new Double(0.00d));
            }
            // 减掉被上下项目的金额
            (metaObject.getOut_materialbill()).caculateTTLAmt(
                0, new Double(
                    -onemetaObject.getAmount().doubleValue()),
                new Double(-onemetaObject.getAmount_ntax()
                    .doubleValue()));
            // The discount, card price and account type were already changed above. The amount
            // fields keep their old values until calculateAll runs in the next step, and the old
            // account type was kept, so this subtraction still removes exactly what was added
            // before.
            metaObject.caculateTTLAmt(form.getDetail_current(),
                new Double(-onemetaObject.getAmount().doubleValue()),
                new Double(-onemetaObject.getTax_amt()
                    .doubleValue()), old_acct_type);
            onemetaObject.calculateAll(metaObject
                .getOut_materialbill().getTax_flag());

            // 重新增加被上下项目的金额
            (metaObject.getOut_materialbill()).caculateTTLAmt(
                0, onemetaObject.getAmount(),
                onemetaObject.getAmount_ntax());
            metaObject.caculateTTLAmt(form.getDetail_current(),
                onemetaObject.getAmount(), onemetaObject.getTax_amt(),
                onemetaObject.getAcct_type());
            form.addUpdateList(detailListName
                + form.getCurrentRealrow() + "].tax_amt",onemetaObject.getTax_amt()+"");
            form.addUpdateList(detailListName
                + form.getCurrentRealrow() + "].amount",onemetaObject.getAmount()+"");
            form.addUpdateList(detailListName
                + form.getCurrentRealrow() + "].agio",onemetaObject.getAgio()+"");
            mform
                .addUpdateField(0);
          }
          form.addUpdateList(form.getCurrentfocusfield(), onemetaObject
              .getItem_type().getDescription());
          mform.addUpdateField(1);
        }
      } else if (form.getCurrentfield().equals("js_qty")) {
        // A settled quantity of zero is refused, and the old value is restored.
        Double js_qty = new Double(form.getDCurrentfieldvalue());
        if (onemetaObject.isEmpty()) {
          errormessage = "请先输入商品，再输数量！";
        } else if (js_qty.doubleValue() == 0) {
          errormessage = "结算数量不可为0";
          form.addUpdateList(form.getCurrentfocusfield(), onemetaObject
              .getJs_qty()+"");
        } else {
          // 减掉被上下项目的金额
          (metaObject.getOut_materialbill()).caculateTTLAmt(
              0, new Double(-onemetaObject
                  .getAmount().doubleValue()), new Double(
                  -onemetaObject.getAmount_ntax().doubleValue()));
          (metaObject.getOut_materialbill())
              .caculateTTLQty(0, new Double(
                  -onemetaObject.getQty().doubleValue()));
          metaObject.caculateTTLAmt(form.getDetail_current(), new Double(
              -onemetaObject.getAmount().doubleValue()), new Double(
              -onemetaObject.getTax_amt().doubleValue()),
              onemetaObject.getAcct_type());
          onemetaObject.setJs_qty(js_qty);
          // On an unissued row (status not 1), the issued quantity follows the settled one. A
          // paired bad-in row with the same product gets the same quantity and a recomputed
          // amount.
          if (!(onemetaObject.getStatus().intValue() == 1)) {
            // 使用结算数量时，领用数量自动等于结算数量
            onemetaObject.setQty(onemetaObject.getJs_qty());
            // 如果该用户设置了默认仓库也作为不良品
            if (StringUtils.isNotEmpty(form.getCurruser()
                .getMust_in_wh_code())
                && onemetaObject != null
                && !onemetaObject.isEmpty()
                && metaObject.getBadinbill().getBilldetaillist() != null
                && form.getCurrentRealrow() < metaObject.getBadinbill()
                    .getBilldetaillist().size()) {

              MS_INVBillDetail backDetail = (MS_INVBillDetail) metaObject
                  .getBadinbill().getBilldetaillist().get(
                      form.getCurrentRealrow());
              // 商品各项对应,则修改数量
              if (backDetail != null
                  && !backDetail.isEmpty()
                  && (backDetail.getProduct().getId().longValue() == onemetaObject
                      .getProduct().getId().longValue())) {
                backDetail.setQty(new Double(form.getDCurrentfieldvalue()));
                // 减掉不良品的金额
                (metaObject.getBadinbill()).caculateTTLAmt(
                    0, new Double(
                        -backDetail.getAmount().doubleValue()),
                    new Double(-backDetail.getAmount_ntax()
                        .doubleValue()));
                // 设置不良品的数量
                backDetail.setQty(new Double(form.getDCurrentfieldvalue()));
                backDetail.calculateAll(metaObject.getBadinbill()
                    .getTax_flag());
                // 重新增加被上下项目的金额
                (metaObject.getBadinbill()).caculateTTLAmt(
                    0, backDetail.getAmount(),
                    backDetail.getAmount_ntax());
                form
                    .addUpdateList(
                        "metaObject.badinbill.billdetaillist["
                            + form.getCurrentRealrow() + "].qty", new StringBuilder().append(backDetail
                        .getQty()).toString());
              }
            }
          }

          // calculateAll then reads the new quantities, and both bills get the new amounts and
          // quantity.
          onemetaObject.calculateAll(metaObject.getOut_materialbill()
              .getTax_flag());
          (metaObject.getOut_materialbill()).caculateTTLAmt(
              0, onemetaObject.getAmount(),
              onemetaObject.getAmount_ntax());
          (metaObject.getOut_materialbill())
              .caculateTTLQty(0, onemetaObject.getQty());
          metaObject.caculateTTLAmt(form.getDetail_current(),
              onemetaObject.getAmount(), onemetaObject.getTax_amt(),
              onemetaObject.getAcct_type());

          // 设置商品的库存数量
          onemetaObject.setKcqty(cmd.getProductKCQty(onemetaObject
              .getProduct(), onemetaObject.getWh().getCode()));
          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].kcqty",onemetaObject.getKcqty()+"");

          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].tax_amt", onemetaObject
              .getTax_amt()+"");
          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].o_amount",
              onemetaObject.getO_amount()+"");
          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].amount",
              onemetaObject.getAmount()+"");
          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].qty",
              onemetaObject.getQty()+"");
          mform.addUpdateField(1);
        }
      } else if (form.getCurrentfield().equals("qty")) {
        if (onemetaObject.isEmpty()) {
          errormessage = "请先输入商品，再输数量！";
        } else {
          // 减掉被上下项目的数量
          (metaObject.getOut_materialbill())
              .caculateTTLQty(0, new Double(
                  -onemetaObject.getQty().doubleValue()));
          // An issued quantity edit changes the material bill's quantity total, which is sent
          // back, and the paired bad-in row. Row amounts are not recomputed here.
          onemetaObject.setQty(new Double(form.getDCurrentfieldvalue()));
          // 重新增加数量
          (metaObject.getOut_materialbill())
              .caculateTTLQty(0, onemetaObject
                  .getQty());
          form.addUpdateList("metaObject.out_materialbill.ttl_qty",
              new StringBuilder().append(metaObject.getOut_materialbill()
                  .getTtl_qty()).toString());

          // 如果该用户设置了默认仓库也作为不良品
          if (StringUtils.isNotEmpty(form.getCurruser()
              .getMust_in_wh_code())
              && onemetaObject != null
              && !onemetaObject.isEmpty()
              && metaObject.getBadinbill().getBilldetaillist() != null
              && form.getCurrentRealrow() < metaObject.getBadinbill()
                  .getBilldetaillist().size()) {

            MS_INVBillDetail backDetail = (MS_INVBillDetail) metaObject
                .getBadinbill().getBilldetaillist().get(
                    form.getCurrentRealrow());
            // 商品各项对应,则修改数量
            if (backDetail != null
                && !backDetail.isEmpty()
                && backDetail.getProduct().getId().longValue() == onemetaObject
                    .getProduct().getId().longValue()) {
              backDetail.setQty(new Double(form.getDCurrentfieldvalue()));
              // 减掉不良品的金额
              (metaObject.getBadinbill()).caculateTTLAmt(
                  0, new Double(
                      -backDetail.getAmount().doubleValue()), new Double(
                      -backDetail.getAmount_ntax().doubleValue()));
              // 设置不良品的数量
              backDetail.setQty(new Double(form.getDCurrentfieldvalue()));
              backDetail.calculateAll(metaObject.getBadinbill().getTax_flag());
              // 重新增加被上下项目的金额
              (metaObject.getBadinbill()).caculateTTLAmt(
                  0, backDetail.getAmount(),
                  backDetail.getAmount_ntax());
              form.addUpdateList("metaObject.badinbill.billdetaillist["
                  + form.getCurrentRealrow() + "].qty", new StringBuilder()
                  .append(backDetail.getQty()).toString());
            }
          }
        }
      } else if (form.getCurrentfield().equals("price")) {
        // Price edits are refused on issued rows unless the row has settlement type 3 or sv011 is
        // on.
        if (onemetaObject.isEmpty()) {
          errormessage = "请先输入商品，再输单价！";
        } else if (onemetaObject.getStatus().intValue() == 1
            && onemetaObject.getJs_type().intValue() != 3
            && !SysSet.sv011) // 仓库已经确认,不得修改
        {
          errormessage = "价格已经仓库确认，不可以修改！";
        } else {
          // 减掉被上下项目的金额
          (metaObject.getOut_materialbill()).caculateTTLAmt(
              0, new Double(-onemetaObject
                  .getAmount().doubleValue()), new Double(
                  -onemetaObject.getAmount_ntax().doubleValue()));
          metaObject.caculateTTLAmt(form.getDetail_current(), new Double(
              -onemetaObject.getAmount().doubleValue()), new Double(
              -onemetaObject.getTax_amt().doubleValue()),
              onemetaObject.getAcct_type());
          onemetaObject.setO_price(new Double(form.getDCurrentfieldvalue()));
          onemetaObject.calculateAll(metaObject.getOut_materialbill()
              .getTax_flag());
          (metaObject.getOut_materialbill()).caculateTTLAmt(
              0, onemetaObject.getAmount(),
              onemetaObject.getAmount_ntax());
          metaObject.caculateTTLAmt(form.getDetail_current(),
              onemetaObject.getAmount(), onemetaObject.getTax_amt(),
              onemetaObject.getAcct_type());

          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].tax_amt", onemetaObject
              .getTax_amt()+"");
          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].o_amount",
              onemetaObject.getO_amount()+"");
          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].amount",
              onemetaObject.getAmount()+"");
          mform.addUpdateField(1);
        }
      } else if (form.getCurrentfield().equals("agio")) {
        if (onemetaObject.isEmpty()) {
          errormessage = "请先输入商品，再输折扣！";
        } else if (!(onemetaObject.getItem_type().getF_value3() == null)
            && onemetaObject.getItem_type().getF_value3().intValue() == 1) {
          errormessage = "该项目不可打折！";
        } else {
          // Above the user's item_agio_limit the client is asked through showAgioConfirm(2, ...),
          // where type 2 means a material row.
          if (form.getDCurrentfieldvalue() > form.getCurruser()
              .getItem_agio_limit()) {

            form.setRefreshCode("showAgioConfirm(2,'您只有"
                + form.getCurruser().getItem_agio_limit() + "%的折扣权限,不可折扣："
                + form.getDCurrentfieldvalue() + "%');");
            mform.setAgiotype(2); // 处理商品打折
            mform.setAgiorow(form
                .getCurrentrow());
            mform.setCagio(form
                .getDCurrentfieldvalue());
          } else {
            // 如果sy105为0则不允许 负折扣
            if ((form.getDCurrentfieldvalue() < 0) && SysSet.sy105 == 0) {
              // Negative discounts are refused unless sy105 is nonzero, as on the service tab.
              errormessage = "不允许负折扣，请输入正确的折扣！";
            } else {
              onemetaObject.setAgio(new Double(form.getDCurrentfieldvalue()));
              // 减掉被上下项目的金额
              (metaObject.getOut_materialbill()).caculateTTLAmt(
                  0, new Double(-onemetaObject
                      .getAmount().doubleValue()), new Double(
                      -onemetaObject.getAmount_ntax().doubleValue()));
              metaObject.caculateTTLAmt(form.getDetail_current(), new Double(
                  -onemetaObject.getAmount().doubleValue()), new Double(
                  -onemetaObject.getTax_amt().doubleValue()),
                  onemetaObject.getAcct_type());
              onemetaObject.calculateAll(metaObject.getOut_materialbill()
                  .getTax_flag());
              (metaObject.getOut_materialbill()).caculateTTLAmt(
                  0,
                  onemetaObject.getAmount(), onemetaObject
                      .getAmount_ntax());
              metaObject.caculateTTLAmt(form.getDetail_current(),
                  onemetaObject.getAmount(), onemetaObject.getTax_amt(),
                  onemetaObject.getAcct_type());
              form.addUpdateList(detailListName
                  + form.getCurrentRealrow() + "].tax_amt",onemetaObject.getTax_amt()+"");
              form.addUpdateList(detailListName
                  + form.getCurrentRealrow() + "].amount",onemetaObject.getAmount()+"");
              mform.addUpdateField(1);
            }
          }
        }
        form.addUpdateList(form.getCurrentfocusfield(), onemetaObject
            .getAgio().doubleValue()+"");
      } else if (form.getCurrentfield().equals("acct_type")) {
        if (onemetaObject.isEmpty()) {
          errormessage = "请先输入商品，再修改账款类型！";
        } else {
          MS_DataSet dataset = new MS_DataSet(
              new Integer(77));
          MetaRtn metartn = this
              .loadMetaByCode(
                  form,
                  true,
                  dataset,
                  "账类",
                  "msdatasetAction.do?TYPE_ID="
                      + dataset.getType().intValue(),
                  "001_043_007", "sv_accttypelist", 350, 230);
          dataset = (MS_DataSet) metartn.getMetaObject();
          errormessage = metartn.getErrmessage();
          if (!(dataset == null)) {
            if (!dataset.isEmpty()) {
              // f_value1 is the account class: 1 insurance, 2 claim, 3 card, 4 and 5 free. Insurance,
              // claim and free are refused to users holding user type "1", "2" and "3".
              if (dataset.getF_value1().intValue() == 1
                  && form.getCurruser().isHaveUserType("1")) {
                errormessage = "你无权设置保险帐类!";
              } else if (dataset.getF_value1().intValue() == 2
                  && form.getCurruser().isHaveUserType("2")) {
                errormessage = "你无权设置索赔帐类!";
              } else if ((dataset.getF_value1().intValue() == 4 || dataset
                  .getF_value1().intValue() == 5)
                  && form.getCurruser().isHaveUserType("3")) {
                errormessage = "你无权设置免费帐类!";
              } else {
                // 减掉被上下项目的金额
                metaObject.caculateTTLAmt(form.getDetail_current(),
                    new Double(-onemetaObject.getAmount()
                        .doubleValue()), new Double(
                        -onemetaObject.getTax_amt().doubleValue()),
                    onemetaObject.getAcct_type());

                // The card class needs a card on the bill and the product in its list. A card
                // product gets type 3, its sequence and the card price; otherwise just the card
                // discount.
                if (dataset.getF_value1().intValue() == 3) {
                  if (metaObject.getAssociatorl().isEmpty()) {
                    errormessage = "请先选择会员卡";
                  } else {
                    Object[] associatorlitem = null;
                    if (!metaObject.getAssociatorl().isEmpty()) {
                      associatorlitem = cmd
                          .loadAssociatorlProductByID(onemetaObject
                              .getProduct().getId(), metaObject
                              .getAssociatorl().getId());
                    }
                    if (associatorlitem != null) {
                      onemetaObject.setAcct_type_id(dataset);
                      onemetaObject.setAcct_type(new Integer(dataset
                          .getF_value1().intValue()));
                      Boolean b = (Boolean) associatorlitem[0];
                      if (b != null && b.booleanValue()) {
                        onemetaObject.setAcct_type_id(dataset);
                        onemetaObject.setAcct_type(new Integer(dataset
                            .getF_value1().intValue()));
                        // 卡费用，设置消费类型为卡项目
                        onemetaObject.setAcct_type(new Integer(3));
                        onemetaObject.setCard_seq((Long) associatorlitem[3]);
                        onemetaObject.setO_price((Double) associatorlitem[2]);
                      } else {
                        onemetaObject.setAgio((Double) associatorlitem[1]);
                      }
                    } else {
                      errormessage = "该材料不在卡消费材料中";
                    }
                  }
                } else {
                  // DBTC needs the product in this vehicle's package and takes its sequence and
                  // price.
                  if (dataset.getCode().equals("DBTC")) {
                    Object[] dqbyProd = cmd.loadDqbySVProdByID(
                        onemetaObject.getProduct().getId(),
                        metaObject.getVehicle().getId());
                    if (dqbyProd == null) {
                      errormessage = "该材料不在定保套餐中！";
                    } else {
                      onemetaObject.setAcct_type_id(dataset);
                      onemetaObject.setAcct_type(new Integer(dataset
                          .getF_value1().intValue()));
                      onemetaObject.setCard_seq((Long) dqbyProd[0]);
                      onemetaObject.setO_price((Double) dqbyProd[1]);
                    }
                  } else {
                    onemetaObject.setAcct_type_id(dataset);
                    onemetaObject.setAcct_type(new Integer(dataset
                        .getF_value1().intValue()));

                    // 是否使用保险协议单价，0－不使用，1－使用
                    if (dataset.getF_value1().intValue() == 1) {
                      if (SysSet.sy014 == 1
                          && onemetaObject.getProduct().getBx_price() != null
                          && onemetaObject.getProduct().getBx_price() > 0) {
                        onemetaObject.setO_price(onemetaObject.getProduct()
                            .getBx_price());
                      }

                      onemetaObject.setAgio(new Double(0.00d));
                    } else if (dataset.getF_value1().intValue() == 2) {
                      // 是否使用索赔协议单价，0－不使用，1－使用
                      if (SysSet.sy015 == 1
                          && onemetaObject.getProduct().getSb_price() != null
                          && onemetaObject.getProduct().getSb_price() > 0) {
                        onemetaObject.setO_price(onemetaObject.getProduct()
                            .getSb_price());
                      }

                      onemetaObject.setAgio(new Double(0.00d));
                      // 设置默认的索赔单据供应商
                      this.setSP_Supplier(metaObject, form);
                    } else if (dataset.getF_value1().intValue() == 0) {
                      // 价格类型：商品售价级别
                      Double p = cmd.getSCPrice(onemetaObject.getProduct(),
                          metaObject.getCust(), onemetaObject
                              .getItemattribute().getPo_price(), null);
                      if (p != null && p > 0d) {
                        onemetaObject.setO_price(p);
                      }
                    }
                  }
                }

                onemetaObject.calculateAll(metaObject
                    .getOut_materialbill().getTax_flag());
                metaObject.caculateTTLAmt(form.getDetail_current(),
                    onemetaObject.getAmount(), onemetaObject
                        .getTax_amt(), onemetaObject.getAcct_type());

                form.addUpdateList(detailListName
                    + form.getCurrentRealrow() + "].o_price",
                    onemetaObject.getO_price().toString());
                form.addUpdateList(detailListName
                    + form.getCurrentRealrow() + "].o_amount",
                    onemetaObject.getO_amount().toString());
                form.addUpdateList(detailListName
                    + form.getCurrentRealrow() + "].amount",
                    onemetaObject.getAmount().toString());
                form.addUpdateList(detailListName
                    + form.getCurrentRealrow() + "].tax_amt",
                    onemetaObject.getTax_amt().toString());
                form.addUpdateList(detailListName
                    + form.getCurrentRealrow() + "].agio",
                    onemetaObject.getAgio().toString());
                mform.addUpdateField(1);
              }
            }

          }
        }
        form.addUpdateList(form.getCurrentfocusfield(), onemetaObject
            .getAcct_type_id().getDescription());
      } else if (form.getCurrentfield().equals("tax_rate")) {
        // 减掉被上下项目的金额
        metaObject.caculateTTLAmt(form.getDetail_current(), new Double(
            -onemetaObject.getAmount().doubleValue()), new Double(
            -onemetaObject.getTax_amt().doubleValue()), onemetaObject
            .getAcct_type());
        // Tax rate edits have no empty-row check. The row is recalculated, and the tax amount is
        // sent back.
        onemetaObject.setTax_rate(new Double(form.getDCurrentfieldvalue()));
        onemetaObject.calculateAll(metaObject.getOut_materialbill()
            .getTax_flag());
        metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject
            .getAmount(), onemetaObject.getTax_amt(), onemetaObject
            .getAcct_type());

        form.addUpdateList(detailListName
            + form.getCurrentRealrow() + "].tax_amt",onemetaObject.getTax_amt()+"");
        mform.addUpdateField(1);
      }
      else if (form.getCurrentfield().equals("functionary")) {
        MS_Staff_Base staff = new MS_Staff_Base();
        // loadStaffByMatch resolves the staff. An unknown value is kept as plain text in
        // functionary, without an id.
        MetaRtn metartn = this.loadStaffByMatch(form, staff);
        staff = (MS_Staff_Base) metartn.getMetaObject();
        errormessage = metartn.getErrmessage();
        if (staff == null) {
          if (!setConfirmNeedCreate("领用人员档案不存在，是否增加新员工",
              "msstaffAction.do?", "999_002", "新增员工", "userlist", form, 660,
              600)) {
            errormessage = "领用人员档案不存在，请双击或按F2查询或新增";
          }
          onemetaObject.setFunctionary(form.getCurrentfieldvalue());
        } else {
          onemetaObject.setFunctionary(staff.getStaff_name());
          onemetaObject.setFunctionary_id(new Integer(staff.getId()
              .intValue()));
        }
        form.addUpdateList(form.getCurrentfocusfield(), onemetaObject
            .getFunctionary());
      } else if (form.getCurrentfield().equals("inout_date")) {
        // Issued rows keep their in/out date.
        if (onemetaObject.getStatus().intValue() == 1) {
          errormessage = "已经确认，不可修改出入库日期！";
          form.addUpdateList(form.getCurrentfocusfield(), onemetaObject
              .getInout_date());
        } else {
          // 处理面板更新
          onemetaObject.setInout_date(form.getCurrentfieldvalue());
        }
      } else if (form.getCurrentfield().equals("track_date")) {
        // 处理面板更新
        onemetaObject.setTrack_date(form.getCurrentfieldvalue());
      } else if (form.getCurrentfield().equals("model")) {
        // 处理面板更新
        onemetaObject.setModel(form.getCurrentfieldvalue());
      } else if (form.getCurrentfield().equals("producing_area")) {
        // 处理面板更新
        onemetaObject.setProducing_area(form.getCurrentfieldvalue());
      } else if (form.getCurrentfield().equals("item_desc")) {
        // 处理面板更新
        onemetaObject.setItem_desc(form.getCurrentfieldvalue());
      } else if (form.getCurrentfield().equals("item_name")) {
        // 处理面板更新
        onemetaObject.setItem_name(form.getCurrentfieldvalue());
      } else if (form.getCurrentfield().equals("js_unit")) {
        onemetaObject.setJs_unit(form.getCurrentfieldvalue());
        // A settlement unit that differs from the issue unit is kept, and the message shows both.
        if (!onemetaObject.getJs_unit().equals(onemetaObject.getUnit()))
          errormessage = ("结算单位：" + onemetaObject.getJs_unit()
              + ";领用单位：" + onemetaObject.getUnit());
      } else if (form.getCurrentfield().equals("bxq")) {
        // 处理面板更新
        onemetaObject.setBxq(new Integer((int) form.getDCurrentfieldvalue()));
      } else if (form.getCurrentfield().equals("next_by_milimetre")) {

        onemetaObject.setNext_by_milimetre(new Double(form
            .getDCurrentfieldvalue()));
      }
      // SysSet.sv038 只限制维修领料单选择急件,用formType区分
      else if (form.getCurrentfield().equals("js_type")) {
        // With sv038 nonzero, the material-issue form ms_svbillom may not pick urgent type 3.
        if (SysSet.sv038 != 0 && StringUtils.isNotEmpty(mform.getFormType())
            && mform.getFormType().equals("ms_svbillom")
            && mform.getCurrentfieldvalue().equals("3"))
          errormessage = "维修领料禁止选择急件项目!";
        else {
          int i = (int) form.getDCurrentfieldvalue();
          // An issued row cannot become type 3. Other changes go through doUpdateJs_Type, which
          // returns any message.
          if (onemetaObject.getStatus() != null
              && onemetaObject.getStatus().intValue() == 1
              && i == 3) {
            errormessage = "商品已出库,不可修改成急件";
          } else {
            errormessage = onemetaObject.doUpdateJs_Type(form
                .getCurrentfieldvalue());
          }
        }
        form.addUpdateList(form.getCurrentfocusfield(), onemetaObject
            .getJs_type_src());
      } else if (form.getCurrentfield().equals("printitem")) {
        // 处理面板更新
        onemetaObject.setPrintitem(new Boolean(form.getCurrentfieldvalue()));
      } else if (form.getCurrentfield().equals("isRecover")) {
        // 处理面板更新
        onemetaObject.setIsRecover(new Boolean(
            form.getCurrentfieldvalue()).booleanValue());
      } else if (form.getCurrentfield().equals("old_cl")) {
        if (onemetaObject.isEmpty()) {
          errormessage = "请输入商品";
          form.setUpdatekind(2);
        } else {
          try {
            // old_cl must be an integer from 0 to 4, and the message lists the five meanings.
            int n = Integer.parseInt(form.getCurrentfieldvalue());
            if (n > 4 || n < 0) {
              errormessage = " 请正确输入旧件处理 -- 0-报废,1-回收,2-索赔,3-领走,4-无 ";
            } else {
              onemetaObject.setOld_cl(new Integer(n));
              // 回收或索赔时增加一行返回件明细
              if (n == 1 || n == 2) {
                form.setDetail_page("3");
                MS_INVBillDetail newIndetail = (MS_INVBillDetail) onemetaObject
                    .colon();
                newIndetail
                    .setStatus(new Integer(0));
                newIndetail.setFunctionary("");
                newIndetail.setO_price(new Double(0)); // 价格置为0
                newIndetail.setAcct_type(new Integer(0));
                newIndetail
                    .setJs_type(new Integer(0));
                newIndetail.setSc_price(new Double(0)); // 售价为0
                newIndetail.setAgio(new Double(0));
                newIndetail.setInout_date(DateUtil.getTodayFormat());
                newIndetail.setWh(new MS_Warehouse());
                metaObject.removeEmptyDetail(form.getDetail_current());
                metaObject.getDetailList(form.getDetail_current()).add(
                    newIndetail);
                form.initDetail(form.getDetail_current());
                form
                    .setRefreshCode("document.forms[0].elements['detail_page'].value='3';goDetailTableLast();");
              }
              form.addUpdateList(form.getCurrentfocusfield(),
                  onemetaObject.getStrold_cl());
            }

          } catch (NumberFormatException e) {
            errormessage = " 请正确输入旧件处理 -- 0-报废,1-回收,2-索赔,3-领走,4-无 ";
            form.setUpdatekind(2);
          }
        }
      } else if (form.getCurrentfield().equals("unit")) {
        // 处理面板更新
        errormessage = onemetaObject.doUpdateUnit(form
            .getCurrentfieldvalue());
        onemetaObject.setJs_unit(onemetaObject.getUnit());
        form.addUpdateList(detailListName
            + form.getCurrentRealrow() + "].js_unit", onemetaObject
            .getJs_unit());
        form.addUpdateList(form.getCurrentfocusfield(), onemetaObject
            .getUnit());
        
      } else if (form.getCurrentfield().equals("sugg_sb")) {
    	  onemetaObject.setSugg_sb(new Boolean(form.getCurrentfieldvalue()));
      } else {
        // Remaining fields (warehouse, attributes, batch, expiry, remark, ly_code) go to
        // updateINVCommon, shared with the bad-in tab.
        errormessage = updateINVCommon(form);
      }

    } catch (GeneralFailureException e) {
      Debuger.handle(e);
      errormessage = e.getMessage();
    } catch (Exception e) {
      Debuger.handle(e);
      errormessage = e.getMessage();
    }
    return errormessage;
  }

	/**
	 * Only printitem edits skip the edit-lock check that follows a detail update.
	 */
	public boolean updateDetailNeedSave(MetaActionForm form) {
		if (form.getCurrentfield().equals("printitem")) {
			return false;
		}
	return true;
	}
	
	/**
	 * Handles the fields the two stock tabs share, for the row at the current real row of the
	 * current tab.
	 */
	public String updateINVCommon(MetaActionForm form) {
		String errormessage = null;

		try {
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();

			List plist = metaObject.getDetailList(form.getDetail_current());

			MS_INVBillDetail onemetaObject = (MS_INVBillDetail) plist.get(form.getCurrentRealrow());
                	
			if (form.getCurrentfield().equals("wh")) {
				// An empty warehouse code clears the warehouse. An unknown code offers to create
				// one and leaves the old warehouse.
				if (StringUtils.isEmpty(form.getCurrentfieldvalue())) {
					onemetaObject.setWh(new MS_Warehouse());
				}
				else {
					MS_Warehouse wh = new MS_Warehouse();
					wh.setCode(form.getCurrentfieldvalue());
					wh = (MS_Warehouse)cmd.loadWarehouse(wh);
					if (wh == null) {
						if (!this.setConfirmNeedCreate("仓库档案不存在,或不可用，是否增加新仓库", "mswhAction.do?", "001_012", "新增仓库", "whlist", form, 600, 230)) {
							errormessage = "仓库不存在，或不可用，请双击或按F2查询或新增";
						}
					}
					else {
						onemetaObject.setWh(wh);
					}
				}
				form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getWh().getWh_name());
			} else if (form.getCurrentfield().equals("unit")) {
				errormessage = onemetaObject.doUpdateUnit(form.getCurrentfieldvalue());
				form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getUnit());
                		} else if (form.getCurrentfield().equals("itemattribute1")) {
				MS_DataSet itemattribute = onemetaObject.getItemattribute().getItemattribute1();
				MS_DataSet newitemattribute = new MS_DataSet(itemattribute.getType());
				newitemattribute.setCode(form.getCurrentfieldvalue());
				// A blank code skips the lookup, so the new data set with a blank code is set,
				// which clears the attribute.
				if (newitemattribute.getCode().trim().length() > 0)
					newitemattribute = (MS_DataSet) cmd.loadByCode(newitemattribute);
				if (newitemattribute == null) {
					// With sm001check on, an unknown code offers to create the record and keeps
					// the old attribute. With it off, a data set is inserted at once with the
					// typed text as its description.
					if (SysSet.sm001check) {
						if (!this.setConfirmNeedCreate(SysSet.sm001_name + "档案不存在，是否增加新" + SysSet.sm001_name, "msdatasetAction.do?TYPE_ID=" + itemattribute.getType().intValue(), "001_021_006", "新增" + SysSet.sm001_name, "itemattribute1list", form, 350, 230)) {
							errormessage = SysSet.sm001_name + "档案不存在，请双击或按F2查询或新增";
						}
						newitemattribute = itemattribute;
					}
					else {
						newitemattribute = new MS_DataSet(itemattribute.getType());
						newitemattribute.setDescription(form.getCurrentfieldvalue());
						cmd.insertDataSetObject(newitemattribute);
					}

				}
				form.addUpdateList(form.getCurrentfocusfield(), newitemattribute.getDescription());
				onemetaObject.getItemattribute().setItemattribute1(newitemattribute);
				// status 1 is set on the row's item attribute after every attribute, batch or
				// expiry change.
				onemetaObject.getItemattribute().setStatus(1);
                		} else if (form.getCurrentfield().equals("itemattribute2")) {
				MS_DataSet itemattribute = onemetaObject.getItemattribute().getItemattribute2();
				MS_DataSet newitemattribute = new MS_DataSet(itemattribute.getType());
				newitemattribute.setCode(form.getCurrentfieldvalue());
				if (newitemattribute.getCode().trim().length() > 0)
					newitemattribute = (MS_DataSet) cmd.loadByCode(newitemattribute);
				if (newitemattribute == null) {
					// Same rules as attribute 1, under sm002check.
					if (SysSet.sm002check) {
						if (!this.setConfirmNeedCreate(SysSet.sm002_name + "档案不存在，是否增加新" + SysSet.sm002_name, "msdatasetAction.do?TYPE_ID=" + itemattribute.getType().intValue(), "001_021_007", "新增" + SysSet.sm002_name, "itemattribute2list", form, 350, 230)) {
							errormessage = SysSet.sm002_name + "档案不存在，请双击或按F2查询或新增";
						}
						newitemattribute = itemattribute;
					}
					else {
						newitemattribute = new MS_DataSet(itemattribute.getType());
						newitemattribute.setDescription(form.getCurrentfieldvalue());
						cmd.insertDataSetObject(newitemattribute);
					}
				}
				form.addUpdateList(form.getCurrentfocusfield(), newitemattribute.getDescription());
				onemetaObject.getItemattribute().setItemattribute2(newitemattribute);
				onemetaObject.getItemattribute().setStatus(1);
                		} else if (form.getCurrentfield().equals("itemattribute3")) {
				MS_DataSet itemattribute = onemetaObject.getItemattribute().getItemattribute3();
				MS_DataSet newitemattribute = new MS_DataSet(itemattribute.getType());
				newitemattribute.setCode(form.getCurrentfieldvalue());
				if (newitemattribute.getCode().trim().length() > 0)
					newitemattribute = (MS_DataSet) cmd.loadByCode(newitemattribute);
				if (newitemattribute == null) {
					// Same rules as attribute 1, under sm003check.
					if (SysSet.sm003check) {
						if (!this.setConfirmNeedCreate(SysSet.sm003_name + "档案不存在，是否增加新" + SysSet.sm003_name, "msdatasetAction.do?TYPE_ID=" + itemattribute.getType().intValue(), "001_021_008", "新增" + SysSet.sm003_name, "itemattribute3list", form, 350, 230)) {
							errormessage = SysSet.sm003_name + "档案不存在，请双击或按F2查询或新增";
						}
						newitemattribute = itemattribute;
					}
					else {
						newitemattribute = new MS_DataSet(itemattribute.getType());
						newitemattribute.setDescription(form.getCurrentfieldvalue());
						cmd.insertDataSetObject(newitemattribute);
					}
				}
				form.addUpdateList(form.getCurrentfocusfield(), newitemattribute.getDescription());
				onemetaObject.getItemattribute().setItemattribute3(newitemattribute);
				onemetaObject.getItemattribute().setStatus(1);
                		} else if (form.getCurrentfield().equals("itemattribute4")) {
				MS_DataSet itemattribute = onemetaObject.getItemattribute().getItemattribute4();
				MS_DataSet newitemattribute = new MS_DataSet(itemattribute.getType());
				newitemattribute.setCode(form.getCurrentfieldvalue());
				if (newitemattribute.getCode().trim().length() > 0)
					newitemattribute = (MS_DataSet) cmd.loadByCode(newitemattribute);
				if (newitemattribute == null) {
					// Same rules as attribute 1, under sm004check.
					if (SysSet.sm004check) {
						if (!this.setConfirmNeedCreate(SysSet.sm004_name + "档案不存在，是否增加新" + SysSet.sm004_name, "msdatasetAction.do?TYPE_ID=" + itemattribute.getType().intValue(), "001_021_009", "新增" + SysSet.sm004_name, "itemattribute4list", form, 350, 230)) {
							errormessage = SysSet.sm004_name + "档案不存在，请双击或按F2查询或新增";
						}
						newitemattribute = itemattribute;
					}
					else {
						newitemattribute = new MS_DataSet(itemattribute.getType());
						newitemattribute.setDescription(form.getCurrentfieldvalue());
						cmd.insertDataSetObject(newitemattribute);
					}
				}
				form.addUpdateList(form.getCurrentfocusfield(), newitemattribute.getDescription());
				onemetaObject.getItemattribute().setItemattribute4(newitemattribute);
				onemetaObject.getItemattribute().setStatus(1);
			} else if (form.getCurrentfield().equals("batch")) {
				onemetaObject.getItemattribute().setBatch_no(form.getCurrentfieldvalue());
				onemetaObject.getItemattribute().setStatus(1);
                		} else if (form.getCurrentfield().equals("baddate")) {
				onemetaObject.getItemattribute().setBad_date(form.getCurrentfieldvalue());
				onemetaObject.getItemattribute().setStatus(1);
			} else if (form.getCurrentfield().equals("remark")) {
				onemetaObject.setRemark(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("ly_code")) {
				onemetaObject.setLy_code(form.getCurrentfieldvalue());
                		}
		} catch (GeneralFailureException e) {
			logger.error(e);
			errormessage = e.getMessage();
		} catch (Exception e) {
			logger.error(e);
			errormessage = e.getMessage();
		}

		return errormessage;
	}
	
	/**
	 * Edits a row on the bad-in tab (2). Only the bad-in bill's totals change here; the main bill
	 * totals are not touched.
	 */
	public String updateDetail_2(MetaActionForm form) {
		String errormessage = null;
		
		try {
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();

			List plist = metaObject.getDetailList(form.getDetail_current());
			MS_INVBillDetail onemetaObject = (MS_INVBillDetail) plist.get(form.getCurrentRealrow());
			// 根据权限决定是否可以编辑详细单据
			if (form.getCurruser().getCanEditHx() == null || (!form.getCurruser().getCanEditHx().booleanValue()) || form.getCurrentfield().equals("functionary") || form.getCurrentfield().equals("inout_date")
				|| form.getCurrentfield().equals("itemattribute1") ||
				form.getCurrentfield().equals("itemattribute2") ||
				form.getCurrentfield().equals("itemattribute3") ||
				form.getCurrentfield().equals("itemattribute4") ||
				form.getCurrentfield().equals("batch") || // 批号
				form.getCurrentfield().equals("baddate") || // 有效期
				// 备注
				form.getCurrentfield().equals("remark")
				) {
				// Users without canEditHx may edit every field. Users with it may edit only
				// functionary, date, attributes, batch, expiry and remark, and get the refusal
				// below for other fields.
				if (form.getCurrentfield().equals("item_no")) {
					MS_Product newproduct = new MS_Product();
					MetaRtn metartn = null;
					metartn = this.loadProductByCode(form, newproduct);
					errormessage = metartn.getErrmessage();
					newproduct = (MS_Product) metartn.getMetaObject();
					if (newproduct == null) {
						form.setUpdatekind(2);
						form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getProduct().getCode());
						return errormessage;
					} else {
						// The row's current amounts are taken off the bad-in bill total before
						// calculateAll changes them, then added back right after it. For example, a
						// total of 500 with a row of 100 drops to 400, and a recalculated row of
						// 120 brings it to 520.
						metaObject.getBadinbill().caculateTTLAmt(0, new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getAmount_ntax().doubleValue()));
						
						// Bad-in rows are priced at 0, and calculateAll uses the outgoing material
						// bill's tax flag.
						onemetaObject.setO_price(new Double(0.00));
						onemetaObject.calculateAll(metaObject.getOut_materialbill().getTax_flag());

						metaObject.getBadinbill().caculateTTLAmt(0, onemetaObject.getAmount(), onemetaObject.getAmount_ntax());
						
						onemetaObject.setItemattribute(newproduct.getItemattribute());
						onemetaObject.setUnittype(new Integer(0));
						onemetaObject.setProduct(newproduct);
						// A row without a warehouse takes a copy of the current user's warehouse.
						if (onemetaObject.getWh() == null || onemetaObject.getWh().isEmpty()) {

							onemetaObject.setWh((MS_Warehouse) form.getCurruser().getWhinfo().colon());
						}
                                                // 仓库一致检查
						if (form.getCurruser().getMust_in_wh_code() != null  && StringUtils.isNotEmpty(form.getCurruser().getMust_in_wh_code())) {
							// A must-in warehouse replaces the row's warehouse, and the row is
							// marked old_cl 1. Non-admins also get is_must_in_wh set.
							MS_Warehouse wh = new MS_Warehouse();
							wh.setCode(form.getCurruser().getMust_in_wh_code());
							wh = (MS_Warehouse)cmd.loadWarehouse(wh);
							if (wh != null && !wh.isEmpty()) {
								// 管理员则不强制指定仓库
								if (!form.getCurruser().isAdmin())
									onemetaObject.setIs_must_in_wh(true);
								onemetaObject.setWh(wh);
								onemetaObject.setOld_cl(new Integer(1));
							}
						}

						form.setUpdatekind(1);
						return errormessage;
					}
				} else if (form.getCurrentfield().equals("qty")) {
					if (onemetaObject.isEmpty()){
						errormessage = "请先输入商品，再输数量！";
						return errormessage;
					}	
					// The quantity is set before the subtraction, but the amounts stay old until
					// calculateAll runs.
					onemetaObject.setQty(new Double(
							form.getDCurrentfieldvalue()));
					metaObject.getBadinbill().caculateTTLAmt(0, new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getAmount_ntax().doubleValue()));
						
					onemetaObject.calculateAll(metaObject.getOut_materialbill().getTax_flag());

					metaObject.getBadinbill().caculateTTLAmt(0, onemetaObject.getAmount(), onemetaObject.getAmount_ntax());
					return errormessage;
				} else if (form.getCurrentfield().equals("price")) {
					if (onemetaObject.isEmpty()){
						errormessage = "请先输入商品，再输单价！";
						return errormessage;
					}	
					// Both price and o_price take the typed value.
					onemetaObject.setPrice(new Double(form.getDCurrentfieldvalue()));
					metaObject.getBadinbill().caculateTTLAmt(0, new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getAmount_ntax().doubleValue()));
					onemetaObject.setO_price(new Double(form.getDCurrentfieldvalue()));
					onemetaObject.calculateAll(metaObject.getOut_materialbill().getTax_flag());
					metaObject.getBadinbill().caculateTTLAmt(0, onemetaObject.getAmount(), onemetaObject.getAmount_ntax());
					return errormessage;
				} else if (form.getCurrentfield().equals("old_cl")) {
					try {
						// old_cl takes 0 to 4 only. On this tab no return row is added.
						int n = Integer.parseInt(form.getCurrentfieldvalue());
						if (n > 4 || n < 0) {
							errormessage = " 请正确输入旧件处理 -- 0-报废,1-回收,2-索赔,3-领走,4-无 ";
							return errormessage;
						}

						onemetaObject.setOld_cl(new Integer(n));
						form.addUpdateList(form.getCurrentfocusfield(),
								onemetaObject.getStrold_cl());
						return errormessage;
					} catch (NumberFormatException e) {
						errormessage = " 请正确输入旧件处理 -- 0-报废,1-回收,2-索赔,3-领走,4-无 ";
						return errormessage;
					}
				} else if (form.getCurrentfield().equals("printitem")) {
					onemetaObject.setPrintitem(new Boolean(form
							.getCurrentfieldvalue()));
					return errormessage;
				} else if (form.getCurrentfield().equals("functionary")) {
					MS_Staff_Base staff = new MS_Staff_Base();
					staff.setCode(form.getCurrentfieldvalue());
					staff = (MS_Staff_Base) cmd.loadByCode(staff);
					
					if (staff == null) {
						if (!this.setConfirmNeedCreate("领用人员档案不存在，是否增加新员工", "msstaffAction.do?", "999_002", "新增员工", "userlist", form, 660, 600)) {
							errormessage = "领用人员档案不存在，请双击或按F2查询或新增";	
						}
						onemetaObject.setFunctionary(form.getCurrentfieldvalue());
					} else {
						onemetaObject.setFunctionary(staff.getStaff_name());
						onemetaObject.setFunctionary_id(new Integer(staff
								.getId().intValue()));
					}
					form.addUpdateList(form.getCurrentfocusfield(),
							onemetaObject.getFunctionary());

					return errormessage;
				} else if (form.getCurrentfield().equals("inout_date")) {
					// 已经确认的出入库日期不允许修改
					if (onemetaObject.getStatus().intValue() == 1) {
						errormessage = "已经确认，不可修改出入库日期！";
						form.addUpdateList(form.getCurrentfocusfield(),
								onemetaObject.getInout_date());
						return errormessage;
					}
					onemetaObject.setInout_date(form.getCurrentfieldvalue());
					return errormessage;
				}
				else {
					return this.updateINVCommon(form);
				}
			} else {
				// Fields outside the list above, for users with canEditHx set.
				errormessage = "材料强制入库,禁止修改回收项目";
				return errormessage;
			}
		} catch (GeneralFailureException e) {
			logger.error(e);
			errormessage = e.getMessage();
			return errormessage;
		} catch (Exception e) {
			logger.error(e);
			errormessage = e.getMessage();
			return errormessage;
		}
	}

	
	/**
	 * Edits a cost row (tab 3). Cost, amount, tax rate and account type changes subtract the row's
	 * old contribution and add the new one.
	 */
	public String updateDetail_3(MetaActionForm form){
		MS_SVBill metaObject = null;
		List plist = null;
    	MS_SVCostDetail onemetaObject = null;
    	MS_DataSet dataset = null;
    	String errormessage = null;
    	MS_CustomerBase supplier = null;
    	MetaRtn metartn = null;
    	
    	try {
    		metaObject = (MS_SVBill)form.getMetaObject();
    		plist = metaObject.getDetailList(form.getDetail_current());
    		onemetaObject = (MS_SVCostDetail)plist.get(form.getCurrentRealrow());
    		if (form.getCurrentfield().equals("sv_cost")) {
    			//[选择]其他费用
	 			dataset = new MS_DataSet(onemetaObject.getCost().getType());	

    			// The cost picker uses the type of the row's current cost data set. The chosen
    			// cost's f_value1 becomes the amount, and the tax rate follows the bill.
    			metartn = this.loadMetaByCode(form,true,dataset,"其他费用","msdatasetAction.do?TYPE_ID="+ dataset.getType().intValue(),"001_043_004","orther_costlist",350,230);
 				dataset = (MS_DataSet)metartn.getMetaObject();
  			 	errormessage = metartn.getErrmessage();
 			    // With no cost chosen, updatekind 2 leaves the field as it was.
 			    if (dataset == null){
 			    	form.setUpdatekind(2);
 			    }else{
    	   			//先减去原费用，再加上新费用
    	   			metaObject.caculateTTLAmt(form.getDetail_current(),new Double(-onemetaObject.getAmt().doubleValue()),new Double(-onemetaObject.getTax_amt().doubleValue()),onemetaObject.getAcct_type());
    	   			onemetaObject.setAmt(dataset.getF_value1());
    	   			onemetaObject.setTax_rate(metaObject.getTax_rate());
    	   			
    	   			metaObject.caculateTTLAmt(form.getDetail_current(),onemetaObject.getAmt(),onemetaObject.getTax_amt(),onemetaObject.getAcct_type());
    	   			form.setUpdatekind(1);
 	                onemetaObject.setCost(dataset);
 			    }
	 		}else if (form.getCurrentfield().equals("amount")) {
                // A manual amount needs a cost item first.
                if (onemetaObject.isEmpty()) {
                    errormessage = "请先输入费用项目，再输金额！";
                } else {
                    //先减去原费用，再加上新费用
                    metaObject.caculateTTLAmt(form.getDetail_current(),
                                              new Double( -onemetaObject.getAmt().doubleValue()),
                                              new Double( -onemetaObject.getTax_amt().doubleValue()),
                                              onemetaObject.getAcct_type());
                    onemetaObject.setAmt(new Double(form.getDCurrentfieldvalue()));
                    metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmt(),
                                              onemetaObject.getTax_amt(),
                                              onemetaObject.getAcct_type());
                    form.addUpdateList("metaObject.svcostdetaillist[" + form.getCurrentRealrow() +
                                       "].tax_amt",
                                       onemetaObject.getTax_amt().doubleValue() + "");

                    ( (MS_SVBillActionForm)form).addUpdateField(3);
               }
	 		}else if (form.getCurrentfield().equals("acct_type")) {
                if (onemetaObject.isEmpty()) {
                    errormessage = "请先输入费用项目，再修改账款类型！";
                } else {
	 			//[选择]账类
		        dataset = new MS_DataSet(new Integer(77));
		        metartn = this.loadMetaByCode(form,true,dataset,"账类","msdatasetAction.do?TYPE_ID="+ dataset.getType().intValue(),"001_043_007","sv_accttypelist",350,230);
		        dataset = (MS_DataSet)metartn.getMetaObject();
		        errormessage = metartn.getErrmessage();
		        // The same class checks as on the other tabs. A claim class (2) also sets the
		        // default claim supplier.
		        if (dataset != null && !dataset.isEmpty()){
		        	//处理权限问题
		        	if(dataset.getF_value1().intValue()==1 && form.getCurruser().isHaveUserType("1")){
		        		errormessage = "你无权设置保险帐类!";
		        	}else if(dataset.getF_value1().intValue()==2 && form.getCurruser().isHaveUserType("2")){
		        		errormessage = "你无权设置索赔帐类!";
		        	}else if((dataset.getF_value1().intValue()==4 || dataset.getF_value1().intValue()==5) && form.getCurruser().isHaveUserType("3")){
		        		errormessage = "你无权设置免费帐类!";
		        	}else{
		   	   			//先减去原费用，再加上新费用
		   	   			metaObject.caculateTTLAmt(form.getDetail_current(),new Double(-onemetaObject.getAmt().doubleValue()),new Double(-onemetaObject.getTax_amt().doubleValue()),onemetaObject.getAcct_type());
		               onemetaObject.setAcct_type_id(dataset);
		               onemetaObject.setAcct_type(new Integer(dataset.getF_value1().intValue()));
		               //改变账类型后，税额要重新计算
		               metaObject.caculateTTLAmt(form.getDetail_current(),onemetaObject.getAmt(),onemetaObject.getTax_amt(),onemetaObject.getAcct_type());
		               form.addUpdateList("metaObject.svcostdetaillist[" + form.getCurrentRealrow() +
                                          "].tax_amt",
                                          onemetaObject.getTax_amt().doubleValue() + "");
		               
	                   ( (MS_SVBillActionForm)form).addUpdateField(3);
                       		
		               if(onemetaObject.getAcct_type().intValue()==2){
		           			setSP_Supplier(metaObject, form);
                       }
 	                }
		        } 				
                }
		        form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getAcct_type_id().getDescription());
	 		}else if (form.getCurrentfield().equals("tax_rate")) {
	   			//先减去原费用，再加上新费用
	   			metaObject.caculateTTLAmt(form.getDetail_current(),new Double(-onemetaObject.getAmt().doubleValue()),new Double(-onemetaObject.getTax_amt().doubleValue()),onemetaObject.getAcct_type());
	   			onemetaObject.setTax_rate(new Double(form.getDCurrentfieldvalue()));
                metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmt(),
                                          onemetaObject.getTax_amt(),
                                          onemetaObject.getAcct_type());
                form.addUpdateList("metaObject.svcostdetaillist[" + form.getCurrentRealrow() +
                                   "].tax_amt",
                                   onemetaObject.getTax_amt().doubleValue() + "");
                form.addUpdateList("metaObject.tax_amt",
                                   metaObject.getTax_amt().doubleValue() + "");

	 		}else if (form.getCurrentfield().equals("tw_factory")) {
	 			// The supplier lookup starts from a customer of the current supplier's type, with
	 			// a popup listing suppliers (CUST_TYPE=2).
	 			supplier = new MS_CustomerBase(onemetaObject.getTw_factory().getType());

		        metartn = loadMetaByCode(form,false,supplier,"托外单位","supplierAction.do?CUST_TYPE=2","001_033","supplierlist",800,600);
		        supplier = (MS_CustomerBase)metartn.getMetaObject();
		        errormessage = metartn.getErrmessage();
		        if(supplier!=null){
		        	onemetaObject.setTw_factory(supplier); 
		        }		        
    	        form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getTw_factory().getCust_name());
	 		}else if (form.getCurrentfield().equals("tw_amt")) {
  				// The outsourcing amount also resets its strike amount to the same value, which is
  				// sent back.
  				onemetaObject.setTw_amt(new Double(form.getDCurrentfieldvalue()));
  				onemetaObject.setTw_amt_strike(new Double(form.getDCurrentfieldvalue()));
				form.addUpdateList("metaObject.svcostdetaillist[" + form.getCurrentRealrow() +
                                   "].tw_amt_strike",
                                   onemetaObject.getTw_amt_strike().doubleValue() + "");
	 		}else if (form.getCurrentfield().equals("tw_amt_strike")) {
  				onemetaObject.setTw_amt_strike(new Double(form.getDCurrentfieldvalue()));
	 		}else if(form.getCurrentfield().equals("remark")){
  				onemetaObject.setRemark(form.getCurrentfieldvalue()); 
	 		}
		} catch (GeneralFailureException ex) {
			logger.error(ex);
			errormessage = ex.getMessage();
		} catch (Exception ex) {
			logger.error(ex);
			errormessage = StringUtils.defaultString(ex.getMessage(), ex.toString());
		}		
	    return errormessage;
	}

		
	/**
	 * Master fields that do not count as edits for the lock check: billcode on a clean form, the
	 * confirm-all switches, of_time, inputinvoice, DEFAULT_HF_STAFF and hidden_bill.
	 */
	public boolean updateMasterNeedSave(MetaActionForm form){
		boolean isNeed = true;
		
		if(form.getCurrentfield().equals("billcode") && form.getCurrbillstatus().equals("0")){
			isNeed = false;
		}else if(form.getCurrentfield().equals("confirmAllItem") || form.getCurrentfield().equals("out_materialbillConfirmAllMater")|| form.getCurrentfield().equals("badinbillConfirmAllMater") ||
				form.getCurrentfield().equals("of_time") || form.getCurrentfield().equals("inputinvoice") || 
				form.getCurrentfield().equals("DEFAULT_HF_STAFF") || form.getCurrentfield().equals("hidden_bill")){
			isNeed = false;
		}
		
		return isNeed;
	}

    @Override
    public void updateMaster(ActionMapping actionMapping, MetaActionForm form,
                             HttpServletRequest request,
                             HttpServletResponse response) {
        // Customer fields (cust.*) need edit right in module 001_032, or admin.
        if (form.getCurrentfield().startsWith("cust.") && !canEditCustomer(form)) {
            form.setErrmessage("你无权修改客户资料!");
            return;
        }
        // The base class applies the field first, and the code below reacts to the new value.
        super.updateMaster(actionMapping, form, request, response);

        if (updateMasterNeedSave(form)) {
            canNotEdit(form);
        }
        String field = form.getCurrentfield();
        // Bill-wide discount, tax rate and tax flag fields reprice every row of one tab.
        // material_* and out_* fields go to tab 1, for example out_materialbill.tax_flag; item_*
        // and plain tax_flag go to tab 0.
        if (field.equals("item_agio") || field.equals("item_tax_rate") || field.equals("material_agio") || field.equals("material_tax_rate") || field.endsWith("tax_flag")) {
            form.setDetail_current(field.startsWith("material") || field.startsWith("out_") ? 1 : 0); // 行金额计入栏位所属明细的合计
            // Plain tax_flag is the service items' tax flag. Any other field ending in tax_flag is
            // the material bill's, handled by changeTaxFlag.
            if (field.equals("item_agio")) doItemAgio((MS_SVBillActionForm) form);
            else if (field.equals("item_tax_rate")) doItemTax((MS_SVBillActionForm) form);
            else if (field.equals("material_agio")) doMaterialAgio((MS_SVBillActionForm) form);
            else if (field.equals("material_tax_rate")) doMaterialTax((MS_SVBillActionForm) form);
            else if (field.equals("tax_flag")) changeSVItemTaxFlag(form);
            else changeTaxFlag(form);
            ((MS_SVBillActionForm) form).addUpdateAllRows(form.getDetail_current()); // 各行, 出库单合计和单据合计
            // The rows and the bill totals are sent back to the page.
            addUpdateTtl(form);
        } else if (field.equals("associatorl")) {
            // Choosing a card looks for card items to show.
            findServiceItem(form);
        } else if (field.equals("in_milimetre") || field.equals("sv_type_id")) {
            // Mileage or service type changes recompute the next service date.
            cacluateNextBY((MS_SVBill) form.getMetaObject(), form);
        }
        // A new bill code clears the follow-up list and reloads the full customer. Without a
        // customer, the form's customer object is reset.
        if (form.getCurrentfield().equals("billcode")) {

            MS_SVBillActionForm svForm = (MS_SVBillActionForm) form;
            svForm.setHfitemList(null);
            if (getCustAndCxp(svForm) != null) {
                svForm.setCustAndCxp(getCustAndCxp(svForm));
            } else {
                svForm.getCustAndCxp().initMaster();

            }
        }
    }

    /**
     * Loads the full customer record for the bill customer. Returns null when the customer has no
     * positive id.
     */
    public MS_Customer getCustAndCxp(MS_SVBillActionForm form) {
        MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
        MS_Customer newCust = null;
        MS_CustomerBase base = ( (MS_SVBill) form.getMetaObject()).getCust();
        if (base.getId() != null && base.getId().longValue() > 0) {
            newCust = new MS_Customer();
            newCust.setId(new Long(base.getId().longValue()));
            newCust = (MS_Customer) cmd.load(newCust);
        }
        return newCust;
    }

    /**
     * 创建差异单
     */
    @SuppressWarnings("unchecked")
    public void differSvBill(MS_SVBillActionForm actionForm) {
        try {
            MS_SVBill bill = (MS_SVBill)actionForm.getMetaObject();
            MS_SVBillCommand command = (MS_SVBillCommand) this.getCommand(actionForm);
            MS_SVBill differ_bill = null;
            boolean needUpdate = false;
            
            if (actionForm.differ_bx) {
                // getOneDifferSvBill moves the matching rows and sets bill.differ_bx when it moved
                // any.
                differ_bill = getOneDifferSvBill(actionForm, 1);
            }

            if (differ_bill!=null && bill.differ_bx) {
                // The new bill gets a code from getDifferBillCode for kind 1 and is inserted.
                differ_bill.setCode(command.getDifferBillCode(bill, 1));
                command.setMetaobject(differ_bill);
                differ_bill.do_event = "update_detail";
                command.insertObject();
                
                // A new material bill without ORG_BILL_ID gets it through SQL that joins on the
                // service bill's type and number. The in-memory object then gets the new bill's
                // id.
                if (differ_bill.getOut_materialbill() != null && !differ_bill.getOut_materialbill().isEmpty() && differ_bill.getOut_materialbill().getOrg_bill_id()==null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("update t set ");
                    sb.append("t.ORG_BILL_ID = a.SV_ID ");
                    sb.append("from MS_INVBillMaster t,MS_SVMaster a ");
                    sb.append("where t.BILL_ID = ");
                    sb.append(differ_bill.getOut_materialbill().getId());
                    sb.append(" and t.BILL_TYPE = 'INV016' ");
                    sb.append("and t.ORG_BILL_TYPE = a.BILL_TYPE ");
                    sb.append("and t.ORG_BILL_NO = a.SV_NO");
                    command.getDAO().executeSQL(sb.toString());
                    differ_bill.getOut_materialbill().setOrg_bill_id(differ_bill.getId());
                }
            }
            
            // This must run before the second getOneDifferSvBill call. That call resets
            // bill.differ_bx to false, so the flag set by the first pass is lost once the second pass runs.
            if (bill.differ_bx) {
                needUpdate = true;
            }     
            
            differ_bill = null;
            if (actionForm.differ_sb) {
                differ_bill = getOneDifferSvBill(actionForm, 2);
            }

            if (differ_bill!=null && bill.differ_sb) {
                differ_bill.setCode(command.getDifferBillCode(bill, 2));
                command.setMetaobject(differ_bill);
                differ_bill.do_event = "update_detail";
                command.insertObject();
                if (differ_bill.getOut_materialbill() != null && !differ_bill.getOut_materialbill().isEmpty() && differ_bill.getOut_materialbill().getOrg_bill_id()==null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("update t set ");
                    sb.append("t.ORG_BILL_ID = a.SV_ID ");
                    sb.append("from MS_INVBillMaster t,MS_SVMaster a ");
                    sb.append("where t.BILL_ID = ");
                    sb.append(differ_bill.getOut_materialbill().getId());
                    sb.append(" and t.BILL_TYPE = 'INV016' ");
                    sb.append("and t.ORG_BILL_TYPE = a.BILL_TYPE ");
                    sb.append("and t.ORG_BILL_NO = a.SV_NO");
                    command.getDAO().executeSQL(sb.toString());
                    differ_bill.getOut_materialbill().setOrg_bill_id(differ_bill.getId());
                }
            }
            
            if (bill.differ_sb) {
                needUpdate = true;
            }
            
            // When either split moved rows, the original bill is marked differ_kind 3 unless it
            // already has a nonzero kind, and is updated.
            if (needUpdate) {
                if (bill.getDiffer_kind()==null || bill.getDiffer_kind().intValue()==0) {
                    bill.setDiffer_kind(new Integer(3));
                }
                command.setMetaobject(bill);
                bill.do_event = "update_detail";
                command.updateObject();
            }
            
        } catch (Exception e) {
            // Any failure leaves its message on the form, and doConfirm stops when it sees it.
            actionForm.setErrmessage(StringUtils.defaultString(e.getMessage(), e.toString()));
             
        }
    }
    
    /**
     * 生成差异单：把指定账类的明细从原单移到复制出的新单中
     */
    @SuppressWarnings("unchecked")
    public MS_SVBill getOneDifferSvBill(MS_SVBillActionForm actionForm, int differ_type) {
        MS_SVBill differ_bill = null;
        try {
            MS_SVBill bill = (MS_SVBill)actionForm.getMetaObject();
            // Both flags are cleared first. The loop then sets the one for differ_type when it
            // moves a row.
            bill.differ_bx = false;
            bill.differ_sb = false;
            // The new bill is a clone with no id, no discount amount, a blank balance date,
            // differ_kind equal to differ_type, and empty item and cost lists.
            differ_bill = (MS_SVBill)bill.colon();
            
            differ_bill.id = null;
            differ_bill.setAgio_amt(new Double(0.00));
            differ_bill.setBalance_date("");
            differ_bill.setDiffer_kind(new Integer(differ_type));
            differ_bill.setSvitemdetaillist(new ArrayList());
            differ_bill.setSvcostdetaillist(new ArrayList());
            
            // The material and bad-in bills are cloned the same way, with no id and no rows.
            if (differ_bill.getOut_materialbill() != null) {
                differ_bill.setOut_materialbill((MS_INVSCBill)differ_bill.getOut_materialbill().colon());
                differ_bill.getOut_materialbill().id = null;
                differ_bill.getOut_materialbill().setBilldetaillist(new ArrayList());
            }
            
            if (differ_bill.getBadinbill() != null) {
                differ_bill.setBadinbill((MS_INVBill)differ_bill.getBadinbill().colon());
                differ_bill.getBadinbill().id = null;
                differ_bill.getBadinbill().setBilldetaillist(new ArrayList());
            }
            
            MS_SVItemDetail detail_0 = null;
            MS_INVBillDetail detail_1 = null;
            MS_SVCostDetail detail_2 = null;
            int a = 0, b = 0;
            // Lists 0 to 3 are scanned, and rows whose account type equals differ_type move to the
            // same list of the new bill. Item and stock rows must be printable; cost rows must be
            // new items.
            for (a=0; a<4; a++) {
                if (bill.getDetailList(a)!=null && bill.getDetailList(a).size()>0) {
                    
                    b=0;
                    // b advances only when a row stays, since remove shifts the next row into
                    // place. With rows A(1), B(0), C(1) and type 1, A and C move and B stays.
                    while (b<bill.getDetailList(a).size()) {
                        if (a == 0) {//项目明细
                            detail_0 = (MS_SVItemDetail)bill.getDetailList(a).get(b);
                            if (detail_0!=null && !detail_0.isEmpty() && detail_0.getAcct_type()!=null && detail_0.getAcct_type().intValue()==differ_type && detail_0.isPrintitem()) {
                                bill.getDetailList(a).remove(b);
                                differ_bill.getDetailList(a).add(detail_0);
                                if (differ_type==1) {
                                    bill.differ_bx = true;
                                } else if (differ_type==2) {
                                    bill.differ_sb = true;
                                }
                            } else {
                                b++;
                            }
                        }else if (a == 1 || a==2) {//库存单明细
                            detail_1 = (MS_INVBillDetail)bill.getDetailList(a).get(b);
                            if (detail_1!=null && !detail_1.isEmpty() && detail_1.getAcct_type()!=null && detail_1.getAcct_type().intValue()==differ_type && detail_1.isPrintitem()) {
                                bill.getDetailList(a).remove(b);
                                differ_bill.getDetailList(a).add(detail_1);
                                if (differ_type==1) {
                                    bill.differ_bx = true;
                                } else if (differ_type==2) {
                                    bill.differ_sb = true;
                                }
                            } else {
                                b++;
                            }
                        }else if (a == 3) {//费用明细
                        	detail_2 = (MS_SVCostDetail)bill.getDetailList(a).get(b);
                            if (detail_2!=null && !detail_2.isEmpty() && detail_2.getAcct_type()!=null && detail_2.getAcct_type().intValue()==differ_type && detail_2.isNewitem() ) {
                                bill.getDetailList(a).remove(b);
                                differ_bill.getDetailList(a).add(detail_2);
                                if (differ_type==1) {
                                    bill.differ_bx = true;
                                } else if (differ_type==2) {
                                    bill.differ_sb = true;
                                }
                            } else {
                                b++;
                            }
                        }
                    }
                }
            }
            differ_bill.colondetail(); // 移入的行作为新行存进新单, 原单存档时删掉旧行
        } catch (Exception e) {
            // Any failure returns null, and the caller then skips that split.
            differ_bill = null;
        }
        return differ_bill;

    }
    /**
     * 耗材单改含税标志后重新计算金额
     */
    public void changeTaxFlag(MetaActionForm actionForm) {
        MS_SVBill bill = (MS_SVBill)actionForm.getMetaObject();
        try {
            List temp = bill.getOut_materialbill().getBilldetaillist();
            MS_INVBillDetail onemetaObject = null;
            for (int i=0; i<temp.size(); i++) {
                onemetaObject = (MS_INVBillDetail)temp.get(i);
                if (!onemetaObject.isEmpty()) {
                    bill.getOut_materialbill().caculateTTLAmt(0, new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getAmount_ntax().doubleValue()));
                    // The main bill totals use detail_current, which updateMaster set to 1 for
                    // material fields.
                    bill.caculateTTLAmt(actionForm.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());

                    onemetaObject.calculateAll(bill.getOut_materialbill().getTax_flag());
                    //上面代码中是把金额都调正了
                    bill.getOut_materialbill().caculateTTLAmt(0, onemetaObject.getAmount(), onemetaObject.getAmount_ntax());
                    bill.caculateTTLAmt(actionForm.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(), onemetaObject.getAcct_type());

                }
            }
        } catch (GeneralFailureException gfe) {
            actionForm.setErrmessage(gfe.getMessage());
        } catch (Exception e) {
            
        }
    }
    
    /**
     * Same for the service rows under the bill's tax flag; only the main bill's totals change.
     */
    public void changeSVItemTaxFlag(MetaActionForm actionForm) {
        MS_SVBill bill = (MS_SVBill)actionForm.getMetaObject();
        try {
            List temp = bill.getDetailList(0);

            MS_SVItemDetail onemetaitem = null;
            for (int i=0; i<temp.size(); i++) {
                onemetaitem = (MS_SVItemDetail)temp.get(i);
                if (!onemetaitem.isEmpty()) {
                    bill.caculateTTLAmt(actionForm.getDetail_current(), new Double(-onemetaitem.getAmount().doubleValue()), new Double(-onemetaitem.getTax_amt().doubleValue()), onemetaitem.getAcct_type());

                    onemetaitem.calculateAll(bill.getTax_flag());
                    //上面代码中是把金额都调正了
                    bill.caculateTTLAmt(actionForm.getDetail_current(), onemetaitem.getAmount(), onemetaitem.getTax_amt(), onemetaitem.getAcct_type());

                }
            }
        } catch (GeneralFailureException gfe) {
            actionForm.setErrmessage(gfe.getMessage());
        } catch (Exception e) {
            
        }
    }
    
    
    /**
     * Applies the bill-wide service discount to each row and reprices it.
     */
    public void doItemAgio(MS_SVBillActionForm actionForm) {
        MS_SVBill metaObject = ((MS_SVBill)actionForm.getMetaObject());
        List temp = metaObject.getDetailList(0);
        if ((temp == null) || (temp.size()==0)) {
            return;
        }
        actionForm.setItem_agio(new Double(actionForm.getDCurrentfieldvalue()));
        MS_SVItemDetail onemetaObject = null;
        for (int i=0; i<temp.size(); i++) {
            onemetaObject = (MS_SVItemDetail)temp.get(i);
            //账类1的明细只在保险支付时打折，账类2的明细不打折
            if (!onemetaObject.isEmpty() && (metaObject.getBx_pay() || (onemetaObject.getAcct_type()==null || onemetaObject.getAcct_type().intValue()!=1)) && (onemetaObject.getAcct_type()==null || onemetaObject.getAcct_type().intValue()!=2)) {
                onemetaObject.setAgio(actionForm.getItem_agio());
                if (onemetaObject.getItem_type().getF_value3()!=null && onemetaObject.getItem_type().getF_value3().intValue()==1) { //该类项目不打折
                    onemetaObject.setAgio(new Double(0d));
                }

                metaObject.caculateTTLAmt(actionForm.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());

                if (onemetaObject.sv001()) {
                    onemetaObject.calculateAmount(metaObject.getTax_flag());
                } else {
                    //使用总金额反算出单价
                    onemetaObject.calculateAmountByOAmt(metaObject.getTax_flag());
                }
                //上面代码中是把金额都调正了
                metaObject.caculateTTLAmt(actionForm.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(), onemetaObject.getAcct_type());

            }
        }
    }
    
    
    /**
     * Sets the bill-wide service tax rate on each non-empty row, between taking its contribution
     * out and adding it back.
     */
    public void doItemTax(MS_SVBillActionForm actionForm) {
        MS_SVBill metaObject = ((MS_SVBill)actionForm.getMetaObject());
        List temp = metaObject.getDetailList(0);
        if ((temp == null) || (temp.size()==0)) {
            return;
        }
        actionForm.setItem_tax_rate(new Double(actionForm.getDCurrentfieldvalue()));
        MS_SVItemDetail onemetaObject = null;
        for (int i=0; i<temp.size(); i++) {
            onemetaObject = (MS_SVItemDetail)temp.get(i);
            if (!onemetaObject.isEmpty()) {
            
                metaObject.caculateTTLAmt(actionForm.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());

                onemetaObject.setTax_rate(actionForm.getItem_tax_rate());
                //上面代码中是把金额都调正了
                metaObject.caculateTTLAmt(actionForm.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(), onemetaObject.getAcct_type());

            }
        }
    }
    
       
    /**
     * Same for the outgoing material rows, and the material bill is marked for saving.
     */
    public void doMaterialTax(MS_SVBillActionForm actionForm) {
        MS_SVBill metaObject = ((MS_SVBill)actionForm.getMetaObject());
        List temp = metaObject.getDetailList(1);
        if ((temp == null) || (temp.size()==0)) {
            return;
        }
        metaObject.getOut_materialbill().setNeedsave(true);
        actionForm.setMaterial_tax_rate(new Double(actionForm.getDCurrentfieldvalue()));
        MS_INVBillDetail onemetaObject = null;
        for (int i=0; i<temp.size(); i++) {
            onemetaObject = (MS_INVBillDetail)temp.get(i);
            if (!onemetaObject.isEmpty()) {
            
                metaObject.caculateTTLAmt(actionForm.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());

                onemetaObject.setTax_rate(actionForm.getMaterial_tax_rate());
                //上面代码中是把金额都调正了
                metaObject.caculateTTLAmt(actionForm.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(), onemetaObject.getAcct_type());
            }
        }
    }
    
    
    
    /**
     * Bill-wide material discount with the same row rules as doItemAgio. Rows are fully
     * recalculated under the material bill's tax flag.
     */
    public void doMaterialAgio(MS_SVBillActionForm actionForm) {
        MS_SVBill metaObject = ((MS_SVBill)actionForm.getMetaObject());
        List temp = metaObject.getDetailList(1);
        if ((temp == null) || (temp.size()==0)) {
            return;
        }
        metaObject.getOut_materialbill().setNeedsave(true);
        actionForm.setMaterial_agio(new Double(actionForm.getDCurrentfieldvalue()));
        MS_INVBillDetail onemetaObject = null;
        for (int i=0; i<temp.size(); i++) {
            onemetaObject = (MS_INVBillDetail)temp.get(i);
            if (!onemetaObject.isEmpty() && (metaObject.getBx_pay() || (onemetaObject.getAcct_type()==null || onemetaObject.getAcct_type().intValue()!=1)) && (onemetaObject.getAcct_type()==null || onemetaObject.getAcct_type().intValue()!=2)) {
                onemetaObject.setAgio(actionForm.getMaterial_agio());
                
                //销售金额也重新反算出来
                metaObject.caculateTTLAmt(actionForm.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
                onemetaObject.calculateAll(metaObject.getOut_materialbill().getTax_flag());
                //上面代码中是把金额都调正了
                metaObject.caculateTTLAmt(actionForm.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(), onemetaObject.getAcct_type());

            }
        }
    }
    
    
    public void deleteDetail(MetaActionForm actionForm) {
        int ni = actionForm.getDetail_current();
        try {
            List temp = actionForm.getMetaObject().getDetailList(ni);
            // A row index past the end of the list deletes nothing.
            if (temp.size() <= actionForm.getCurrentRealrow()) {
                return;
            }
            MS_SVBill metaObject = ((MS_SVBill)actionForm.getMetaObject());
            if (ni == 1) {
                MS_INVBillDetail detail = null;
                MS_INVBillDetail onemetaObject = (MS_INVBillDetail)temp.get(actionForm.getCurrentRealrow());
                // An issued material row (status 1) that is not urgent (settlement type 3) and has
                // a nonzero quantity cannot be deleted.
                if (((onemetaObject.getStatus()!=null) && (onemetaObject.getStatus().intValue()==1))&&(onemetaObject.getJs_type()!=null)&&(onemetaObject.getJs_type().intValue()!=3)&&(onemetaObject.getQty()!=null)&&(onemetaObject.getQty().doubleValue()!=0)) {
                    throw new GeneralFailureException("已经确认,不可删除！");
                } else if (StringUtils.isNotEmpty(actionForm.getCurruser().getMust_in_wh_code()) &&
                            metaObject.getBadinbill().getBilldetaillist()!=null &&
                            actionForm.getCurrentRealrow()<metaObject.getBadinbill().getBilldetaillist().size() &&
                            (onemetaObject!=null) &&
                            (!onemetaObject.isEmpty()) &&
                            (detail=(MS_INVBillDetail)metaObject.getBadinbill().getBilldetaillist().get(actionForm.getCurrentRealrow())) !=null &&
                            (!detail.isEmpty()) &&
                            onemetaObject.getProduct().getId().longValue()==detail.getProduct().getId().longValue()) {
                    // With a must-in warehouse, the bad-in row at the same index with the same
                    // product is deleted too, unless it is confirmed. Its amount leaves the bad-in
                    // totals, and the page moves to tab 3.
                    if ((detail.getStatus()!=null) && (detail.getStatus().intValue()==1)) {
                        throw new GeneralFailureException("回收件已经确认，不可删除！");
                    }
                    metaObject.getBadinbill().caculateTTLAmt(0, new Double(-detail.getAmount().doubleValue()), new Double(-detail.getAmount_ntax().doubleValue()));
                    metaObject.getBadinbill().getBilldetaillist().remove(actionForm.getCurrentRealrow());
                    metaObject.updatePageInfo(2, actionForm.getCurrentRealrow());
                    actionForm.setRefreshCode("document.forms[0].elements['detail_page'].value='3';"+
                                          "goDetailTableLast();");
                }
                // The material row's amount and quantity leave the material bill, and its amount
                // and tax leave the main bill.
                if (!onemetaObject.isEmpty()) {
                    metaObject.getOut_materialbill().caculateTTLAmt(0, new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getAmount_ntax().doubleValue()));
                    metaObject.getOut_materialbill().caculateTTLQty(0, new Double(-onemetaObject.getQty().doubleValue()));

                    metaObject.caculateTTLAmt(actionForm.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
                }
                temp.remove(onemetaObject);
                metaObject.getOut_materialbill().setNeedsave(true);

            } else if (ni == 2) {

                // Users with canEditHx set may not delete bad-in rows.
                if (actionForm.getCurruser().getCanEditHx()!=null && actionForm.getCurruser().getCanEditHx()) {
                	throw new GeneralFailureException("禁止修改回收项目");
                }
            	
                MS_INVBillDetail onemetaObject = (MS_INVBillDetail)temp.get(actionForm.getCurrentRealrow());
                if ((onemetaObject.getStatus()!=null) && (onemetaObject.getStatus().intValue()==1)) {
                    throw new GeneralFailureException("已经确认，不可删除！");
                }
                if (!onemetaObject.isEmpty()) {
                    metaObject.getBadinbill().caculateTTLAmt(0, new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getAmount_ntax().doubleValue()));
                }
                temp.remove(actionForm.getCurrentRealrow());
            } else if (ni == 0) {
            	// A service row cannot be deleted once confirmed, when the bill is past status 3,
            	// or while dispatch rows refer to its sv_item_seq.
            	MS_SVItemDetail detail0 = (MS_SVItemDetail) temp.get(actionForm.getCurrentRealrow());
                int status = metaObject.getBill_status();
                if (detail0 != null  && !detail0.isEmpty() && StringUtils.isNotEmpty(detail0.getConfirm_date())) {
                	throw new GeneralFailureException("已经确认，不可删除！");
                }
                if (status > 3 && detail0 != null) {
                    throw new GeneralFailureException("已结算,不可删除！");
                }
                Long sv_item_seq = detail0.getSv_item_seq();
           	 	if (sv_item_seq != null) {
           	 		MS_SVBillCommand command = (MS_SVBillCommand) getCommand(actionForm);
	           	 	if (command.haveDWDetail(sv_item_seq)) {
	           	 		throw new GeneralFailureException("请删除派工明细，再删除项目！");
	                } 
           	 	}

                if (!detail0.isEmpty()) {
                    metaObject.caculateTTLAmt(actionForm.getDetail_current(), new Double(-detail0.getAmount().doubleValue()), new Double(-detail0.getTax_amt().doubleValue()), detail0.getAcct_type());
                }
                temp.remove(detail0);
                
            } else if (ni == 3) {
                MS_SVCostDetail onemetaObject = (MS_SVCostDetail)temp.get(actionForm.getCurrentRealrow());
                if (!onemetaObject.isEmpty()) {
                    metaObject.caculateTTLAmt(actionForm.getDetail_current(), new Double(-onemetaObject.getAmt().doubleValue()), new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
                }
                temp.remove(actionForm.getCurrentRealrow());
            }
            // The tab is rebuilt and refreshed, and canNotEdit may queue the force-edit prompt.
            actionForm.initDetail(ni);
            ((MS_SVBillActionForm)actionForm).addUpdateField(ni);
            canNotEdit(actionForm);
            
        } catch (GeneralFailureException gfe) {
            actionForm.setErrmessage(gfe.getMessage());
        } catch (Exception e) {
            actionForm.setErrmessage(StringUtils.defaultString(e.getMessage(), e.toString()));
        } finally {
            // In every case the page info moves to the deleted row's index, or 0 for the first
            // row, and no row stays current.
            if (actionForm.getCurrentRealrow() > 0) {
                actionForm.getMetaObject().updatePageInfo(ni, actionForm.getCurrentRealrow());
            } else {
                actionForm.getMetaObject().updatePageInfo(ni, 0);
            }
            actionForm.setCurrentrow(-1);
        }
    }


	/**
	 * 单据确认
	 * 
	 * @param pform
	 */
	public boolean doConfirm(MetaActionForm pform)
	{
		boolean brtn = false;
		MS_SVBillActionForm form = (MS_SVBillActionForm) pform;
		// Synchronizing on the form serializes confirm requests that share this form object.
		synchronized (form)
		{
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
			// status is the status before this step, and every check here and every follow-up
			// after cmd.doConfirm is keyed on it. By the save messages, the steps from 0 to 5 are
			// reception, dispatch, completion, settlement, payment and closing.
			int status = metaObject.getBill_status();
			String flownode = form.getFlownode();// 流程节点
			// Status 6 or above has nothing left to confirm.
			if (status >= 6)
			{
				form.setErrmessage("单据已处理完成!");
				return brtn;
			}
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			// 接车
			if (status == 0)
			{
				// Reception is allowed only from flow nodes "0" and "1", and only when the
				// customer has a positive hourly price.
				if (!flownode.equals("0") && !flownode.equals("1"))// 是否可以执行接车
				{
					form.setErrmessage("此处不可作接车处理!");
					return brtn;
				}
				form.initCust(false);
				if (metaObject.getCust().getGs_price() <= 0)
				{
					form.setErrmessage("未能取到符合该客户身份的工时价，不可接车!");
					return brtn;
				}

				// After reception the page moves to detail page 1.
				form.setDetail_page("1");
			}
			else if (status == 1 && checkAllocate_clerk(metaObject) != null)
			{
				form.setErrmessage(checkAllocate_clerk(metaObject)); // 派工
				return brtn;
			}
			else if (status == 2)
			{
				// Completion with a finish SMS needs a mobile number, and an empty out_date
				// becomes today.
				if (form.isSendFinishMsg() && metaObject.getDriver_mobile_tel().trim().length() == 0)
				{
					form.setErrmessage("请输入送修人移动电话,否则请不要选择短信通知!");
					return brtn;
				}
				if (metaObject.getOut_date() == null || metaObject.getOut_date().equals(""))
				{
					metaObject.setOut_date(DateUtil.getTodayFormat());
				}
			}
			else if (status == 3)
			{
				// Settlement with an SMS follow-up needs a mobile number, and a balance date
				// shorter than 10 characters becomes now.
				if (form.isIssendmessage() && metaObject.getDriver_mobile_tel().trim().length() == 0)
				{
					form.setErrmessage("请输入送修人移动电话,否则请不要选择短信回访!");
					return brtn;
				}
				// 结账日期
				if (metaObject.getBalance_date() == null || metaObject.getBalance_date().trim().length() < 10)
				{
					// 结账之前为空，赋day day的时间
					// 结账操作的同时，赋值
					metaObject.setBalance_date(DateUtil.getTodayTimeFormat());
				}

				// With sv006 above 0, settlement also covers payment: a card charge over 0.1 needs
				// the card password and the confirm date is filled, and with sv006 equal to 1 the
				// out-of-shop date is filled too.
				if (SysSet.sv006 > 0)
				{
					// 会员卡
					if (!metaObject.getAssociatorl().isEmpty() && metaObject.getCard_strike_amt() != null && metaObject.getCard_strike_amt() > 0.1)
					{
						if (!form.getAssociatorl_password().equals(metaObject.getAssociatorl().getPassword()))
						{
							form.setErrmessage("会员卡密码错误!");
							return brtn;
						}
					}

					if (metaObject.getConfirm_date() == null || metaObject.getConfirm_date().trim().length() < 10)
					{
						// 结账之前为空，赋day day的时间
						// 结账操作的同时，赋值
						metaObject.setConfirm_date(DateUtil.getTodayTimeFormat());
					}

					// 无月结，结账即出厂
					if (SysSet.sv006 == 1)
					{
						// 最终出厂日期
						if (metaObject.getOut_shop_date() == null || metaObject.getOut_shop_date().trim().length() < 10)
						{
							// 出厂日期之前为空，赋day day的时间
							// 最终出厂的日期
							metaObject.setOut_shop_date(DateUtil.getTodayTimeFormat());
						}
					}
				}

				// 来自其他系统的单据，校验数据
				if (metaObject.getBill_from() != null && metaObject.getBill_from().intValue() == 2 && metaObject.getDiffer_kind().intValue() == 0
						&& SysSet.sy079 == true)
				{
					// Bills from another system (bill_from 2) that are not split bills are checked
					// when sy079 is on.
					FS_DataInputCheck.checkSvbillFromOtherSys(metaObject);
				}
				// A pending split runs before the settlement, and any message from it stops the
				// confirm.
				if (form.differ_bx || form.differ_sb)
				{
					// 差异单据处理
					differSvBill(form);
					if (form.getErrmessage() != null)
					{
						return brtn;
					}
				}

				// Bills tied to a vehicle inventory record recalculate the sales bill's material
				// cost.
				if (metaObject.getInvid() != null && metaObject.getInvid() > 0)
				{
					cmd.recalcVscMrDetail(metaObject);// 重计算工单领料成本
				}
			}
			else if (status == 4)
			{
				// Payment checks the card password for a charge over 0.1, and fills the confirm
				// date with today's date without the time.
				if (! metaObject.getAssociatorl().isEmpty() && metaObject.getCard_strike_amt() != null && metaObject.getCard_strike_amt() > 0.1)
				{
					// 会员卡
					if (!form.getAssociatorl_password().equals(metaObject.getAssociatorl().getPassword()))
					{
						form.setErrmessage("会员卡密码错误!");
						return brtn;
					}
				}
				if (metaObject.getConfirm_date() == null || metaObject.getConfirm_date().trim().length() < 10)
				{
					// 确认日期为空时取当天
					metaObject.setConfirm_date(DateUtil.getTodayFormat());
				}
			}
			else if (status == 5)
			{
				// Closing fills the out-of-shop date with the current time.
				if (metaObject.getOut_shop_date() == null || metaObject.getOut_shop_date().trim().length() < 10)
				{
					// 出厂日期之前为空，赋day day的时间
					// 最终出厂的日期
					metaObject.setOut_shop_date(DateUtil.getTodayTimeFormat());
				}
			}
			else if (status == -1)
			{
				// A voided bill (-1) drops the void-reason text that doUnConfirm appended after
				// its marker, keeping only what came before it.
				String temp = metaObject.getSv_suggest();
				if (temp.indexOf("\n作废原因:\n") >= 0)
				{
					metaObject.setSv_suggest(temp.substring(0, temp.indexOf("\n作废原因:\n")));
				}
				else
				{
					metaObject.setSv_suggest(temp);
				}
			}
			try
			{
				// The lock check runs after the defaults above were already set on the bill.
				if (canNotEdit(form))
				{
					return brtn;
				}
				form.setBACK_NEED_SAVE(false);
				cmd.setMetaobject(metaObject);
				cmd.setM_u_mc(true);
				// cmd.doConfirm performs the step. A HintMessage still counts as success, and its
				// text is shown.
				cmd.doConfirm();
				brtn = true;

			}
			catch (HintMessage e)
			{
				form.setErrmessage(e.getMessage());
				brtn = true;
			}
			catch (GeneralFailureException e)
			{
				form.setErrmessage(e.getMessage());
				// On failure the bill's update date is reset.
				form.getMetaObject().resetUpdateDate();
			}
			catch (Exception e)
			{
				logger.error(e);
				form.setErrmessage(e.getMessage());
				form.getMetaObject().resetUpdateDate();
			}
			if (brtn)
			{
				metaObject.setInedit(false);
				try
				{
					form.getMetaconfirmObject().setConfirmlist(null);// 为了刷新数据
					// When a card was charged (nonzero card charge, or a user of card_type 5) and
					// this step took the bill from below status 5 to above 4, the client is asked
					// to write the card, and the card is reloaded for its new balance.
					if (((metaObject.getCard_strike_amt() != null && metaObject.getCard_strike_amt().doubleValue() != 0) || form.getCurruser().getCard_type().intValue() == 5)
							&& metaObject.getAssociatorl() != null && !metaObject.getAssociatorl().isEmpty() && status < 5 && metaObject.getBill_status() > 4)
					{
						// 写会员卡
						String msource = " if(parent.mframeid){parent.mframeid.doWriteCard();}";
						form.setRefreshCode(msource);
						metaObject.setAssociatorl((MS_AssociatorlBase) cmd.load(metaObject.getAssociatorl()));// 重新读余额过来
					}
					// 出厂结账时把未结清的账显示出来
					if (status == 3)
					{
						// After settlement any unpaid sales balance of the customer is shown, then
						// errmessage is cleared.
						Double acctamt = cmd.getCustAcctAmt_INV002(metaObject.getCust());
						if (acctamt != null && acctamt > 0)
						{
							String str = "该客户目前还有" + FormatUtils.formatDouble2Double(acctamt, SysSet.amount_decimal) + "元销售欠款没有结清！";
							form.setErrmessage(str);
							form.setRefreshCode(StringUtils.isEmpty(form.getRefreshCode()) ? form.getAlertJS() : form.getRefreshCode() + form.getAlertJS());
							form.setErrmessage(null);// 查询之后把错误信息置空
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Runs whether or not the confirm succeeded; the notices, claim record and follow-up
			// below only follow a confirm that went through.
			metaObject.initObjects();
			// Nothing after this runs for a failed confirm.
			if (!brtn)
			{
				return brtn;
			}
			try
			{
				Boolean needhf = null;
				// After completion with the finish option and a mobile number, the SVMS1 template
				// is sent as SMS type "8".
				if (status == 2 && form.isSendFinishMsg() && metaObject.getDriver_mobile_tel().trim().length() > 0)
				{
					SysParameter sendmsg = SysSet.getParameter("SVMS1");// 完成通知短信
					if (sendmsg != null && sendmsg.getS_value() != null && sendmsg.getS_value().trim().length() > 0)
					{
						SMSCommand smscmd = new SMSCommand();
						smscmd.sendSMS("", "8", sendmsg.getS_value(), "完工通知", true, metaObject.getDriver_mobile_tel(), metaObject.getVehicle().getCode(), metaObject
								.getCode(), form.getCurruser().getDept());// 完工通知
					}
				}
				else if (status == 3)
				{
					// After settlement the customer is reloaded. Unless is_message is true, and
					// when the user asked, the SVMS2 template is queued as SMS type "9" at the
					// chosen send time; deleteSMShf looks for queued messages of that type.
					MS_Customer customer = new MS_Customer();
					customer.setId(metaObject.getCust().getId());
					customer.setCode(metaObject.getCust().getCode());
					customer = (MS_Customer) cmd.load(customer);// 重取客户信息
					if (!customer.isEmpty() && ((customer.getIs_message() == null) || (customer.getIs_message() == false)))
					{
						// 只有不是不短信通知的时候 才能发短信
						if (form.isIssendmessage())
						{

							SysParameter sendmsg = SysSet.getParameter("SVMS2");// 发送短信回访
							if (sendmsg != null && sendmsg.getS_value() != null && sendmsg.getS_value().trim().length() > 0)
							{
								String sendtime = form.getHf_send_time();
								SMSCommand smscmd = new SMSCommand();
								smscmd.sendSMS(sendtime, "9", sendmsg.getS_value(), "维修回访", true, metaObject.getDriver_mobile_tel(), metaObject.getVehicle().getCode(),
										metaObject.getCode(), form.getCurruser().getDept());
							}
						}
					}
					// 包含保险单，生成出险档案
					if (SysSet.svms5)
					{
						// With svms5 on, a claim record is created when any service row, then any
						// material row, then any cost row has account type 1.
						boolean isbxbill = false;

						List svitemList = metaObject.getSvitemdetaillist();// 工时项目
						if (svitemList.size() != 0)
						{
							for (int i = 0; i < svitemList.size(); i++)
							{
								MS_SVItemDetail svItem = (MS_SVItemDetail) svitemList.get(i);
								if (svItem.getAcct_type().intValue() == 1)
								{
									isbxbill = true;
									break;
								}
							}
						}
						if (isbxbill)
						{
							createMS_CXBillMaster(form);
						}
						else
						{
							// Material rows for this check come from getInvBillDetail rather than
							// the form's list.
							List svinvList = cmd.getInvBillDetail(form); // 维修配件耗材

							if (svinvList.size() != 0)
							{
								for (int i = 0; i < svinvList.size(); i++)
								{
									MS_INVBillDetail invdetail = (MS_INVBillDetail) svinvList.get(i);
									if (invdetail.getAcct_type().intValue() == 1)
									{
										isbxbill = true;
										break;
									}
								}
							}
							if (isbxbill)
							{
								createMS_CXBillMaster(form);
							}
							else
							{
								List otherBillList = metaObject.getSvcostdetaillist(); // 其它费用
								if (otherBillList.size() != 0)
								{
									for (int i = 0; i < otherBillList.size(); i++)
									{
										MS_SVCostDetail otherDetail = (MS_SVCostDetail) otherBillList.get(i);

										if (otherDetail.getAcct_type().intValue() == 1)
										{
											isbxbill = true;
											break;
										}

									}
									if (isbxbill)
									{
										createMS_CXBillMaster(form);
									}
								}
							}

						}
					}// end if

					// 是否需要安排回访
					if (SysSet.sv006 > 0 || SysSet.svms6 == 0)
					{
						// Follow-ups are due after settlement when sv006 is above 0 or svms6 is 0,
						// and after payment when svms6 is 1. executeUnConfirm deletes them on the
						// matching undo.
						needhf = true;
					}
				}
				else if (status == 4)
				{
					if (SysSet.svms6 == 1)
					{
						needhf = true;
					}
				}
				// Only forms with isautohf set arrange follow-ups. An owner with is_hf true is
				// asked first; split bills of kind 1 or 2 get none.
				if (needhf != null && needhf && form.isautohf)
				{
					String refreshCode = "";
					Boolean is_hf = metaObject.getVehicle().getOwner().getIs_hf();
					if (is_hf != null && is_hf)
					{
						refreshCode += "if(parent.mframeid){parent.mframeid.doConfirmHF('客户设置不接受回访，是否确认安排回访？');}";
						form.setRefreshCode(refreshCode);
					}
					else
					{
						if (metaObject.getDiffer_kind() == null || metaObject.getDiffer_kind().intValue() == 0 || metaObject.getDiffer_kind().intValue() == 3)
						{
							generateHF(form, metaObject);// 建议客户回访
						}
						else
						{
							// 差异单据出厂不能安排回访
						}
					}
				}
				// The finish-SMS option goes back to the svms1 default.
				form.setSendFinishMsg(SysSet.svms1);
			}
			catch (GeneralFailureException e)
			{
				// Follow-up errors are shown as an alert and do not undo the confirm.
				form.setErrmessage(e.getMessage());
				form.setRefreshCode(StringUtils.isEmpty(form.getRefreshCode()) ? form.getAlertJS() : form.getRefreshCode() + form.getAlertJS());
				form.setErrmessage(null);// 查询之后把错误信息置空
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return brtn;
		}

	}

	/**
	 * 工单关联，生成出险档案
	 * 
	 * @param form
	 */

	public void createMS_CXBillMaster(MS_SVBillActionForm form)
	{
		// Creates a claim record (MS_CXBillMaster) for this bill unless one exists. Any failure
		// becomes a GeneralFailureException, and the command's session is closed in every case.
		MS_SVBill svBill = (MS_SVBill) form.getMetaObject();

		MS_CXBillCommand cmd = new MS_CXBillCommand();
		try
		{
			// A light copy of the bill carries the fields the claim record links to.
			MS_SVBillBase svBillBase = new MS_SVBillBase();
			svBillBase.setId(svBill.getId());
			svBillBase.setCode(svBill.getCode()); // 单据编号
			svBillBase.setBilltype(svBill.getBilltype());// 单据类型
			svBillBase.setBill_date(svBill.getBill_date());
			svBillBase.setVehicle(svBill.getVehicle()); // 车辆信息
			svBillBase.setDept(svBill.getDept());
			svBillBase.setStaff(svBill.getStaff());
			svBillBase.setInsurer(svBill.getInsurer());
			svBillBase.setDesk_clerk(svBill.getDesk_clerk());
			svBillBase.setBx_cl_amt(svBill.getBx_cl_amt());
			svBillBase.setBx_gs_amt(svBill.getBx_gs_amt());
			svBillBase.setBx_amt(svBill.getBx_amt());
			svBillBase.setBx_balance_amt(svBill.getBx_balance_amt());
			svBillBase.setBx_no(svBill.getBx_no()); // 报案号
			svBillBase.setReceivable_remark(svBill.getReceivable_remark());
			svBillBase.setF_bill_no(svBill.getF_bill_no());// 系统外单号
			MS_CXBillMaster cxBill = new MS_CXBillMaster();

			cxBill.initMaster();

			cxBill.setBill_date(DateUtil.getTodayFormat());
			cxBill.setDept(form.getCurruser().getDept());
			cxBill.setStaff(svBillBase.getStaff());
			cxBill.setVehicle(svBillBase.getVehicle());
			// 通过条形码号，获取保单 及保险开始时间和结束时间
			MS_BXBillMaster bdBill = new MS_BXBillMaster();
			bdBill.setCode(svBillBase.getVehicle().getInsurance_item());
			bdBill = (MS_BXBillMaster) cmd.loadByCode(bdBill);

			if (bdBill != null && !bdBill.isEmpty())
			{
				cxBill.setBxBillId(bdBill.getId()); // 保单id
				cxBill.setInsureBeginDay(bdBill.getInDate()); // 保险开始时间
				cxBill.setInsureEndDay(bdBill.getEndDate()); // 保险结束时间
			}
			cxBill.setBxBillCode(svBillBase.getVehicle().getInsurance_item()); // 保险单号 =条码编号
			// 保险公司
			MS_Insurance insurance = new MS_Insurance();
			// The insurer is referenced by id only.
			insurance.setId(svBillBase.getInsurer().getId());
			cxBill.setInsurance(insurance);
			cxBill.setSvbill(svBillBase);
			cxBill.setDesk_clerk(svBillBase.getDesk_clerk()); // 维修接待
			cxBill.setLister(form.getCurruser());
			cxBill.setBaoanno(svBillBase.getBx_no()); // 报案号
			cxBill.setF_bill_no(svBillBase.getF_bill_no());// 系统外单号
			cxBill.initCode();

			// 插入明细，取自数据字典MS_DataSet
			List cxDetailList = new ArrayList();
			MS_CXBillDetail cxDetail;

			// 查询数据字典38
			String query = "from MS_DataSet ms where ms.type=38";
			// Detail rows are the data sets of type 38 with f_value1 1 and status false.
			List list = cmd.getDAO().queryAll(query);
			MS_DataSet ms;
			if (list.size() != 0)
			{
				for (int i = 0; i < list.size(); i++)
				{
					ms = (MS_DataSet) list.get(i);
					if (ms.getF_value1().intValue() == 1 && !ms.getStatus())
					{
						cxDetail = new MS_CXBillDetail();
						cxDetail.setProduct(ms);
						cxDetailList.add(cxDetail);
					}
				}
			}

			cxBill.setBilldetaillist(cxDetailList);
			cmd.setMetaobject(cxBill);
			MS_CXBillForm cxForm = new MS_CXBillForm();
			cxForm.setSv_bill_id(svBillBase.getId().toString());
			// loadBySvBill finds an existing record for this bill, and the new one is inserted
			// only when it returns null.
			if (cmd.loadBySvBill(cxForm) == null)
			{
				cmd.insertObject();
			}
		}
		catch (Exception e)
		{
			throw new GeneralFailureException("生成出险档案错误！");
		}
		finally
		{
			cmd.getDAO().closeSession();
		}
	}

	/**
	 * 回访明细刷新
	 *
	 * @param form
	 * @return
	 */
	public String updateDetail_hfitem(MetaActionForm form)
	{
		// Edits the form's follow-up list (hfitemList): status, date or responsible staff of the
		// row at the current real row.
		String errormessage = null;
		try
		{
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			MS_SVBillActionForm mform = (MS_SVBillActionForm) form;
			List plist = mform.getHfitemList();
			// 取得要修改的行位置
			VehicleHFObject onemetaObject = (VehicleHFObject) plist.get(form.getCurrentRealrow());
			if (form.getCurrentfield().equals("hfItem_status"))
				onemetaObject.setStatus(new Boolean(form.getCurrentfieldvalue()));
			else if (form.getCurrentfield().equals("hfItem_strdate"))
			{
				onemetaObject.setStrdate(form.getCurrentfieldvalue());
			}
			else if (form.getCurrentfield().equals("hfItem_staff"))
			{
				MS_Staff_Base staff = new MS_Staff_Base();
				staff.setCode(form.getCurrentfieldvalue());
				staff = (MS_Staff_Base) cmd.loadByCode(staff); // 通过工号取得员工
				// An unknown staff code offers to create the staff record and keeps the old staff.
				if (staff == null)
				{
					// 如果人不在按提示增加人员
					if (!setConfirmNeedCreate("负责人员档案不存在，是否增加新员工", "msstaffAction.do?", "999_002", "新增员工", "userlist", form, 660, 600))
						errormessage = "负责人员档案不存在，请双击或按F2查询或新增";
				}
				else
				{
					onemetaObject.setStaff(staff);
				}
				form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getStaff().getStaff_name());
			}
		}
		catch (GeneralFailureException e)
		{
			logger.error(e);
			errormessage = e.getMessage();
		}
		catch (Exception e)
		{
			logger.error(e);
			errormessage = e.getMessage();
		}
		return errormessage;
	}

	/**
	 * 删除回访单
	 * 
	 * @param form
	 * @param metaObject
	 */
	public void deleteHF(MS_SVBillActionForm form, MS_SVBill metaObject)
	{
		// Deletes the first existing follow-up (type 1) for this bill and vehicle. A
		// GeneralFailureException passes through, and anything else becomes one.
		try
		{
			MS_CustTrackCommand hfcmd = new MS_CustTrackCommand();
			MS_CustTrack hf = hfcmd.getExistSVTrackBill(metaObject.getId(), metaObject.getVehicle().getId(), new Integer(1));// 找到已有的回访单
			if (hf != null && !hf.isEmpty())
			{
					hfcmd.setMetaobject(hf);
					hfcmd.deleteObject();
					return;
			}

		}
		catch (GeneralFailureException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
			throw new GeneralFailureException("自动删除回访单失败！");
		}
	}


	public void deleteSMShf(MS_SVBillActionForm form, MS_SVBill metaObject) {
		// Deletes the first unsent queued SMS of type code '9' linked to this bill number. The
		// number's quotes are doubled before it goes into the SQL.
		try {
			SMSCommand cmd = new SMSCommand();

			long smsid = 0;
			String sql = " SELECT SMS_ID FROM MS_SMSQueueS a WITH(NOLOCK) LEFT JOIN MS_DataSet b WITH(NOLOCK) ON (a.TYPE_ID = b.DATA_ID) WHERE a.ISSENT = 0  AND  b.CODE_ID = '9' AND EXISTS "
					+ "(SELECT 1 FROM MS_SMSQueueSMobile n1 WITH(NOLOCK) WHERE n1.SMS_ID = a.SMS_ID AND n1.BILLNO='"
					+ StringUtils.replace(metaObject.getCode(), "'", "''") + "' ) ";
			// Only the first matching SMS_ID is read, and the result set is closed before the
			// delete.
			ResultSet rs = cmd.getDAO().executeBySQL(sql);
			if (rs.next()) {
				smsid = rs.getLong(1);
			}
			rs.close();
			if (smsid != 0) {
				String hql = " select vo from com.beltavia.sms.objects.po.MS_SMSQueueS  vo  where vo.id =  "
						+ smsid;
				MS_SMSQueueS smsObj = (MS_SMSQueueS) cmd.getDAO().selectByQuery(
						hql);
				if (smsObj != null && !smsObj.isEmpty()) {
					cmd.setMetaobject(smsObj);
					cmd.deleteObject();
				}
			}
		} catch (GeneralFailureException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new GeneralFailureException("自动短信回访失败！");
		}
	}

	public void generateHF(MS_SVBillActionForm form, MS_SVBill metaObject) {
		// Creates or updates one follow-up plan per checked row of the form's follow-up list. An
		// empty list throws with a setup hint.
		try {
			if (form.getHfitemList() == null
					|| form.getHfitemList().size() == 0) {
				throw new GeneralFailureException(
						"请在客户关系-字典设定中进行综合回访设置，否则不能产生回访计划！");
			}
			MS_Vehicle vehicle = metaObject.getVehicle();

			MS_CustTrackCommand hfcmd = new MS_CustTrackCommand();
			for (int i = 0; i < form.getHfitemList().size(); i++) {
				VehicleHFObject object = (VehicleHFObject) form
						.getHfitemList().get(i);
				if (object.getStatus()) {
					// The plans are type 1, and a blank vehicle is passed as null.
					MS_CustTrack hfbill = new MS_CustTrack(new Integer(1),
							metaObject.getCust(), (vehicle == null || vehicle
									.isEmpty()) ? null : vehicle);
					hfbill.initMaster();
					// The department is the responsible staff's, or the bill's when no staff is
					// set.
					if(object.getStaff()!=null&&!object.getStaff().isEmpty()){
						hfbill.setDept(object.getStaff().getDept());
					}else{
						hfbill.setDept(metaObject.getDept());	
					}
					
					hfbill.setTrack_title("系统自动安排回访");
					hfbill.setSv_id(metaObject.getId());
					hfbill.setSv_no(metaObject.getCode());
					hfbill.setO_bill_type(metaObject.getBilltype());
					hfbill.setStaff(object.getStaff());
					hfbill.setNext_date(object.getStrdate());
					hfbill.setTrack_title_id(object.getTts().getTemplate());
					hfbill.setSf_staff(metaObject.getDriver_name());
					hfbill.setSf_mold(metaObject.getDriver_mobile_tel());
					hfbill.setSf_tel(metaObject.getDriver_tel());
					hfbill.setIs_hf(metaObject.getCust().getIs_hf());
					hfbill.setIs_message(metaObject.getCust().getIs_message());
					hfbill.initCode();
					
					// Update an existing plan for the same template, otherwise insert a new one
					MS_CustTrack track=hfcmd.findMS_CustTrack(hfbill,hfbill.getTrack_title_id());
					// An existing plan keeps its own department when the row has no staff.
					if(track!=null&&!track.isEmpty()){
						if(object.getStaff()!=null&&!object.getStaff().isEmpty()){
							track.setDept(object.getStaff().getDept());
						}
						track.setTrack_title("系统自动安排回访");
						track.setSv_id(metaObject.getId());
						track.setSv_no(metaObject.getCode());
						track.setO_bill_type(metaObject.getBilltype());
						track.setStaff(object.getStaff());
						track.setNext_date(object.getStrdate());
						track.setSf_staff(metaObject.getDriver_name());
						track.setSf_mold(metaObject.getDriver_mobile_tel());
						track.setSf_tel(metaObject.getDriver_tel());
						track.setIs_hf(metaObject.getCust().getIs_hf());
						track.setIs_message(metaObject.getCust().getIs_message());
						hfcmd.setMetaobject(track);
						hfcmd.updateObject();
					}else{
						hfcmd.setMetaobject(hfbill);
						hfcmd.insertObject();
						// updateTrackStatus runs after each insert.
						hfcmd.updateTrackStatus();
					}
					

				}
			}
		} catch (GeneralFailureException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new GeneralFailureException("生成自动回访单失败！");
		}
	}
	
	public String checkAllocate_clerk(MS_SVBill metaObject) {

		// Returns the first missing-mechanic message for a filled service row, or null. Empty
		// lists pass.
		String message = null;
		List list = metaObject.getDetailList(0);
		if (list == null || list.size() == 0)
			return message;
		MS_SVItemDetail onemetaObject = null;

		for (int i = 0; i < list.size(); i++) {
			onemetaObject = (MS_SVItemDetail) list.get(i);
			if (onemetaObject.isEmpty()) {
				continue;
			}
			if (onemetaObject.getMain_maintenance() == null
					|| onemetaObject.getMain_maintenance().isEmpty()) {
				message = "请指定主修人员";
				break;
			}

		}
		return message;
	}

	public ActionForward executeUnConfirm(ActionMapping actionMapping,
			MetaActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		MS_SVBillActionForm mform = (MS_SVBillActionForm) form;

		MS_SVBill metaObj=(MS_SVBill)mform.getMetaObject();
		
		// These flags are read from the status before the undo. Follow-ups are deleted when
		// undoing the step that created them (svms6 1 at status 5, svms6 0 at status 4), and
		// queued follow-up SMS when undoing from status 4.
		boolean needDelHf = false;
		boolean needDelSMShf = false;
		if((SysSet.svms6 == 1 && metaObj.getBill_status().intValue()==5) || (SysSet.svms6 == 0 && metaObj.getBill_status().intValue()==4)) {
			needDelHf = true;
		}
		if( metaObj.getBill_status().intValue()==4) {
			needDelSMShf = true;
		}
		
		
		doUnConfirm(form);

		// Deletion runs only when the undo left no message.
		if(StringUtils.isEmpty(form.getErrmessage()) && needDelHf){
			deleteHF(mform, metaObj);
		}
		if(StringUtils.isEmpty(form.getErrmessage()) && needDelSMShf){
			deleteSMShf(mform, metaObj);
		}
		
		if (form.getErrmessage() != null)
			form.setRefreshCode(form.getAlertJS());
		return findForward(actionMapping, form);
	}
	public boolean checkStaffControlsDays(MetaActionForm pform) {
		// Returns true, with a message, when the date of the bill's current step lies outside the
		// user's control_days window. Null or 0 days means no limit.
		boolean result = false;
		String date = null;
		try {
			MS_SVBill bill = (MS_SVBill) pform.getMetaObject();
			if (pform.getCurruser().getControl_days() == null
					|| pform.getCurruser().getControl_days() == 0) {
				return result;
			}
			// The date checked depends on status: in date for 1 and 2, out date for 3, balance
			// date for 4, confirm date for 5 and out-of-shop date for 6.
			if (bill.getBill_status() == 1 || bill.getBill_status() == 2) {
				date = bill.getIn_date();
			}
			if (bill.getBill_status() == 3) {
				date = bill.getOut_date();
			}
			if (bill.getBill_status() == 4) {
				date = bill.getBalance_date();
			}
			if (bill.getBill_status() == 5) {
				date = bill.getConfirm_date();
			}
			if (bill.getBill_status() == 6) {
				date = bill.getOut_shop_date();
			}
			// The window starts at today moved by 1 - control_days days, so 3 days gives today
			// minus 2.
			if (!DateUtil.checkDateSequence(DateUtil.canTime(DateUtil
					.getTodayFormat(),
					-pform.getCurruser().getControl_days() + 1), date)) {
				result = true;
				pform.setErrmessage("你要修改的单据已经超越了你的编辑时限");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public boolean doUnConfirm(MetaActionForm pform) {
		boolean brtn = false;
		MS_SVBillActionForm form = (MS_SVBillActionForm) pform;
		MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
		// The time-limit check runs before the lock on the form is taken.
		if(checkStaffControlsDays(form)){
			return brtn;
		}
		synchronized (form) {
			MS_SVBill metaObject = ((MS_SVBill) form.getMetaObject());
			int status = metaObject.getBill_status();
			// Voiding a draft appends the reason from the un_description field to sv_suggest, and
			// doConfirm at status -1 removes it again.
			if (status == 0 && form.getCurrentfield().equals("un_description")) {
				metaObject.setSv_suggest(metaObject.getSv_suggest()
						+ "\n作废原因:\n    " + form.getCurrentfieldvalue());
			}
			if (status <= -1) {
				form.setErrmessage("单据已作废!");
				return brtn;
			}
			// Undoing from status 4 deletes the claim record, unless it has been audited (status
			// above 0), which refuses the undo.
			if (status == 4) {
				try {
					MS_CXBillCommand cxCmd = new MS_CXBillCommand();
					MS_CXBillMaster cxbill = cxCmd.executeBySVid(metaObject.getId());
					if(cxbill != null){
						if(cxbill.getStatus() > 0){
							throw new GeneralFailureException("该单据的出险档案已经审核，不可取消结算！");
						}
						// Details and master are deleted in one SQL batch by the record's id.
						String deleteCxSql = "delete from  MS_CXBillDetail where BILL_ID=" + cxbill.getId() + "\n";
							   deleteCxSql += "delete from MS_CXBillMaster where BILL_ID=" + cxbill.getId();
						cmd.getDAO().executeSQL(deleteCxSql);
					}
				} catch (GeneralFailureException e) {
					form.setErrmessage(e.getMessage());
					metaObject.resetUpdateDate();
					return brtn; // 出险档案已审核, 不可取消结算
				}
			}

			try {
				if (this.canNotEdit(form))
					return brtn;

				// The bill's needsave is kept in BACK_NEED_SAVE and cleared before doUnConfirm.
				form.setBACK_NEED_SAVE(metaObject.isNeedsave());
				metaObject.setNeedsave(false);
				cmd.setMetaobject(metaObject);
				cmd.setM_u_mc(true);
				cmd.doUnConfirm();
				brtn = true;
				form.getMetaconfirmObject().setConfirmlist(null);
				metaObject.setInedit(false);
			} catch (GeneralFailureException e) {
				form.setErrmessage(e.getMessage());
				metaObject.resetUpdateDate();
			} catch (Exception e) {
				logger.error(e);
				form.setErrmessage(e.getMessage());
				metaObject.resetUpdateDate();
			}
			if (brtn) {
				try {
					// When a card charge was involved and the undo took the bill from above status
					// 4 to below 5, the card is reloaded for its balance.
					if (metaObject.getCard_strike_amt() != null
							&& metaObject.getCard_strike_amt() != 0
							&& metaObject.getAssociatorl() != null
							&& !metaObject.getAssociatorl().isEmpty()
							&& status > 4 && metaObject.getBill_status() < 5) {
						metaObject
								.setAssociatorl((MS_AssociatorlBase) cmd
										.load(metaObject.getAssociatorl()));
					}
					// Undoing from status 4 also deletes open follow-up plans (status 0 or null)
					// for this bill, with their details.
					if (status == 4) {
						String sql = "delete from MS_CustTrackDetail where TRACK_ID in (select TRACK_ID from MS_CustTrack where isnull(STATUS,0) = 0 and isnull(SV_ID,0) = "
								+ metaObject.getId() + " ) \n";
						sql += "delete from MS_CustTrack where isnull(STATUS,0) = 0 and isnull(SV_ID,0) = "
								+ metaObject.getId();
						cmd.getDAO().executeSQL(sql);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					form.setErrmessage("取消结算发生错误，请查看系统日志");
				}
			}
			// initObjects runs after success or failure.
			metaObject.initObjects();
		}
		return brtn;
	}
	public boolean isCanPrint(MetaActionForm form,
			HttpServletRequest request) {
		// Each print type has a minimum status, and below it sy003 decides. Unknown types allow
		// printing, and so does a missing PRINT_TYPE, because the exception is swallowed with brtn
		// still true.
		boolean brtn = true;
		try {
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
			String printtype = request.getParameter("PRINT_TYPE");
			int status = metaObject.getBill_status();
			// Type 0 needs status 1; types 1, 2, 4, 5 and 10 need 2; types 3, 6 and 7 need 4.
			if ((printtype.equals("0") && status < 1)
					|| (printtype.equals("1") && status < 2)
					|| (printtype.equals("2") && status < 2)
					|| (printtype.equals("10") && status < 2)
					|| (printtype.equals("4") && status < 2)
					|| (printtype.equals("5") && status < 2)
					|| (printtype.equals("3") && status < 4)
					|| (printtype.equals("6") && status < 4)
					|| (printtype.equals("7") && status < 4)) {
				brtn = SysSet.sy003;
			}
		} catch (Exception e) {
		}
		return brtn;
	}

	public String getBillPrintSeqs(MetaActionForm form, String billtype,
			String printtype) {

		// Builds URL parameters listing the printable non-empty rows. With rows 0 and 2 printable
		// it gives &SVITEM_BILL_SEQS=-1,0,2; the leading -1 keeps each list non-empty.
		String url = "";
		String seq = "-1";
		MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();

		List svitemdetails = metaObject.getDetailList(0);
		List invdetails = metaObject.getDetailList(1);
		MS_SVItemDetail svitemdetail = null;
		MS_INVBillDetail invbilldetail = null;
		if (svitemdetails != null) {
			for (int i = 0; i < svitemdetails.size(); i++) {
				svitemdetail = (MS_SVItemDetail) svitemdetails.get(i);
				if (!svitemdetail.isEmpty() && svitemdetail.isPrintitem()) {
					seq = seq + "," + i;
				}
			}
			url = url + "&SVITEM_BILL_SEQS=" + seq;
		}
		// Without a material list only the item parameter is returned.
		if (invdetails == null)
			return url;
		seq = "-1";
		for (int i = 0; i < invdetails.size(); i++) {
			invbilldetail = (MS_INVBillDetail) invdetails.get(i);
			if (!invbilldetail.isEmpty() && invbilldetail.isPrintitem()) {
				seq = seq + "," + i;
			}
		}
		url = url + "&BILL_SEQS=" + seq;
		return url;
	}

	public ActionForward executeDeleteAttach(ActionMapping actionMapping,
			MetaActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Cancels the attached bill for admins, or for users with a U in their right on module
		// 004_025_001, or on 005_003_001 when the first is blank. The U must be found after
		// position 0 of the right string.
		try {
			String urt = form
					.getUserModuleRight("004_025_001");
			if (urt == null || urt.trim().length() == 0)
				urt = form
						.getUserModuleRight("005_003_001");
			if (urt != null && urt.indexOf("U") > 0
					|| form.getCurruser().isAdmin()) {
				MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
				MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
				if (metaObject != null && !metaObject.isEmpty()) {
					cmd.deleteAttachBill(metaObject);
					form.setErrmessage("取消成功");
				}
			} else {
				form.setErrmessage("此操作需具备反审核权限，请咨询管理员！");
			}
		} catch (Exception e) {
			form.setErrmessage(StringUtils.defaultString(e.getMessage(), e.toString()));
		}

		if (StringUtils.isNotEmpty(form.getErrmessage()))
			form.setRefreshCode(form.getAlertJS());
		return findForward(actionMapping, form);
	}
	public ActionForward executeCopy(
			ActionMapping actionMapping, MetaActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Copies the current bill into a new unsaved one with a fresh code.
		MS_SVBill orgobj = (MS_SVBill) form.getMetaObject().colon();
		// The copy drops the bad-in bill and gets a cloned material bill with no id, and
		// colondetail readies the rows as new ones.
		orgobj.setBadinbill(null);
		orgobj.initMaster();
		orgobj.initObjects();
		orgobj
				.setOut_materialbill((MS_INVSCBill) orgobj
						.getOut_materialbill().colon());
		orgobj.getOut_materialbill().id = null;
		orgobj.colondetail();
		// Settlement data (clerk, payee, dates, attached bill) is cleared.
		orgobj.setBalance_clerk(null);
		orgobj.setPayee(null);
		orgobj.setBalance_date(null);
		orgobj.setConfirm_date(null);
		orgobj.setOut_shop_date(null);
		orgobj.setAttach_bill_id(null);
		// A status above 2 drops back to 2, and SV003 bills always go to 0. Every material row
		// becomes unissued.
		if (orgobj.getBill_status() > 2) {
			orgobj.setBill_status(new Integer(2));
		}
		if (orgobj.getBilltype().equals("SV003")) {
			orgobj.setBill_status(new Integer(0));
		}
		List outmaterial = orgobj.getDetailList(1);
		if (outmaterial != null) {
			MS_INVBillDetail onerow = null;
			for (int i = 0; i < outmaterial.size(); i++) {
				onerow = (MS_INVBillDetail) outmaterial.get(i);
				onerow.setStatus(new Integer(0));
			}
		}
		// createForm is called only to get a fresh code, which the copy then takes.
		createForm(form);
		orgobj.setCode(form.getMetaObject().getCode());
		orgobj.id = null;
		form.setMetaObject(orgobj);
		orgobj.initObjects();
		form.setCurrbillstatus("1");
		return findForward(actionMapping, form);
	}
	public ActionForward findForward(ActionMapping actionMapping,
			ActionForm actionForm) {
		// Draft bills (status 0) go to step0. Everything else goes to next, including a missing
		// bill or a failed cast.
		try {
			MS_SVBill metaobject = (MS_SVBill) ((MetaActionForm) actionForm)
					.getMetaObject();
			if (metaobject != null && metaobject.getBill_status() == 0) {
				return actionMapping.findForward("step0");
			}
		} catch (Exception e) {
		}
		return actionMapping.findForward("next");
	}
	@Override
	public void saveForm(MetaActionForm form, HttpServletRequest request) {
		MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
		super.saveForm(form, request);
		MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
		// After the base save, each filled row whose item is an advice item queues an update of
		// LAST_MILIMETRE to the bill's in-mileage for this vehicle and item.
		List list = metaObject.getSvitemdetaillist();
		String sql = "";
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				MS_SVItemDetail detail = (MS_SVItemDetail) list.get(i);
				if (!detail.isEmpty()) {
					if (detail.getSv_item().getAdvice_item()) {
						sql += "update MS_VehicleAdviceItem set LAST_MILIMETRE = "
								+ metaObject.getIn_milimetre() + " " +
										" where VEHICLE_ID="+metaObject.getVehicle().getId()
									    +" and SERVICEITEM_ID="+detail.getSv_item().getId()+"\n";
					}
				}
			}
		}
		if (!sql.equals("") && form.getErrmessage() == null) {
			// Runs outside the transaction, and only after a save that left no error.
			cmd.getDAO().executeSQLNoTransaction(sql);
		}
		// A set info_from on the form's customer copy is written to the stored customer record.
		MS_Customer cust = ((MS_SVBillActionForm) form).getCustAndCxp();
		if (form.getErrmessage() == null) {
			if(cust.getCustomerexp().getInfo_from()!=null && ! cust.getCustomerexp().getInfo_from().isEmpty()){
				MS_CustomerCommand custCmd = new MS_CustomerCommand();
				MS_Customer custNew = new MS_Customer();
				custNew.setId(new Long(metaObject.getCust().getId()));
				custNew = (MS_Customer) cmd.load(custNew);
				custNew.getCustomerexp().setInfo_from(cust.getCustomerexp().getInfo_from());
				custCmd.setMetaobject(custNew);
				custCmd.updateObject();
				cust = custNew;
			}
		}
	}


	public ActionForward executeSave(ActionMapping mapping, MetaActionForm pform, HttpServletRequest request,
			HttpServletResponse response) {
		this.saveForm(pform, request);
		MS_SVBill metaObject = (MS_SVBill) pform.getMetaObject();
		// Failure only shows the alert. Success leaves edit mode, sets a message for the bill's
		// status and marks the form clean.
		if (pform.getErrmessage() != null) {
			pform.setRefreshCode(pform.getAlertJS());
		} else {
			metaObject.setInedit(false);
			this.doSetSaveMessage(pform,metaObject);
			pform.setRefreshCode(pform.getRefreshCode() + "\n"
					+ pform.getAlertJS());
			pform.setCurrbillstatus("0");
		}
		// A bill flagged bycolon gets a full page forward once. Otherwise ids, codes and totals
		// are sent through the hidden update page.
		if (metaObject.isBycolon()) {
			metaObject.setBycolon(false);
			return findForward(mapping, pform);
		} else {
			pform.addUpdateList("currbillstatus", pform.getCurrbillstatus());

			if (pform.getMetaObject() != null) {
				pform.addUpdateList("metaObject.code", pform.getMetaObject()
						.getCode());
				pform.addUpdateList("metaObject.id", pform.getMetaObject()
						.getId() == null ? "" : pform.getMetaObject().getId()
						.longValue()
						+ "");
				pform.addUpdateList("metaObject.vehicle.id", metaObject
						.getVehicle().getId() == null ? "" : metaObject
						.getVehicle().getId().longValue()
						+ "");
				pform.addUpdateList("metaObject.vehicle.owner.id", metaObject
						.getVehicle().getOwner().getId() == null ? ""
						: metaObject.getVehicle().getOwner().getId() + "");
				pform.addUpdateList("metaObject.cust.id", metaObject.getCust()
						.getId() == null ? "" : metaObject.getCust().getId()
						.longValue()
						+ "");

				pform.addUpdateList("metaObject.cust_amt", metaObject
						.getCust_amt().toString());
				pform.addUpdateList("metaObject.bx_amt", metaObject
						.getBx_amt().toString());
				pform.addUpdateList("metaObject.sb_amt", metaObject
						.getSb_amt().toString());
				pform.addUpdateList("metaObject.card_amt", metaObject
						.getCard_amt().toString());
				pform.addUpdateList("metaObject.ttl_amt", metaObject
						.getTtl_amt().toString());
				pform.addUpdateList("metaObject.ttl_ar_amt", metaObject
						.getTtl_ar_amt().toString());
				pform.addUpdateList("bx_ar_amt", metaObject.getBx_amt()
						.toString());
				pform.addUpdateList("sb_ar_amt", metaObject.getSb_amt()
						.toString());
				pform.addUpdateList("metaObject.ar_amt", metaObject.ar_amt
						.toString());

				// The insurer name is sent only with a nonzero insurance amount.
				if (metaObject.getBx_amt() != null && metaObject.getBx_amt().doubleValue()!=0
						&& metaObject.getInsurer().getCust_name() != null)
					pform.addUpdateList("metaObject.insurer.cust_name",
							metaObject.getInsurer().getCust_name());

			}

			pform.setNextfocusfield("");
			pform.setCurrentfocusfield("");
			request.setAttribute("currupdateform", pform);
			return mapping.findForward("updatebyhide");
		}
	}
	
	public void doSetSaveMessage(MetaActionForm pform ,MS_SVBill metaObject) {
		// The message after saving names the next step for statuses 0 to 5: reception, dispatch,
		// completion, settlement, payment and closing. Other statuses get a plain success message.
		if (metaObject.getBill_status() .intValue() == 0)
			pform.setErrmessage("单据已保存为草稿，请点击接车审核完成接车操作!");
		else if (metaObject.getBill_status().intValue() == 1) {
			pform.setErrmessage("单据已保存，如需派工请点击派工审核完成派工操作!");
		} else if (metaObject.getBill_status().intValue() == 2) {
			pform.setErrmessage("单据已保存，如本次服务已结束，请点击完工审核!");
		} else if (metaObject.getBill_status().intValue() == 3) {
			pform.setErrmessage("单据已保存，如款项核对无误，请点击结算审核!");
		} else if (metaObject.getBill_status().intValue() == 4) {
			pform.setErrmessage("单据已保存，如已完成收款或确认挂账，请点击收款审核!");
		} else if (metaObject.getBill_status().intValue() == 5) {
			pform.setErrmessage("单据已保存，请点击结案审核!");
		} else
			pform.setErrmessage("单据保存成功!");
	}

	public ActionForward executeNew(ActionMapping mapping,
			MetaActionForm pform, HttpServletRequest request,
			HttpServletResponse response) {
		this.createForm(pform);
		try {
			// With a vehicle_id parameter, the new bill takes the vehicle, the owner's payment and
			// tax settings and the contact data, falling back to the owner's name and phones.
			String vehicle_id = request.getParameter("vehicle_id");
			if (vehicle_id != null){
				MS_Vehicle newvehicle = new MS_Vehicle();
				newvehicle.setId(new Long(vehicle_id));
				MS_SVBillCommand cmd = (MS_SVBillCommand)this.getCommand( pform);
				newvehicle = (MS_Vehicle)cmd.load(newvehicle);
				if (newvehicle != null) {
					MS_SVBill metaObject = (MS_SVBill) pform.getMetaObject();
					metaObject.setVehicle(newvehicle);
					// 取出客户的结款方式
					if (newvehicle.getOwner().getReceive_pay() != null){
						metaObject
						.setReceive_pay(newvehicle.getOwner()
								.getReceive_pay());
					}
					if (newvehicle.getOwner().getTax_id() != null){
						metaObject.setTax_id(newvehicle.getOwner().getTax_id());
						metaObject.setTax_rate(newvehicle.getOwner().getTax_id().getF_value1());
					}
					
					// 取出联系人信息
					metaObject.setDriver_name(newvehicle.getDriver_name());
					metaObject.setDriver_mobile_tel(newvehicle
							.getDriver_mobile_tel());
					metaObject.setDriver_tel(newvehicle.getDriver_tel());
					if (metaObject.getDriver_name() == null
							|| metaObject.getDriver_name().equals(""))
						metaObject.setDriver_name(newvehicle.getOwner()
								.getCust_name());
					if (metaObject.getDriver_tel() == null
							|| metaObject.getDriver_tel().equals(""))
						metaObject.setDriver_tel(newvehicle.getOwner()
								.getLink_men_tel());
					if (metaObject.getDriver_mobile_tel() == null
							|| metaObject.getDriver_mobile_tel().equals(""))
						metaObject.setDriver_mobile_tel(newvehicle.getOwner()
								.getMobile_tel());
			        //套餐管理
					if (SysSet.sy032 == false ) {
						if(SysSet.sy033){
							MS_AssociatorlBase associatorl = cmd.loadAssociatorl(newvehicle.getId());
							if (associatorl == null)
								associatorl = new MS_AssociatorlBase();
							associatorl.initMaster();
							metaObject.setAssociatorl(associatorl);
						}
						
					}
					
					// The booking fields are set to status 1 and type 3.
					metaObject.setYy_status(new Integer(1));
					metaObject.setYy_type(new Integer(3));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The new form is clean, and the bill's master fields are initialised.
		pform.setCurrbillstatus("0");
		pform.getMetaObject().initMaster();
		return findForward(mapping, pform);
	}

	public void findCustNote(MetaActionForm pform, Long vehicleid,
			Long custid) {
		// Queues doShowCustNote when the vehicle or customer has notes. With both ids missing or 0
		// nothing happens.
		if ((vehicleid == null || vehicleid.longValue() == 0L)
				&& (custid == null || custid.longValue() == 0L))
			return;
		MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(pform);
		if (cmd.haveCustNote(vehicleid, custid, null, null, null)) {
			String strJs = (pform.getRefreshCode() == null ? ""
					: pform.getRefreshCode())
					+ "if(parent.mframeid){doShowCustNote("
					+ (vehicleid == null ? "0" : vehicleid + "")
					+ "," + (custid == null ? "0" : custid + "")
					+ ");}";
			pform.setRefreshCode(strJs);

		}

		return;
	}

	/*
	 * 找到会员卡是否存在
	 */
	public void findServiceItem(MetaActionForm pform) {
		MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(pform);
		MS_SVBill metaObject = (MS_SVBill) pform.getMetaObject();
			// When the bill's card has card items, SV003 bills show its history directly and other
			// bills ask first.
			if (cmd.haveCardItem(metaObject.getAssociatorl().getId())) {
				String strJs = null;
				if (metaObject.getBilltype().trim().equals("SV003")) {
					strJs = (pform.getRefreshCode() == null ? ""
							: pform.getRefreshCode())
							+ "if(parent.mframeid){doShowAssociatorlHistory();}";
				} else {
					strJs = (pform.getRefreshCode() == null ? ""
							: pform.getRefreshCode())
							+ "if(parent.mframeid){if(confirm('是否显示套餐明细'))doShowAssociatorlHistory();}";
				}
				pform.setRefreshCode(strJs);
			}

	}

	/*
	 * 找到配件的库存
	 */
	public MS_V_INVDetail loadProductInvInfo(Long pid, MetaActionForm form) {
		// Returns the first stock record for the product in the material bill's warehouse, or
		// null. A hint is sent when a second record also has stock, and errors return null.
		MS_V_INVDetail pinv = null;
		try {
			if (pid == null)
				return pinv;
			List l = getCommand(form).loadProdcutINV(pid, ((MS_SVBill) form.getMetaObject()).getOut_materialbill().getWh_id().getId());
			
			if (l == null || l.size() == 0) {
				return pinv;
			} else {
				pinv = (MS_V_INVDetail) l.get(0);

				if (l.size() > 1
						&& ((MS_V_INVDetail) l.get(1)).getCqty() > 0)
					form.addUpdateList("hintMsg", "该商品有多笔库存记录，已自动默认第一笔，请检查默认仓库信息是否准确");
				pinv.initMaster();
			}

		} catch (Exception e) {

		}
		return pinv;

	}
	
	/**
	 * 按当前客户的身份重新计算配件与项目的价格
	 * 
	 */
	public String  updatePriceByCustType(MetaActionForm form, boolean isChangeVehicle) {
		String srtn = null;
		try {
			String detailListName = "";
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
			
			List l = metaObject.getOut_materialbill().getBilldetaillist();
			MS_INVBillDetail onemetaObject = null;
			
			MS_SVBillCommand cmd = (MS_SVBillCommand) this.getCommand(form);
			MS_CustomerBase customer = metaObject.getCust();
			((MS_SVBillActionForm)form).initCust(true);
			boolean needupdate = false;
			detailListName = this.getDetailListName(1,metaObject.getBilltype()) ;
			//把配件的总额恢复
			metaObject.getOut_materialbill().setNeedsave(true);
			for (int i = 0; i < l.size(); i++) {
				onemetaObject = (MS_INVBillDetail) l.get(i);
				if (onemetaObject.isEmpty())
					continue;
				// Only account type 0 rows are repriced, so card, insurance and other rows keep
				// their prices.
				if (onemetaObject.getAcct_type()!=null&&onemetaObject.getAcct_type().intValue() == 0) {
					onemetaObject.getProduct().initMaster();
					// Each acct_type 0 row first takes its old amount, tax and quantity out of
					// both bill totals. The adds after calculateAll below put the recomputed values back. If the
					// order changed or either half were dropped, the totals would count the row
					// twice or lose it.
					metaObject.getOut_materialbill().caculateTTLAmt (0,new Double(-onemetaObject.getAmount().doubleValue()),
							new Double(-onemetaObject.getAmount_ntax().doubleValue()));
					metaObject.getOut_materialbill().caculateTTLQty(0,new Double(-onemetaObject.getQty().doubleValue()));
					
					metaObject.caculateTTLAmt(1,new Double(-onemetaObject.getAmount().doubleValue()),
							new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type()) ;
					
					// Bills from elsewhere (bill_from above 0) only raise a discount: a card
					// discount of 10 replaces 5 but not 15. Other bills take the new discount as
					// it is.
					if( metaObject.getBill_from()!=null&&metaObject.getBill_from().intValue()>0){
						if(customer!=null){
							Double agio = cmd.loadAssociatorlProductAgio(onemetaObject.getProduct(),customer,metaObject.getAssociatorl());
							if(agio!=null )
							if(onemetaObject.getAgio()==null||agio>onemetaObject.getAgio())
								onemetaObject.setAgio(agio);
						}
					}else{
						if(customer!=null){
							onemetaObject.setAgio( cmd.loadAssociatorlProductAgio(onemetaObject.getProduct(),customer,metaObject.getAssociatorl()));
						}
					}
					
					// The price is reset only when the row still has the product's own name and
					// either sv011 is on or the row is unissued.
					if( onemetaObject.getProduct().getItem_name().equals( onemetaObject.getItem_name()) && (SysSet.sv011 ||  onemetaObject.getStatus().intValue()==0) )
						onemetaObject.setO_price( cmd.getSCPrice( onemetaObject.getProduct(),customer,onemetaObject.getItemattribute().getPo_price(),null));
				
					onemetaObject.calculateAll(metaObject.getOut_materialbill().getTax_flag());
					
					metaObject.getOut_materialbill().caculateTTLAmt(0,
							onemetaObject.getAmount(),
							onemetaObject.getAmount_ntax());
					metaObject.getOut_materialbill().caculateTTLQty(0,onemetaObject.getQty());
					metaObject
					.caculateTTLAmt(1,
							onemetaObject.getAmount(),
							onemetaObject.getTax_amt(), onemetaObject.getAcct_type());
					
					form.addUpdateList(detailListName
							+ i + "].agio",onemetaObject.getAgio().doubleValue()+"");
					form.addUpdateList(detailListName
							+ i + "].tax_amt",onemetaObject.getTax_amt().doubleValue()+"");
					form.addUpdateList(detailListName
							+ i + "].o_amount",onemetaObject.getO_amount().doubleValue()+"");
					form.addUpdateList(detailListName
							+ i + "].amount",onemetaObject.getAmount().doubleValue()+"");
					form.addUpdateList(detailListName
							+ i + "].o_price",onemetaObject.getO_price().doubleValue()+"");
					needupdate = true;
				
				}
			}
			l = metaObject.getSvitemdetaillist();
			if (l != null && l.size() != 0) {
				MS_SVItemDetail itemdetail = null;
				boolean iscarditem = false;
				Object[] associatorlitem = null;
				Double[] sv_d = null;
				detailListName = this.getDetailListName(0,metaObject.getBilltype()) ;
				for (int i = 0; i < l.size(); i++) {
					itemdetail = (MS_SVItemDetail) l.get(i);
					if (itemdetail.isEmpty())
						continue;
					if (itemdetail.getAcct_type()!=null && itemdetail.getAcct_type().intValue() == 0) {
						itemdetail.getSv_item().initMaster();
						// Service rows go to tab 0's totals, while materials above went to tab
						// 1's.
						metaObject.caculateTTLAmt(0,
								new Double(-itemdetail.getAmount().doubleValue()),
								new Double(-itemdetail.getTax_amt().doubleValue()), itemdetail.getAcct_type()) ;
						((MS_SVBillActionForm) form).initCust(false);
						
						sv_d = null;
						// Category-priced items use the category rates, others the general price.
						if( !itemdetail.getSv_item().getIs_same_price() && (metaObject.getVehicle().getVehicle_category() !=null && !metaObject.getVehicle().getVehicle_category().isEmpty())){
							sv_d = cmd.getSvPrice(itemdetail.getSv_item(),
									 metaObject.getCust(),false);
							
						}else{
							sv_d =cmd.getSvPrice(itemdetail.getSv_item(),
									 metaObject.getCust(),true);
						}
						if( !metaObject.getAssociatorl().isEmpty())
							associatorlitem = cmd.loadAssociatorlSVItemByID(itemdetail.getSv_item().getId(), metaObject.getAssociatorl().getId());
						
						if (associatorlitem != null) {
							iscarditem = ((Boolean) associatorlitem[0]).booleanValue();
							if (iscarditem == true) {
								itemdetail.setAcct_type(new Integer(3));

								itemdetail
										.setCard_seq((Long) associatorlitem[3]);
							}else{
								itemdetail.setAgio((Double)associatorlitem[1]);
							}
						}else{
							if( metaObject.getBill_from()!=null&&metaObject.getBill_from().intValue()>0){
								if(metaObject.getCust().getService_agio()!=null)
									if(itemdetail.getAgio()==null||metaObject.getCust().getService_agio()>itemdetail.getAgio())
										itemdetail.setAgio(metaObject.getCust().getService_agio());
							}else
								itemdetail.setAgio(metaObject.getCust().getService_agio());
						}
						
					
						
						if( itemdetail.getItem_type().getF_value3()!=null && itemdetail.getItem_type().getF_value3().intValue()==1)
							itemdetail.setAgio(new Double(0));
						// Renamed rows keep their price, and isChangeVehicle decides whether
						// standard hours are reset too.
						if (itemdetail.sv001()) {
							if (itemdetail.getSv_item()
								.getServiceitem_name().equals(
										itemdetail.getSv_item_name())) {
								if (iscarditem) {
									if (isChangeVehicle)
										itemdetail.setStd_man_hour(new Double(1));
									itemdetail
											.setO_price((Double) associatorlitem[2]);
								} else {
									if (isChangeVehicle)
										itemdetail.setStd_man_hour(sv_d[0]);
			
									itemdetail.setO_price(metaObject.getCust().getGs_price());
								}
								
								
							}
							itemdetail
									.calculateAmount(metaObject.getTax_flag());
							itemdetail.calculateJtAmount();
							
						} else {
							if (
									itemdetail.getSv_item()
										.getServiceitem_name().equals(
												itemdetail.getSv_item_name())) {
								if (iscarditem)
									itemdetail
											.setO_amount((Double) associatorlitem[2]);
								else
									itemdetail
											.setO_amount(sv_d[1]);
							}
							itemdetail
									.calculateAmountByOAmt(metaObject.getTax_flag());
						}
						metaObject.caculateTTLAmt(0,
								itemdetail.getAmount(),
								itemdetail.getTax_amt(), itemdetail.getAcct_type());
						// iscarditem and associatorlitem are reset so the next row starts clean.
						needupdate = true;
						iscarditem = false;
						associatorlitem = null;
						
						
						form.addUpdateList(detailListName
								+ i + "].acct_type_id.description",itemdetail.getAcct_type_id().getDescription());
						form.addUpdateList(detailListName
								+ i + "].tax_amt",itemdetail.getTax_amt().toString());
						
						form.addUpdateList(detailListName
								+ i + "].std_man_hour",itemdetail.getStd_man_hour().toString());
						form.addUpdateList(detailListName
								+ i + "].o_price",itemdetail.getO_price().toString());
						form.addUpdateList(detailListName
								+ i + "].o_amount",itemdetail.getO_amount().toString());
						form.addUpdateList(detailListName
								+ i + "].amount",itemdetail.getAmount().toString());
						form.addUpdateList(detailListName
								+ i + "].jt_man_hour",itemdetail.getJt_man_hour().toString());
						form.addUpdateList(detailListName
								+ i + "].jt_amt",itemdetail.getJt_amt().toString());
						form.addUpdateList(detailListName
								+ i + "].agio",itemdetail.getAgio().toString());
					}

				}
			}
			// The message and addUpdateField(-1) follow repriced parts or service items.
			if (needupdate) {
				// The message and addUpdateField(-1) follow only when at least one row was
				// repriced.
				srtn = "系统根据新选客户的身份，重新计算过配件与项目的价格，请重新检查配件与项目价格是否正确！";
				((MS_SVBillActionForm)form).addUpdateField(-1);
			}
		} catch (Exception e) {
			srtn = StringUtils.defaultString(e.getMessage(), e.toString());
		}
		
		return srtn;
	}


	public boolean canEditCustomer(MetaActionForm form) {
		// Admins may always edit. Others need edit right in module 001_032, and a missing right or
		// an error means no.
		try {
			if (form.getCurruser().isAdmin())
				return true;
			String umr = form.getUserModuleRight("001_032");
			if (umr == null) return false;
			UserRight ur = new UserRight(umr);
			return ur.canEdit();

		} catch (Exception e) {
			return false;
		}
	}

	public boolean isINVBillOrSvBill() {
		return true;
	}

	public String insertDetail(MetaActionForm form) {
		// Inserts a new blank row at the current real row of the current tab and points the page
		// there. Errors go to errmessage, and the return value is always null.
		String errormessage = null;
		try {
			int ni = form.getDetail_current();
			List list = form.getMetaObject().getDetailList(ni);
			if (list == null) list = new ArrayList();
			int crow = form.getCurrentRealrow();
			MetaObject object = form.getMetaObject().createDetailMetaObject(ni);
			list.add(crow, object);
			form.getMetaObject().setDetailList(ni, list);
			form.getMetaObject().updatePageInfo(ni, crow);
		} catch (GeneralFailureException e) {
			form.setErrmessage(e.getMessage());
		} catch (Exception e) {
			form.setErrmessage(e.getMessage());
		}

		return errormessage;
	}

	@Override
	public ActionForward executeOpen(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			form.initForm();
			// SV_ID opens a saved bill the normal way; otherwise a quote id (billid) is required.
			String sv_id = request.getParameter("SV_ID");
			String svbillid = request.getParameter("billid");//获取对应的报价单ID

			String svbid = request.getParameter("bsvid");        //获取对应的维修单ID
			if (sv_id != null) {
				//(sv_id != null) 以维修单显示;
				return super.executeOpen(actionMapping, form, request, response);
			} else if (svbillid == null || svbillid.trim().equals("")) {
				//如果没有报价单的id,直接抛一个异常！
				throw new GeneralFailureException("报价单尚未存档，不可增加维修单！");
			}

			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			// The quote is loaded by id, and a missing quote is refused.
			MS_SVBJMaster svbill = (MS_SVBJMaster) cmd.load(new MS_SVBJMaster(new Long(svbillid)));
			//根据从报价界面传递过来的报价单ID查询报价单资料
			if (svbill == null) {
				throw new GeneralFailureException("报价单资料已不存在，不可查看附表！");
			}

			MS_SVBill metaObject = new MS_SVBill();
			//判断传入的ID是否为空,如果不为空 并且还有维修单
			if (svbid != null && !svbid.equals("null") && svbid.length() != 0) {
				ResultSet rs = cmd.getDAO().executeBySQL("select TOP 1 SV_ID FROM ms_svMaster where BJ_BILL_ID = " + svbillid);
				if (rs.next()) {
					svbid = rs.getString(1);
				}
				metaObject.setId(new Long(svbid));
			}

			metaObject = (MS_SVBill) cmd.load(metaObject);

			// With no bill, one is built from the quote, saved with validateKey cleared, and
			// linked back through updateBJ_BILL_ID. validateKey is then restored to the bill type.
			if (metaObject == null || metaObject.isEmpty()) {
				this.createNewBill(svbill, (MS_SVBillActionForm) form);
				((MS_SVBill) form.getMetaObject()).setValidateKey(null);
				saveForm(form, request);
				cmd.updateBJ_BILL_ID(svbill.getId(), (MS_SVBill) form.getMetaObject());
				((MS_SVBill) form.getMetaObject()).setValidateKey(((MS_SVBill) form.getMetaObject()).getBilltype());

			} else {
				form.setMetaObject(metaObject);
				form.setEvent_bak("update");
				//状态未知或已完工审核的维修单不载入报价单明细
				if (metaObject != null && (metaObject.getBill_status() == null || metaObject.getBill_status().intValue() >= 3)) {
					if (metaObject != null && metaObject.getBill_status() != null && metaObject.getBill_status().intValue() >= 3) {
						form.setRefreshCode("alert('此报价单对应的维修单已完工审核，系统不会载入将报价单中的明细载入到维修单！')");
					}
				} else if (metaObject == null) {
					createNewBill(svbill, (MS_SVBillActionForm) form);
				} else {
					List itemlist, billitemList;
					List invlist, billinvList;
					int itemsize, invSize;
					MS_V_INVDetail pinv = null;
					boolean itemflag = true;
					boolean invflag = true;
					MS_SVBJItemDetail oneitemrow = null;
					MS_SVItemDetail item = null;
					MS_INVBillDetail invitem = null;

					MS_SVBJMaterialDetail onematerialrow = null;
					MS_INVBillDetail attachmaterialrow = null;
					MS_SVItemDetail attachitemrow = null;

					// Header fields and amounts are copied from the quote onto the open bill.
					MS_SVBill attachbill = (MS_SVBill) form.getMetaObject();
					attachbill.setTax_id(svbill.getTax_id());
					attachbill.setTax_rate(svbill.getTax_rate());
					attachbill.setTax_amt(svbill.getTax_amt());

					// 制单人的自动载入
					attachbill.setLister((MS_Staff_Base) svbill.getLister().colon());

					// 维修类型的自动载入
					attachbill.setSv_type_id(svbill.getSv_type_id());

					// 送厂日期取系统时间
					attachbill.setIn_date(DateUtil.getTodayTimeFormat());

					// 载入送厂里程
					attachbill.setIn_milimetre(svbill.getIn_milimetre());

					// 载入养保次数
					attachbill.setYb_number(svbill.getYb_number());

					// 载入车辆状态
					attachbill.setVehicle_status(svbill.getVehicle_status());

					// 载入结算状态
					attachbill.setReceive_pay(svbill.getReceive_pay());

					// 收款金额，保险理赔 ，银行卡，现金，挂帐，减免，其他理赔等费用从报价单载入维修单
					attachbill.setSb_amt(svbill.getSb_amt());
					attachbill.setBx_amt(svbill.getBx_amt());
					attachbill.setCard_amt(svbill.getCard_amt());
					attachbill.setCl_amt(svbill.getCl_amt());
					attachbill.setGs_amt(svbill.getGs_amt());
					attachbill.setGl_pre(svbill.getGl_pre());
					attachbill.setGl_amt(svbill.getGl_amt());
					attachbill.setOrther_cost(svbill.getOrther_cost());

					// 载入客户应付，折让金额，实收金额
					attachbill.setCust_amt(svbill.getCust_amt());
					attachbill.setAgio_amt(svbill.getAgio_amt());
					attachbill.setAr_amt(svbill.getAr_amt());
					itemlist = svbill.getDetailList(0);//获取报价单项目
					billitemList = attachbill.getDetailList(0);//获取维修单项目
					itemsize = billitemList.size();
					itemflag = true;
					if (itemlist != null && itemlist.size() > 0) {
						//根据报价单的项目表循环判断，出现维修单没有的项目直接追加
						for (int i = 0; i < itemlist.size() - 1; i++) {
							itemflag = true;
							oneitemrow = (MS_SVBJItemDetail) itemlist.get(i);
							for (int j = 0; j < itemsize - 1; j++) {
								item = (MS_SVItemDetail) billitemList.get(j);
								//根据从报价单循环的ID来判断是否存在维修单，存在的话就不载入！
								if (item == null || item.getSv_item() == null || item.getSv_item().getId() == null) {
									continue;
								} else if (oneitemrow == null || oneitemrow.getSv_item() == null || oneitemrow.getSv_item().getId() == null) {
									itemflag = false;
								} else {
									if (item.getSv_item().getId().longValue() == oneitemrow.getSv_item().getId().longValue()) {
										itemflag = false;
										break;
									}
								}
							}
							if (itemflag) {
								attachitemrow = new MS_SVItemDetail();
								attachitemrow.setSv_item((MS_ServiceItemBase) oneitemrow.getSv_item().colon());
								attachitemrow.setSv_item_name(oneitemrow.getSv_item_name());
								attachitemrow.setAcct_type(oneitemrow.getAcct_type());
								attachitemrow.setAcct_type_id(oneitemrow.getAcct_type_id());
								attachitemrow.setStd_man_hour(oneitemrow.getStd_man_hour());
								attachitemrow.setStd_hour_amt(oneitemrow.getStd_hour_amt());
								attachitemrow.setJt_man_hour(oneitemrow.getJt_man_hour());
								attachitemrow.setJt_amt(oneitemrow.getJt_amt());
								attachitemrow.setO_price(oneitemrow.getO_price());
								attachitemrow.setTax_rate(oneitemrow.getTax_rate());
								attachitemrow.setO_amount(oneitemrow.getO_amount());
								attachitemrow.setAgio(oneitemrow.getAgio());
								attachitemrow.setAmount(oneitemrow.getAmount());
								attachitemrow.setAmount_ntax(oneitemrow.getAmount_ntax());
								attachitemrow.setRemark(oneitemrow.getRemark());

								if (!attachitemrow.isEmpty() && StringUtils.isEmpty(attachitemrow.getM_log())) {
									attachitemrow.setM_log(form.getCurruser().getStaff_name() + "   " + DateUtil.dateToString(new Date(System.currentTimeMillis()), 0));
								}
								billitemList.add(attachitemrow);
							}
						}
						attachbill.setSvitemdetaillist(billitemList);
					}

					// With sv030 equal to 1 the quote's materials are merged the same way, matched
					// by product id.
					if (SysSet.sv030 == 1) {
						//料件明细绑定
						invlist = svbill.getDetailList(1);//获取报价单材料
						billinvList = attachbill.getDetailList(1);//获取维修单材料
						invSize = billinvList.size();
						invflag = true;
						if (invlist != null && invlist.size() > 0) {
							for (int i = 0; i < invlist.size() - 1; i++) {
								onematerialrow = (MS_SVBJMaterialDetail) invlist.get(i);
								for (int j = 0; j < invSize - 1; j++) {
									invflag = true;
									invitem = (MS_INVBillDetail) billinvList.get(j);
									if (invitem == null || invitem.getProduct() == null || invitem.getProduct().getId() == null) {
										continue;
									} else if (onematerialrow == null || onematerialrow.getProduct() == null || onematerialrow.getProduct().getId() == null) {
										invflag = false;
									} else {
										if (invitem.getProduct().getId().longValue() == onematerialrow.getProduct().getId().longValue()) {
											invflag = false;
											break;
										}
									}

								}
								if (invflag) {
									attachmaterialrow = new MS_INVBillDetail();
									attachmaterialrow.setProduct((MS_Product) onematerialrow.getProduct().colon());
									attachmaterialrow.setItem_name(onematerialrow.getItem_name());
									attachmaterialrow.setItemattribute((MS_ItemPeculiarity) onematerialrow.getItemattribute().colon());
									attachmaterialrow.setJs_qty(onematerialrow.getQty());
									attachmaterialrow.setJs_unit(onematerialrow.getUnit());
									attachmaterialrow.setUnittype(onematerialrow.getUnittype());
									attachmaterialrow.setUnitqty(onematerialrow.getUnitqty());
									attachmaterialrow.setPrice(onematerialrow.getPrice());
									attachmaterialrow.setTax_rate(onematerialrow.getTax_rate());
									attachmaterialrow.setAmount(onematerialrow.getAmount());
									attachmaterialrow.setAmount_ntax(onematerialrow.getAmount_ntax());
									attachmaterialrow.setModel(onematerialrow.getModel());
									attachmaterialrow.setItem_desc(onematerialrow.getItem_desc());
									attachmaterialrow.setProducing_area(onematerialrow.getProducing_area());
									attachmaterialrow.setRemark(onematerialrow.getRemark());
									attachmaterialrow.setAcct_type(onematerialrow.getAcct_type());
									attachmaterialrow.setAcct_type_id(onematerialrow.getAcct_type_id());
									attachmaterialrow.setJs_type(onematerialrow.getJs_type());
									attachmaterialrow.setO_price(onematerialrow.getO_price());
									attachmaterialrow.setO_amount(onematerialrow.getO_amount());
									attachmaterialrow.setAgio(onematerialrow.getAgio());

									attachmaterialrow.setItem_type(onematerialrow.getItem_type());
									// Stock comes from any warehouse. Without it, the product's
									// attribute and the user's warehouse are used.
									pinv = loadProductInvInfo1(onematerialrow.getProduct().colon().getId(), form);

									//查不到库存信息时，料件属性取产品的，仓库取当前用户的
									if (pinv == null) {
										attachmaterialrow.setItemattribute(((MS_Product) onematerialrow.getProduct().colon()).getItemattribute());
										attachmaterialrow.setWh((MS_Warehouse) form.getCurruser().getWhinfo().colon());
									} else {
										attachmaterialrow.setItemattribute(pinv.getItemattribute());
										attachmaterialrow.setWh(pinv.getWh());
									}
									attachmaterialrow.setKh_price(onematerialrow.getProduct().getNetstock());
									attachmaterialrow.setSc_price(onematerialrow.getProduct().getRetail_price());
									attachmaterialrow.setKcqty(cmd.getProductKCQty(onematerialrow.getProduct(), attachmaterialrow.getCode()));
									billinvList.add(attachmaterialrow);
								}
							}
							attachbill.getOut_materialbill().setBilldetaillist(billinvList);
						}
					}
					((MS_SVBill) form.getMetaObject()).setValidateKey(null);
					// The merged bill is saved and linked like a new one.
					saveForm(form, request);
					cmd.updateBJ_BILL_ID(svbill.getId(), (MS_SVBill) form.getMetaObject());

					metaObject.initObjects();
					((MS_SVBill) form.getMetaObject()).setValidateKey(((MS_SVBill) form.getMetaObject()).getBilltype());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			form.setErrmessage(e.getMessage());
		} finally {
			// After any error a fresh bill replaces the form's bill.
			if (form.getErrmessage() != null) createForm(form);
		}
		return findForward(actionMapping, form);
	}


    /**
     * 构建单据
     */
    public void createNewBill(MS_SVBJMaster svbill, MS_SVBillActionForm form) {
        MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
        try {
            // An empty form first gets a fresh bill, flagged as from a quote so createForm skips
            // loading the vehicle list.
            if (form.getMetaObject() == null || form.getMetaObject().isEmpty()) {
                form.setFromBj(true);
                this.createForm(form);
            }
            MS_SVBill attachbill = (MS_SVBill) form.getMetaObject();
            // Vehicle, department, staff and lister are clones, while customer and card are the
            // quote's own objects.
            attachbill.setVehicle((MS_Vehicle) svbill.getVehicle().colon());
            attachbill.setDept((MS_Dept) svbill.getDept().colon());
            attachbill.setStaff((MS_Staff_Base) svbill.getStaff().colon());
            attachbill.setTax_id(svbill.getTax_id());
            attachbill.setTax_rate(svbill.getTax_rate());
            attachbill.setTax_amt(svbill.getTax_amt());
            attachbill.setLister((MS_Staff_Base) svbill.getLister().colon());
            attachbill.setSv_type_id(svbill.getSv_type_id());
            attachbill.setIn_date(DateUtil.getTodayTimeFormat());
            attachbill.setIn_milimetre(svbill.getIn_milimetre());
            attachbill.setYb_number(svbill.getYb_number());
            attachbill.setVehicle_status(svbill.getVehicle_status());
            attachbill.setReceive_pay(svbill.getReceive_pay());
            attachbill.setSb_amt(svbill.getSb_amt());
            attachbill.setBx_amt(svbill.getBx_amt());
            attachbill.setCard_amt(svbill.getCard_amt());
            attachbill.setCl_amt(svbill.getCl_amt());
            attachbill.setGs_amt(svbill.getGs_amt());
            attachbill.setGl_pre(svbill.getGl_pre());
            attachbill.setGl_amt(svbill.getGl_amt());
            attachbill.setOrther_cost(svbill.getOrther_cost());
            attachbill.setCust_amt(svbill.getCust_amt());
            attachbill.setAgio_amt(svbill.getAgio_amt());
            attachbill.setAr_amt(svbill.getAr_amt());
            attachbill.setCust(svbill.getCust());
            attachbill.setDesk_clerk(svbill.getDesk_clerk());
            attachbill.setDriver_name(svbill.getDriver_name());
            attachbill.setDriver_mobile_tel(svbill.getDriver_mobile_tel());
            attachbill.setDriver_tel(svbill.getDriver_tel());
            attachbill.setAssociatorl(svbill.getAssociatorl());
            attachbill.setSb_factory(svbill.getSb_factory());
            attachbill.setBill_date(DateUtil.getTodayFormat());

            attachbill.setBilltype(svbill.getBilltype());
            attachbill.setCode(attachbill.getCode());

            attachbill.setBj_bill_id(svbill.getId());
            // 自动带钥匙
            if (attachbill.getVehicle().getCode() != null && attachbill.getVehicle().getCode().trim().length() > 0
                    && attachbill.getKey_no().isEmpty()) {
                MS_SVJCMaster svmetaobject = null;
                MS_SVJCCommand svjccmd = new MS_SVJCCommand();
                svmetaobject = svjccmd.getSVJCMasterByVehicle(attachbill);
                if (svmetaobject != null && !svmetaobject.isEmpty() && "SV001".equals(attachbill.getBilltype())) {
                    svmetaobject.initObjects();
                    attachbill.setKey_no(svmetaobject.getKey_no());
                    attachbill.setSv_maintenance(svmetaobject.getStaff_id());
                    form.setRefreshCode((form.getRefreshCode() == null ? "" : form.getRefreshCode())
                            + "\nif(parent.mframeid){parent.mframeid.showKeyColor();}");
                }
            }
            // 服务项目
            MS_SVBJItemDetail oneitemrow = null;
            MS_SVItemDetail attachitemrow = null;
            List itemlist = svbill.getDetailList(0);
            if (itemlist != null && itemlist.size() > 0) {
                List attachitemlist = new ArrayList();
                // Every quote item becomes a service row with the same prices and amounts.
                for (int i = 0; i < itemlist.size(); i++) {
                    oneitemrow = (MS_SVBJItemDetail) itemlist.get(i);
                    attachitemrow = new MS_SVItemDetail();
                    attachitemrow.setSv_item((MS_ServiceItemBase) oneitemrow.getSv_item().colon());
                    attachitemrow.setSv_item_name(oneitemrow.getSv_item_name());
                    attachitemrow.setAcct_type(oneitemrow.getAcct_type());
                    attachitemrow.setAcct_type_id(oneitemrow.getAcct_type_id());
                    attachitemrow.setStd_man_hour(oneitemrow.getStd_man_hour());
                    attachitemrow.setStd_hour_amt(oneitemrow.getStd_hour_amt());
                    attachitemrow.setJt_man_hour(oneitemrow.getJt_man_hour());
                    attachitemrow.setJt_amt(oneitemrow.getJt_amt());
                    attachitemrow.setO_price(oneitemrow.getO_price());
                    attachitemrow.setTax_rate(oneitemrow.getTax_rate());
                    attachitemrow.setO_amount(oneitemrow.getO_amount());
                    attachitemrow.setAgio(oneitemrow.getAgio());
                    attachitemrow.setAmount(oneitemrow.getAmount());
                    attachitemrow.setAmount_ntax(oneitemrow.getAmount_ntax());
                    attachitemrow.setRemark(oneitemrow.getRemark());
                    if (!attachitemrow.isEmpty() && StringUtils.isEmpty(attachitemrow.getM_log())) {
                        attachitemrow.setM_log(form.getCurruser().getStaff_name() + "   "
                                + DateUtil.dateToString(new Date(System.currentTimeMillis()), 0));
                    }
                    attachitemlist.add(attachitemrow);
                }
                attachbill.setSvitemdetaillist(attachitemlist);
            }
            // 出库材料
            if (SysSet.sv030 == 1) {
                MS_SVBJMaterialDetail onematerialrow = null;
                MS_INVBillDetail attachmaterialrow = null;
                List invlist = svbill.getDetailList(1);
                if (invlist != null && invlist.size() > 0) {
                    List attachmateriallist = new ArrayList();
                    for (int i = 0; i < invlist.size(); i++) {
                        onematerialrow = (MS_SVBJMaterialDetail) invlist.get(i);
                        attachmaterialrow = new MS_INVBillDetail();
                        attachmaterialrow.setProduct((MS_Product) onematerialrow.getProduct().colon());
                        attachmaterialrow.setItem_name(onematerialrow.getItem_name());
                        attachmaterialrow.setItemattribute(
                                (MS_ItemPeculiarity) onematerialrow.getItemattribute().colon());
                        attachmaterialrow.setJs_qty(onematerialrow.getQty());
                        attachmaterialrow.setJs_unit(onematerialrow.getUnit());
                        attachmaterialrow.setUnittype(onematerialrow.getUnittype());
                        attachmaterialrow.setUnitqty(onematerialrow.getUnitqty());
                        attachmaterialrow.setPrice(onematerialrow.getPrice());
                        attachmaterialrow.setTax_rate(onematerialrow.getTax_rate());
                        attachmaterialrow.setAmount(onematerialrow.getAmount());
                        attachmaterialrow.setAmount_ntax(onematerialrow.getAmount_ntax());
                        attachmaterialrow.setModel(onematerialrow.getModel());
                        attachmaterialrow.setItem_desc(onematerialrow.getItem_desc());
                        attachmaterialrow.setProducing_area(onematerialrow.getProducing_area());
                        attachmaterialrow.setRemark(onematerialrow.getRemark());
                        attachmaterialrow.setAcct_type(onematerialrow.getAcct_type());
                        attachmaterialrow.setAcct_type_id(onematerialrow.getAcct_type_id());
                        attachmaterialrow.setJs_type(onematerialrow.getJs_type());
                        attachmaterialrow.setO_price(onematerialrow.getO_price());
                        attachmaterialrow.setO_amount(onematerialrow.getO_amount());
                        attachmaterialrow.setAgio(onematerialrow.getAgio());
                        attachmaterialrow.setItem_type(onematerialrow.getItem_type());

                        MS_V_INVDetail pinv = loadProductInvInfo1(
                                onematerialrow.getProduct().colon().getId(), form);
                        if (pinv == null) {
                            attachmaterialrow.setItemattribute(((MS_Product) onematerialrow.getProduct().colon()).getItemattribute());
                            attachmaterialrow.setWh((MS_Warehouse) form.getCurruser().getWhinfo().colon());
                        } else {
                            attachmaterialrow.setItemattribute(pinv.getItemattribute());
                            attachmaterialrow.setWh(pinv.getWh());
                        }
                        attachmaterialrow.setKh_price(onematerialrow.getProduct().getNetstock());
                        attachmaterialrow.setSc_price(onematerialrow.getProduct().getRetail_price());
                        attachmaterialrow.setKcqty(
                                cmd.getProductKCQty(onematerialrow.getProduct(), attachmaterialrow.getCode()));
                        attachmateriallist.add(attachmaterialrow);
                    }
                    attachbill.getOut_materialbill().setBilldetaillist(attachmateriallist);
                }
                form.initDetail();
                form.getMetaObject().updatePageInfo();
            }
        } catch (Exception e) {
            logger.error(e);
            form.setErrmessage(e.getMessage());
        }
    }

    // 当没有仓库物料信息时，则取产品信息
    public MS_V_INVDetail loadProductInvInfo1(Long pid, MetaActionForm form) {
        // Like loadProductInvInfo but without a warehouse filter. Returns the first record or
        // null, including on errors.
        MS_V_INVDetail pinv = null;
        try {
            if (pid == null) {
                return pinv;
            }
            List l = getCommand(form).loadProdcutINV(pid);
            if (l == null || l.size() == 0) {
                return pinv;
            }
            pinv = (MS_V_INVDetail) l.get(0);
            pinv.initMaster();
        } catch (Exception e) {
        }
        return pinv;
    }

    // 推算下次保养日期
    public void cacluateNextBY(MS_SVBill metaObject, MetaActionForm form) {
        try {
            // preml is the mileage at the base date: engine_bxq, or vin_bxq when the base date
            // falls back to the last visit.
            double preml = metaObject.getVehicle().getEngine_bxq() == null ? 0
                    : metaObject.getVehicle().getEngine_bxq().doubleValue();
            String basedate = metaObject.getVehicle().getLmaintain_date(); // 从上次保养日期计算
            String predate = basedate;
            // The service interval is vehicle_frame_bxq, else the model's weight field, else 5000
            // km.
            double cglc = metaObject.getVehicle().getVehicle_frame_bxq() == null ? 0
                    : metaObject.getVehicle().getVehicle_frame_bxq().doubleValue(); // 保养间隔里程
            if (cglc == 0) {
                cglc = metaObject.getVehicle().getProduct().getWeight() == null ? 0
                        : metaObject.getVehicle().getProduct().getWeight().doubleValue();
            }
            if (cglc == 0) {
                cglc = 5000; // 默认5千公里
            }
            // For a service type with f_value1 1, the next service mileage is the in-mileage plus
            // the interval, and the next date counts from the in-date.
            if (metaObject.getSv_type_id() != null && !metaObject.getSv_type_id().isEmpty()
                    && metaObject.getSv_type_id().getF_value1() != null
                    && metaObject.getSv_type_id().getF_value1().doubleValue() == 1) { // 定期保养
                double inmi = metaObject.getIn_milimetre() == null ? 0 : metaObject.getIn_milimetre().doubleValue();
                metaObject.getVehicle().setYl_fee(inmi + cglc); // 推算下次保养公里数
                form.addUpdateList("metaObject.vehicle.yl_fee", metaObject.getVehicle().getYl_fee().toString());
                predate = metaObject.getIn_date();
            }
            // 无上次保养日期时取上次进厂日期
            if (basedate == null || basedate.trim().length() == 0) {
                basedate = metaObject.getVehicle().getLast_come_date();
                preml = metaObject.getVehicle().getVin_bxq() == null ? 0
                        : metaObject.getVehicle().getVin_bxq().doubleValue();
            }
            String nextdate = null;
            String indate = DateUtil.getFormatDate(metaObject.getIn_date());
            // An in-date shorter than 10 characters is replaced by today.
            if (indate.length() < 10) {
                indate = DateUtil.getTodayFormat();
            }
            indate = DateUtil.doUseToStdDate(indate, 1, 2);
            if (predate != null && predate.trim().length() >= 10) {
                predate = DateUtil.doUseToStdDate(predate, 1, 2);
            } else if (basedate != null && basedate.trim().length() > 0) {
                predate = DateUtil.doUseToStdDate(basedate, 1, 2);
            } else {
                predate = indate;
            }
            // Daily distance is the mileage since the base date divided by the days since. The
            // interval over that distance gives the days to add: 3000 km in 30 days is 100 a day,
            // so a 5000 interval adds 50 days.
            if (basedate != null && basedate.trim().length() > 0) {
                basedate = DateUtil.doUseToStdDate(basedate, 1, 2);
                int nday = Integer.parseInt(DateUtil.caldate(basedate, indate));
                if (nday > 0) {
                    double pm = metaObject.getIn_milimetre() - preml;
                    pm = pm / nday; // 日均公里数
                    if (pm > 0) {
                        nday = (int) (cglc / pm);
                        nextdate = DateUtil.getFormatDate(DateUtil.date_plus_day(predate, nday));
                    }
                }
            }
            // 计算下次按月保养日期
            MS_VehicleProductCommand cmd = new MS_VehicleProductCommand();
            // The model's by_month gives a month interval, 3 when missing or not positive.
            Integer by_month = (Integer) cmd.getDAO().selectByQuery(
                    new StringBuilder("select c.by_month from MS_VehicleProduct c where c.id = ")
                            .append(metaObject.getVehicle().getProduct().getId()).toString());
            String nextdate1 = null;
            int bym = 3;
            if (by_month != null && by_month.intValue() > 0) {
                bym = by_month.intValue();
            }
            // 下次按月保养日期
            nextdate1 = DateUtil.getFormatDate(DateUtil.date_plus_month(predate, bym));
            // The earlier of the mileage date and the month date is kept, compared as formatted
            // strings.
            if (nextdate == null || nextdate1.compareTo(nextdate) < 0) { // 比较哪个时间短
                nextdate = nextdate1;
            }
            // The date is stored on the vehicle, which is marked for saving, and sent to the page.
            metaObject.getVehicle().setQuarter_check_date(nextdate);
            metaObject.getVehicle().setNeedsave(true);
            form.addUpdateList("metaObject.vehicle.quarter_check_date", metaObject.getVehicle().getQuarter_check_date());
        } catch (Exception e) {
            logger.error(e);
        }
    }

    // 根据已选的维修站自动将车辆关联的接待人员或关联的客户接待人员带入接待人员框。若没关联人员则取当前用户。
    public void setCustStaff(MS_SVBill metaObject, MS_SVBillActionForm form) {
        // Without a sub-company on the bill's department, the owner's staff or else the current
        // user becomes desk clerk. With one, the vehicle's staff for that sub-company is tried,
        // then the customer's, then the current user.
        MS_SVBillCommand cmd = (MS_SVBillCommand) this.getCommand(form);
        if (metaObject == null || metaObject.getVehicle() == null || metaObject.getVehicle().isEmpty()) {
            return;
        }
        if (metaObject.getDept().getSubCom() == null || metaObject.getDept().getSubCom().isEmpty()) {
            if (metaObject.getVehicle().getOwner().getStaff() != null
                    && !metaObject.getVehicle().getOwner().getStaff().isEmpty()) {
                metaObject.setDesk_clerk(metaObject.getVehicle().getOwner().getStaff());
            } else {
                metaObject.setDesk_clerk(form.getCurruser());
            }
        } else {
            String query = " select vo.staff" + " from com.beltavia.sm.objects.po.MS_VehicleDeptInfo vo"
                    + " where vo.dept= " + metaObject.getDept().getSubCom().getId() + " and vo.vehicle= "
                    + metaObject.getVehicle().getId();

            MS_Staff_Base desk_staff = (MS_Staff_Base) cmd.getDAO().selectByQuery(query);
            if (desk_staff == null || desk_staff.isEmpty()) {
                query = " select vo.staff" + " from com.beltavia.sm.objects.po.MS_CustDeptInfo vo" + " where vo.dept= "
                        + metaObject.getDept().getSubCom().getId() + " and vo.customer = "
                        + metaObject.getVehicle().getOwner().getId();
                desk_staff = (MS_Staff_Base) cmd.getDAO().selectByQuery(query);
            }
            if (desk_staff != null && !desk_staff.isEmpty()) {
                metaObject.setDesk_clerk(desk_staff);
            } else {
                metaObject.setDesk_clerk(form.getCurruser());
            }
        }
    }

    public void addUpdateTtl(MetaActionForm form) {
        // Sends the bill totals to the page. ttl_ar_amt includes the insurance amount when bx_pay
        // is set, so 500 and 200 give 700.
        MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
        form.addUpdateList("metaObject.cust_amt", metaObject.getCust_amt().doubleValue() + "");
        form.addUpdateList("metaObject.ar_amt", metaObject.getAr_amt().doubleValue() + "");
        form.addUpdateList("metaObject.balance_amt", metaObject.getBalance_amt().doubleValue() + "");
        form.addUpdateList("metaObject.ttl_amt", metaObject.getTtl_amt().doubleValue() + "");
        form.addUpdateList("metaObject.ttl_ar_amt", metaObject.getTtl_ar_amt().doubleValue() + "");
        form.addUpdateList("metaObject.ttl_balance_amt", metaObject.getTtl_balance_amt().doubleValue() + "");
        form.addUpdateList("metaObject.agio_amt", metaObject.getAgio_amt().doubleValue() + "");
        form.addUpdateList("total_agio_amt", metaObject.getAgio_amt().doubleValue() + "");
        form.addUpdateList("ttl_ar_amt",
                (metaObject.getBx_pay().booleanValue()
                        ? metaObject.getBx_amt().doubleValue() + metaObject.getAr_amt().doubleValue()
                        : metaObject.getAr_amt().doubleValue()) + "");
        form.addUpdateList("ttl_balance_amt", metaObject.getBalance_amt().doubleValue() + "");
        form.addUpdateList("ttl_agio_amt", metaObject.getAgio_amt() + "");

    }

    @Override
    public void openForm(MetaActionForm form, HttpServletRequest request) {
        // After the base open, the follow-up list is prepared and customer notes are checked. For
        // non-admins with a must-in warehouse, each filled bad-in row marked old_cl 1 has its
        // warehouse locked.
        super.openForm(form, request);
        MS_SVBillActionForm sForm = (MS_SVBillActionForm) form;
        sForm.initHf();
        this.loadCustNote(form);
        MS_SVBill metaObject = (MS_SVBill) sForm.getMetaObject();
        // 查验操作员是否录入了必须到的仓库。
        MS_INVBillDetail invBillDetail = null;
        List plist = metaObject.getDetailList(2);
        if (plist != null && plist.size() > 0) {
            for (int i = 0; i < plist.size(); i++) {
                invBillDetail = (MS_INVBillDetail) plist.get(i);
                if (!invBillDetail.isEmpty() && !form.getCurruser().isAdmin()
                        && invBillDetail.getOld_cl().intValue() == 1
                        && StringUtils.isNotEmpty(form.getCurruser().getMust_in_wh_code())) {
                    invBillDetail.setIs_must_in_wh(true);
                }
            }
        }
    }

    @Override
    public void loadBill(MetaActionForm form) {
        // Runs the same customer-note check after each load.
        super.loadBill(form);
        this.loadCustNote(form);
    }

    // 加载有无客户通知单
    public void loadCustNote(MetaActionForm form) {
        try {
            // Only runs for bills with a vehicle at status 2, or status 4 when sv0062 is 0, or
            // status 3 when it is nonzero. Material forms check the first reminder flag, status 2
            // the second and other cases the third, and the matching doShowCustNoteByRemind call
            // replaces the refresh code.
            MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
            if (metaObject.getVehicle() == null || metaObject.getVehicle().isEmpty()) {
                return;
            }
            if (metaObject.getBill_status() == null || !(metaObject.getBill_status().intValue() == 2
                    || (SysSet.sv0062 == 0 && metaObject.getBill_status().intValue() == 4)
                    || (SysSet.sv0062 != 0 && metaObject.getBill_status().intValue() == 3))) {
                return;
            }
            boolean haveCustNote = false;
            MS_SVBillCommand cmd = (MS_SVBillCommand) this.getCommand(form);
            boolean ismaterial = false;
            // 出库材料单
            if (form instanceof MS_SVBillOutMaterialForm) {
                ismaterial = true;
            }
            if (ismaterial) {
                haveCustNote = cmd.haveCustNote(metaObject.getVehicle().getId(), null, "1", null, null);
                if (haveCustNote) {
                    form.setRefreshCode("doShowCustNoteByRemind(" + metaObject.getVehicle().getId() + ",1,0,0)");
                }
            } else if (metaObject.getBill_status() != null && metaObject.getBill_status().intValue() == 2) {
                haveCustNote = cmd.haveCustNote(metaObject.getVehicle().getId(), null, null, "1", null);
                if (haveCustNote) {
                    form.setRefreshCode("doShowCustNoteByRemind(" + metaObject.getVehicle().getId() + ",0,1,0)");
                }
            } else {
                haveCustNote = cmd.haveCustNote(metaObject.getVehicle().getId(), null, null, null, "1");
                if (haveCustNote) {
                    form.setRefreshCode("doShowCustNoteByRemind(" + metaObject.getVehicle().getId() + ",0,0,1)");
                }
            }
        } catch (Exception e) {
        }
    }


	/** 
	 * 根据当前时间更新预约状态
	 */
	public void updateStatus(MS_SVBJMaster metaobj) {
		// Sets a quote's booking status: 3 while now is at or before the booked end time, 4 after
		// it. The end time is book_time plus the work hour's f_value3 and f_value4, zero-padded,
		// so 9 and 5 give 09:05. Missing values give 3.
		try {
			MS_SVBJCommand svbjdao =new MS_SVBJCommand();
			Date inTime = new Date(DateUtil.getTodayTimeFormat());
			if(metaobj.getWork_hour().getF_value3() == null || metaobj.getWork_hour().getF_value4()==null ){
				svbjdao.updateStauts(new Integer(3), metaobj.getId());
			}else{
				int f_value3 = metaobj.getWork_hour().getF_value3().intValue();
				String format1 = f_value3<10?"0"+f_value3:f_value3+"";
				int f_value4 = metaobj.getWork_hour().getF_value4().intValue();
				String format2 = f_value4<10?"0"+f_value4:f_value4+"";
				Date bookEndTime = new Date(metaobj.getBook_time()+" "+format1+":"+format2);
				if (inTime.getTime() - bookEndTime.getTime() <= 0) {
					svbjdao.updateStauts(new Integer(3), metaobj.getId());
				}else {
					svbjdao.updateStauts(new Integer(4), metaobj.getId());
				}
			}			
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	public void setSP_Supplier(MS_SVBill metaobj,MetaActionForm form ){
		// Fills the claim supplier (sb_factory) from the department's sp_supplier code when the
		// bill has none, and sends its name to the page.
		if((metaobj.getSb_factory()==null|| metaobj.getSb_factory().isEmpty()) && metaobj.getDept().getSp_supplier()!=null && metaobj.getDept().getSp_supplier().trim().length()>0){
			MS_CustomerBase selcustomer = new MS_CustomerBase(2);
			selcustomer.setCode(metaobj.getDept().getSp_supplier());
			MS_SVBillCommand bcmd = (MS_SVBillCommand)this.getCommand(form);//加载汽车供应商
			selcustomer = (MS_CustomerBase) bcmd.loadByCode(selcustomer);
			if(selcustomer!=null){
				metaobj.setSb_factory(selcustomer);
				form.addUpdateList("metaObject.sb_factory.cust_name", selcustomer.getCust_name());
			}
		}
	}
	@SuppressWarnings("unchecked")
	public MetaRtn loadVehicleProductByCode(MetaActionForm form, MS_Product emptyobj) {
		// Resolves a vehicle model from the typed text: blank gives an empty object, then an exact
		// code match, then a fuzzy search that returns at most 2 hits.
		MetaRtn metartn = new MetaRtn();

		MetaObject metaobj=null;
		String errormessage=null;
		try {
			if (form.getCurrentfieldvalue().trim().length() == 0) {
				metartn.setMetaObject(emptyobj);
				emptyobj.initMaster();				
				return metartn;
			}
			emptyobj.setCode(form.getCurrentfieldvalue());
			BaseCommand cmd = this.getCommand(form);
			metaobj = cmd.loadByCode(emptyobj);

			if (metaobj == null) {
				String query = "select vo from " + emptyobj.getClass().getName()+" vo ";
				String ofilter="";
				
				// Non-admins are limited to shared departments or their own sub-departments, and
				// rows without a department always match.
				if(emptyobj.getDeptFilter()!=null && cmd.getCurrUser()!=null && !cmd.getCurrUser().isAdmin()){
					if(cmd.getCurrUser().getInfo_share()){
						query = query + " left join vo."+emptyobj.getDeptFilter()+" as dept ";
						ofilter=" and (dept.id is null or dept.id in(select da.id from "+
								"com.beltavia.sm.objects.po.MS_DeptShare as ds,MS_Dept as da where ds.staff= "+
								cmd.getCurrUser().getId()+
								" and ds.share_info like '%"+emptyobj.getDeptShareFilter()+"%' "+
								"and da.code like ds.dept.code+'%'))";
					}else if (cmd.getCurrUser().isSubDept()) {
						query = query + " left join vo."+emptyobj.getDeptFilter()+" as dept ";
						ofilter=" and (dept.id is null or dept.code "+cmd.getCurrUser().getRealSubCode()+")";
					}
				}
				// 输入值中的单引号需转义后再拼入查询
				String filterValue = form.getCurrentfieldvalue().replace("'", "''");
				query = query + " where vo.item_type=1 and isnull(vo.blank_out,0)=0 and (vo.code like '%" + filterValue
				+ "%' or vo.item_name like '%"
				+ filterValue + "%' or vo.py_code like '%"
				+ filterValue +"%' )" +ofilter;
				List l = cmd.getDAO().queryTopN(query, 2);
				if (l != null && l.size() > 0) {
					// Two hits take the first and open a selection window with the typed filter.
					if (l.size() == 1) {
						metaobj=(MetaObject) l.get(0);
						metaobj.initObjects();
						metaobj.setNeedsave(false);
					} else {
						metaobj=(MetaObject) l.get(0);
						metaobj.initObjects();
						metaobj.setNeedsave(false);	
						setPopSelectWin(form.getCurrentfocusfield(),
								"vehicleproduct", "mfilter="
								+ form.getCurrentfieldvalue(), form);
					}
				} 
			}
			if (metaobj == null) {
				// With sv032 on, an unknown model is created from the typed name with a notice;
				// otherwise the user is offered the chance to add one.
				if(SysSet.sv032){
					emptyobj.setCode("");
					emptyobj.setItem_name(form.getCurrentfieldvalue());
					emptyobj.initMaster();
					metaobj=emptyobj;
					errormessage="车型不存在，将自动新增新车型!";
				}else if (!this.setConfirmNeedCreate("车型档案不存在，是否增加新车型",
				"vehicleproductAction.do?formname=vehicleproduddctlist&amp;item_form=1",
				"001_040_003", "新增车型档案", "vehicleproductlist",
				 form, 800, 600))
				errormessage = "车型档案不存在，请双击或按F2查询或新增";
			}else{
				metaobj.initMaster();
			}
				
		}catch(Exception e){
			errormessage="读取车型资料发生错误!";
			Debuger.handle(e);
			metaobj=null;
		}
		metartn.setErrmessage(errormessage);
		metartn.setMetaObject(metaobj);
		return metartn;
	}
	
	
	private void doLoadDqby(ActionMapping actionMapping, MetaActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Tells the client whether this vehicle has a maintenance package, through
		// openDqbyFvalue(1) or (0). Errors are rethrown as GeneralFailureException for
		// executeEvent to show.
		String refreshCode = "";
		try {
			MS_SVBillActionForm mform = (MS_SVBillActionForm) form;
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
			MS_SVBillCommand cmd = (MS_SVBillCommand)this.getCommand(form);
			
			MS_VDQBYFvalueQueryCommand dqbyCmd = new MS_VDQBYFvalueQueryCommand();
			dqbyCmd.setCurrUser(cmd.getCurrUser());
			boolean isHaveDqby = dqbyCmd.isHaveDqby(metaObject.getVehicle().getId());
			if(isHaveDqby){
				refreshCode="if(parent.mframeid){parent.mframeid.openDqbyFvalue(1);}";
			}else{
				refreshCode="if(parent.mframeid){parent.mframeid.openDqbyFvalue(0);}";
			}

			mform.setRefreshCode(refreshCode);
		}catch(GeneralFailureException e){
			Debuger.handle(e);
			throw new GeneralFailureException("查询定保套餐错误！");
		} catch (Exception e) {
			Debuger.handle(e);
			throw new GeneralFailureException(e.getMessage());
		} 
	}
}
