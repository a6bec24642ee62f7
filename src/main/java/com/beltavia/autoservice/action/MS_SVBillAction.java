package com.beltavia.autoservice.action;
import com.beltavia.autoservice.cmd.MS_SVBJCommand;
import com.beltavia.autoservice.cmd.MS_SVBillCommand;
import com.beltavia.autoservice.cmd.MS_SVXCCommand;
import com.beltavia.autoservice.cmd.MS_VehicleCommand;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBJMaster;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVXCMaster;
import com.beltavia.autoservice.objects.po.MS_Vehicle;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.action.MS_DetailTableAction;
import com.beltavia.basic.cmd.BaseCommand;
import com.beltavia.basic.form.MS_DetailTableForm;
import com.beltavia.fullvehicle.objects.po.MS_VINVDetail;
import com.beltavia.fullvehicle.objects.po.MS_VSCBill;
import com.beltavia.fullvehicle.objects.po.MS_VSCBillMRDetail;
import com.beltavia.inv.objects.po.MS_INVBillDetail;
import com.beltavia.inv.objects.po.MS_V_INVDetail;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Dept;
import com.beltavia.sm.objects.po.MS_Product;
import com.beltavia.sm.objects.po.MS_Staff_Base;
import com.beltavia.sm.objects.po.MS_VehicleProduct;
import com.beltavia.util.DateUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MS_SVBillAction extends MS_DetailTableAction {
	static Logger logger = Logger.getLogger(MS_SVBillAction.class);

	public int getVerion() {
		return VERION_NEW;
	}

	public String getDetailTableId(MS_DetailTableForm form) {
		// Detail index 0, 1 and 2 pick the item, out-material and in-material grids. Any other
		// value, negative included, picks the cost grid.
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

	public String getIDString() {
		return "SV_ID";
	}

	public BaseCommand createCommand() {
		return new MS_SVBillCommand();
	}

	@Override
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		MS_SVBillActionForm form = (MS_SVBillActionForm) actionForm;
		// BILL_TYPE only overwrites the form when present, so a request without it keeps the
		// previous bill type.
		String billtype=request.getParameter("BILL_TYPE");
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
		// Creates the gift order for a vehicle purchase. If a bill already exists for inv_id, it
		// is reopened. Otherwise the vehicle is found or built, and a new bill is inserted and
		// confirmed. In both cases the out-material rows are filled from the sales bill's material
		// rows. Failures become an alert on the form.
		try {
			MS_SVBillActionForm mform = (MS_SVBillActionForm) form;
			createForm(form);
			// A missing or non-numeric inv_id throws here and ends in the alert below.
			Long inv_id = Long.parseLong(request.getParameter("inv_id"));
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			MS_SVBill svbill = (MS_SVBill) form.getMetaObject();
			StringBuffer sb = new StringBuffer();
			sb
					.append("\n select vo from com.beltavia.autoservice.objects.po.MS_SVBill vo where vo.invid = ");
			sb.append(inv_id);
			MS_SVBill tempSvbill = (MS_SVBill) cmd.getDAO().selectByQuery(
					sb.toString());
			if (tempSvbill != null) {
				svbill = tempSvbill;
				svbill.initObjects();
				svbill.setNeedsave(false);
				//如果无销货明细单,则生成.
				if (svbill.getOut_materialbill() != null
						&& svbill.getOut_materialbill().getBilldetaillist() != null
						&& svbill.getOut_materialbill().getBilldetaillist()
								.size() <= 1) {
					// Reached only when the material list has zero or one row. Any bill with two
					// or more rows is reopened without rebuilding its materials.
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
						// false. A null rl_status loads neither and takes the accp_zf value.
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
								MS_V_INVDetail pinv = loadProductInvInfo1(((MS_Product) svDetail
										.getProduct().colon()).getId(), form);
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
								// Base price is po_price when it is set and above zero, otherwise
								// cunitcost. For example, po_price 0 and cunitcost 35.5 give a
								// base of 35.5.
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
								svDetail
										.setKcqty(cmd.getProductKCQty(svDetail
												.getProduct(), svDetail.getWh()
												.getCode()));
								//按领料状态取结算方式
								if(vscDetail.getRl_status()!=null&&vscDetail.getRl_status()&&accp_mf==null){
									accp_mf=new MS_DataSet(77);
									accp_mf.setCode("7");
									accp_mf=cmd.loadAccpTypeByCodeType(accp_mf);
								}else if(vscDetail.getRl_status()!=null&&!vscDetail.getRl_status()&&accp_zf==null){
									accp_zf=new MS_DataSet(77);
									accp_zf.setCode("0");
									accp_zf=cmd.loadAccpTypeByCodeType(accp_zf);
								}
								svDetail.setAcct_type_id(vscDetail.getRl_status()!=null && vscDetail.getRl_status()?accp_mf:accp_zf);
								svDetail.setAcct_type(svDetail.getAcct_type_id().getF_value1().intValue());
								svList.add(svDetail);
							}
						}
						// This replaces the whole material list. initDetail runs before the tax
						// recalculation so the recalculation sees the new rows.
						svbill.getOut_materialbill().setBilldetaillist(svList);
						svbill.initDetail();
						// 根据状态重新计算(含税/不税)
						svbill.recaculateByTaxChange(svbill);
					}
				}
				form.setMetaObject(svbill);
				form.setCurrbillstatus("1");
			} else {

				// If the inventory row does not load, no bill is created, but the form still moves
				// to detail page 2.
				MS_VINVDetail newproduct = new MS_VINVDetail();
				newproduct.setId(new Long(inv_id.longValue()));
				newproduct = (MS_VINVDetail) cmd.load(newproduct);
				if (newproduct != null) {
					MS_Vehicle vehicle = svbill.getVehicle();
					MS_VehicleCommand vcmd = new MS_VehicleCommand();
					vcmd.setCurrUser(form.getCurruser());
					MS_CustomerBase owner = new MS_CustomerBase(0);
					// obj_id is the owner customer id. It must be present and numeric.
					owner.setId(Long.parseLong(request.getParameter("obj_id")));
					owner = (MS_CustomerBase) cmd.load(owner);

					MS_Vehicle tempVehicle = vcmd.getVehicleByVinNo(newproduct
							.getVin_no());
					// An existing vehicle with the same VIN is reused. Otherwise a new one is
					// built from the inventory row.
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
						// A positive sv_item_id replaces the product set above with the vehicle
						// product loaded by that id. Otherwise the inventory product is kept.
						if(newproduct.getProduct().getSv_item_id().intValue()>0){
							MS_VehicleProduct vp = new MS_VehicleProduct();
							vp.setId(newproduct.getProduct().getSv_item_id().longValue());
							vp=(MS_VehicleProduct)vcmd.load(vp);
							vehicle.setProduct(vp);
						}else{
							vehicle.setProduct(newproduct.getProduct());
						}
						vehicle.setVeh_status(new Boolean(true));
						svbill.getVehicle().setNeedsave(true);
					}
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

					this.setCustStaff(svbill, mform);

					// Setting invid links the bill to this inventory row, so a later createZsOrder
					// for the same inv_id finds it at the lookup above and reopens it instead of
					// inserting a second bill.
					svbill.setInvid(newproduct.getId());
					svbill.setBill_status(new Integer(1));
					// Order matters here: the command gets the bill before code defaulting and
					// validation, then clearMaster, insert and confirm. The material rows below
					// are built after the insert and confirm calls.
					svbill.setValidateKey(null);
					cmd.setMetaobject(svbill);
					svbill.defaultCode();
					svbill.validata();
					svbill.clearMaster();
					cmd.insertObject();
					cmd.doConfirmProcess();

					// Same row building as in the reopen branch above. Here kcqty is set after the
					// accounting-type lookup, which does not change the result.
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
								MS_V_INVDetail pinv = loadProductInvInfo1(((MS_Product) svDetail
										.getProduct().colon()).getId(), form);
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
								}else if(vscDetail.getRl_status()!=null&&!vscDetail.getRl_status()&&accp_zf==null){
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
			// Both branches end on detail page 2 in update mode with bill status "1".
			mform.setDetail_page("2");
			form.setEvent_bak("update");
			form.setCurrbillstatus("1");
		} catch (Exception e) {
			e.printStackTrace();
			form.setErrmessage(e.getMessage());
			form.setRefreshCode(form.getAlertJS());
		}
		return findForward(actionMapping, form);
	}

	@Override
	public void processParameters(MetaActionForm form,
			HttpServletRequest request) {
		// The refresh code survives super.processParameters only when updatekind is -1. Otherwise
		// it is reset to an empty string.
		String rf = "";
		if (form.getUpdatekind() == -1) {
			rf = form.getRefreshCode();
		}
		super.processParameters(form, request);
		form.setRefreshCode(rf);
		String flownode = request.getParameter("flownode");
		MS_SVBillActionForm mform=(MS_SVBillActionForm) form;
		if (flownode != null) {
			mform.setFlownode(flownode);
		}
		// The session id is stored only once per form; later requests keep the first value.
		if(mform.getSessionid()==null){
			mform.setSessionid(request.getSession().getId());
		}
	}

	@Override
	public ActionForward executeEvent(ActionMapping actionMapping,
			MetaActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try {
			String event = form.getEvent();
			if (event != null) {
				// The event is recorded on the bill before dispatch, so the bill knows which event
				// is running during the handler.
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
					// Loads the master by the bill's bj_bill_id. The page is refreshed with
					// doSVBill(id, bsv_id, "billtype").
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
					MS_SVXCCommand cmd = new MS_SVXCCommand();
					String errormessage = null;
					// Counts this vehicle's wash bills whose bill_date starts with today's
					// formatted date. A count above zero asks the page to confirm through
					// doCheckVehicle instead of creating one. The createXiChePaper1 event skips
					// this count.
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
							// updatekind 1 keeps the confirmation script as the response instead
							// of a new wash bill.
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
					this.updateMaster(form);
				} else if (event.equals("loadDqby")) {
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
			logger.error(e);
			form.setErrmessage(e.getMessage());
		} finally {
			// Any error message, whether from this method or from a handler, overwrites a refresh
			// code set above with the alert script.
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
		try {
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
			// An empty vehicle means the bill has not been saved yet.
			if (metaObject.getVehicle().isEmpty()) {
				throw new GeneralFailureException("请先保存单据!");
			}
			MS_SVXCCommand cmd = new MS_SVXCCommand();
			MS_SVXCMaster xcobj = new MS_SVXCMaster();
			xcobj.initMaster();
			xcobj.setSv_id(metaObject.getId());
			xcobj.setVehicle_id(metaObject.getVehicle());
			xcobj.setLister_id((MS_Staff_Base) form.getCurruser()
					.colon());
			xcobj.setDept_id((MS_Dept) form.getCurruser()
					.getDeptinfo().colon());
			xcobj.setBill_date(DateUtil.getTodayTimeFormat());
			xcobj.setLicense_plate_code(metaObject.getVehicle().code);
			xcobj.setItem_name(metaObject.getVehicle().getProduct()
					.getItem_name());
			// A yy_type of -1 is stored as a null wash type.
			if(metaObject.getYy_type()!=null&& metaObject.getYy_type().intValue()==-1){
				xcobj.setXc_type(null);
			}else{
				xcobj.setXc_type(metaObject.getYy_type());
			}
			String sql = "from com.beltavia.sm.objects.po.MS_DataSet ds  where ds.type=803 and ds.code='01'";
			xcobj.setData_id((MS_DataSet) cmd.getDAO().selectByQuery(sql));
			xcobj.clearMaster();
			cmd.setMetaobject(xcobj);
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
			// Splitting is blocked once bill_status is above 3. A null status is allowed.
			if(metaObject.getBill_status()!=null&&metaObject.getBill_status().intValue()>3){
				form.setErrmessage("单据已结算,不可结算分单");
				form.setRefreshCode(form.getAlertJS());
			}else{
				// differ_kind 1 sets differ_bx and 2 sets differ_sb. These flags are only ever set
				// to true here, never cleared.
				if (metaObject.getDiffer_kind() != null) {
					MS_SVBillActionForm mform =(MS_SVBillActionForm)form;
					if (metaObject.getDiffer_kind().intValue() == 1) {
						mform.differ_bx=true;
					}
					if (metaObject.getDiffer_kind().intValue() == 2) {
						mform.differ_sb=true;
					}
				}
				this.differSvBill((MS_SVBillActionForm) form);
			}
		} catch (Exception e) {
			form.setErrmessage(e.getMessage());
			form.setRefreshCode(form.getAlertJS());
		}
		return this.findForward(actionMapping, form);
	}
}
