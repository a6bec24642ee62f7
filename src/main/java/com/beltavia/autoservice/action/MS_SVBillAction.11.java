package com.beltavia.autoservice.action;
import com.beltavia.associatorl.objects.po.MS_AssociatorlBase;
import com.beltavia.autoservice.cmd.MS_SVBillCommand;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.autoservice.objects.po.MS_Vehicle;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.SysSet;
import com.beltavia.basic.action.MS_DetailTableAction;
import com.beltavia.fullvehicle.objects.pojo.VehicleHFObject;
import com.beltavia.insurance.cmd.MS_CXBillCommand;
import com.beltavia.insurance.objects.po.MS_CXBillMaster;
import com.beltavia.inv.objects.po.MS_INVBillDetail;
import com.beltavia.inv.objects.po.MS_INVSCBill;
import com.beltavia.sm.cmd.MS_CustTrackCommand;
import com.beltavia.sm.cmd.MS_CustomerCommand;
import com.beltavia.sm.objects.po.MS_CustTrack;
import com.beltavia.sm.objects.po.MS_Customer;
import com.beltavia.sms.cmd.SMSCommand;
import com.beltavia.sms.objects.po.MS_SMSQueueS;
import com.beltavia.util.DateUtil;

import java.sql.ResultSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

// Action for service bills: SMS and follow-up cleanup, follow-up generation,
// printing, copying and saving.
public class MS_SVBillAction extends MS_DetailTableAction {

	static Logger logger = Logger.getLogger(MS_SVBillAction.class);

	public void deleteSMShf(MS_SVBillActionForm form, MS_SVBill metaObject) {
		try {
			SMSCommand cmd = new SMSCommand();

			long smsid = 0;
			// Quotes in the bill code are doubled for the SQL literal. Only the first matching
			// unsent SMS is read.
			String sql = " SELECT SMS_ID FROM MS_SMSQueueS a WITH(NOLOCK) LEFT JOIN MS_DataSet b WITH(NOLOCK) ON (a.TYPE_ID = b.DATA_ID) WHERE a.ISSENT = 0  AND  b.CODE_ID = '9' AND EXISTS "
					+ "(SELECT 1 FROM MS_SMSQueueSMobile n1 WITH(NOLOCK) WHERE n1.SMS_ID = a.SMS_ID AND n1.BILLNO='"
					+ StringUtils.replace(metaObject.getCode(), "'", "''") + "' ) ";
			ResultSet rs = cmd.getDAO().executeBySQL(sql);
			if (rs.next()) {
				smsid = rs.getLong(1);
			}
			// 0 means no matching SMS row was found.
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
			// Keeps its own message; other exceptions are logged and replaced by a generic
			// failure.
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new GeneralFailureException("自动短信回访失败！");
		}
	}

	public void generateHF(MS_SVBillActionForm form, MS_SVBill metaObject) {
		try {
			MS_SVBillActionForm cform = (MS_SVBillActionForm) form;
			// With no follow-up items configured, no plan can be generated, so this fails
			// outright.
			if (cform.getHfitemList() == null
					|| cform.getHfitemList().size() == 0) {
				throw new GeneralFailureException(
						"请在客户关系-字典设定中进行综合回访设置，否则不能产生回访计划！");
			}
			MS_Vehicle vehicle = (MS_Vehicle) metaObject.getVehicle();

			MS_CustTrackCommand hfcmd = new MS_CustTrackCommand();
			for (int i = 0; i < cform.getHfitemList().size(); i++) {
				VehicleHFObject object = (VehicleHFObject) cform
						.getHfitemList().get(i);
				// Only items whose status is set produce a plan.
				if (object.getStatus()) {
					// An empty vehicle is passed as null.
					MS_CustTrack hfbill = new MS_CustTrack(new Integer(1),
							metaObject.getCust(), (vehicle == null || vehicle
									.isEmpty()) ? null : vehicle);
					hfbill.initMaster();
					// Department comes from the item's staff, falling back to the bill's
					// department.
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
					// An existing plan keeps its department when the item has no staff.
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
						// Only called for newly inserted plans.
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
			// Returns the message at the first non-empty row lacking a main maintainer; null means
			// all rows pass.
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
		
		boolean needDelHf = false;
		boolean nnedDeSMShf = false;
		// Decided from the status before doUnConfirm runs, because the unconfirm changes the bill
		// status. Which status removes follow-ups depends on SysSet.svms6: 5 when it is 1, 4 when
		// it is 0.
		if((SysSet.svms6 == 1 && metaObj.getBill_status().intValue()==5) || (SysSet.svms6 == 0 && metaObj.getBill_status().intValue()==4)) {
			needDelHf = true;
		}
		if( metaObj.getBill_status().intValue()==4) {
			nnedDeSMShf = true;
		}
		
		
		doUnConfirm(form);

		// Follow-up and SMS cleanup run only when the unconfirm left no error message.
		if(StringUtils.isEmpty(form.getErrmessage()) && needDelHf){
			deleteHF(mform, metaObj);
		}
		if(StringUtils.isEmpty(form.getErrmessage()) && nnedDeSMShf){
			deleteSMShf(mform, metaObj);
		}
		
		if (form.getErrmessage() != null)
			form.setRefreshCode(form.getAlertJS());
		return findForward(actionMapping, form);
	}
	public boolean checkStaffControlsDays(MetaActionForm pform) {
		boolean result = false;
		String date = null;
		try {
			MS_SVBill bill = (MS_SVBill) pform.getMetaObject();
			// Null or 0 control days means no edit time limit.
			if (pform.getCurruser().getControl_days() == null
					|| pform.getCurruser().getControl_days() == 0) {
				return result;
			}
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
			// The offset is 1 minus the control days, e.g. 3 days passes -2. Statuses outside 1 to
			// 6 leave date null.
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
		if(checkStaffControlsDays(form)){
			return brtn;
		}
		// Locks on the form so concurrent requests on the same form cannot unconfirm the same bill
		// at once.
		synchronized (form) {
			MS_SVBill metaObject = ((MS_SVBill) form.getMetaObject());
			// Captured before cmd.doUnConfirm so later steps can compare the old status with the
			// new one.
			int status = metaObject.getBill_status();
			if (status == 0 && form.getCurrentfield().equals("un_description")) {
				metaObject.setSv_suggest(metaObject.getSv_suggest()
						+ "\n作废原因:\n    " + form.getCurrentfieldvalue());
			}
			// Voided bills (status -1 or lower) cannot be unconfirmed.
			if (status <= -1) {
				form.setErrmessage("单据已作废!");
				return brtn;
			}
			if (status == 4) {
				try {
					MS_CXBillCommand cxCmd = new MS_CXBillCommand();
					MS_CXBillMaster cxbill = cxCmd.executeBySVid(metaObject.getId());
					if(cxbill != null){
						// An audited insurance record blocks cancelling the settlement; otherwise
						// its details and then its master are deleted in one batch.
						if(cxbill.getStatus() > 0){
							throw new GeneralFailureException("该单据的出险档案已经审核，不可取消结算！");
						}
						String deleteCxSql = "delete from  MS_CXBillDetail where BILL_ID=" + cxbill.getId() + "\n";
							   deleteCxSql += "delete from MS_CXBillMaster where BILL_ID=" + cxbill.getId();
						cmd.getDAO().executeSQL(deleteCxSql);
					}
				} catch (GeneralFailureException e) {
					form.setErrmessage(e.getMessage());
					metaObject.resetUpdateDate();
				}
			}

			try {
				if (this.canNotEdit(form))
					return brtn;

				// The needsave flag is kept on the form before it is cleared for the unconfirm.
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
					// Reloads the member card only when a card amount was charged and the bill
					// moved from above 4 to below 5.
					if (metaObject.getCard_strike_amt() != null
							&& metaObject.getCard_strike_amt() != 0
							&& metaObject.getAssociatorl() != null
							&& !metaObject.getAssociatorl().isEmpty()
							&& status > 4 && metaObject.getBill_status() < 5) {
						metaObject
								.setAssociatorl((MS_AssociatorlBase) cmd
										.load(metaObject.getAssociatorl()));
					}
					if (status == 4) {
						// Removes only unfinished follow-up plans (STATUS null or 0) linked to
						// this bill; details are deleted before their master rows.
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
			// Runs whether or not the unconfirm succeeded.
			metaObject.initObjects();
		}
		return brtn;
	}
	public boolean isCanPrint(MetaActionForm form,
			HttpServletRequest request) {
		boolean brtn = true;
		try {
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
			String printtype = request.getParameter("PRINT_TYPE");
			int status = metaObject.getBill_status();
			// Below the status a print type needs, SysSet.sy003 decides. A missing PRINT_TYPE
			// throws, which is caught, so printing is then allowed.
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

		String url = "";
		// Starts at -1 so the list is never empty, e.g. printable rows 0 and 2 give "-1,0,2".
		// Indexes count empty rows too.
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
		try {
			String urt = form
					.getUserModuleRight("004_025_001");
			if (urt == null || urt.trim().length() == 0)
				urt = form
						.getUserModuleRight("005_003_001");
			// && binds tighter than ||, so admins pass regardless of the right string.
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
		}

		if (StringUtils.isNotEmpty(form.getErrmessage()))
			form.setRefreshCode(form.getAlertJS());
		return findForward(actionMapping, form);
	}
	public ActionForward executeCopy(
			ActionMapping actionMapping, MetaActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		MS_SVBill orgobj = (MS_SVBill) form.getMetaObject().colon();
		orgobj.setBadinbill(null);
		orgobj.initMaster();
		orgobj.initObjects();
		orgobj
				.setOut_materialbill((MS_INVSCBill) (Object) orgobj
						.getOut_materialbill().colon());
		// Clearing the ids makes the next save insert new rows instead of updating the source
		// bill.
		orgobj.getOut_materialbill().id = null;
		orgobj.colondetail();
		orgobj.setBalance_clerk(null);
		orgobj.setPayee(null);
		orgobj.setBalance_date(null);
		orgobj.setConfirm_date(null);
		orgobj.setOut_shop_date(null);
		orgobj.setAttach_bill_id(null);
		// A copy never keeps a status above 2; SV003 bills always restart at 0.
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
				// Material rows restart at status 0.
				onerow.setStatus(new Integer(0));
			}
		}
		// createForm puts a fresh object on the form; its code is taken for the copy before the
		// copy replaces it.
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
		try {
			MS_SVBill metaobject = (MS_SVBill) ((MetaActionForm) actionForm)
					.getMetaObject();
			// Status 0 bills go to "step0"; everything else, including a failed lookup, goes to
			// "next".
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
		// The bill is saved first; the mileage and customer updates below follow it.
		super.saveForm(form, request);
		MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
		List list = metaObject.getSvitemdetaillist();
		String sql = "";
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				MS_SVItemDetail detail = (MS_SVItemDetail) list.get(i);
				if (!detail.isEmpty()) {
					// Records the entry mileage as the last mileage for each advice item on this
					// vehicle, batched into one statement.
					if (detail.getSv_item().getAdvice_item()) {
						sql += "update MS_VehicleAdviceItem set LAST_MILIMETRE = "
								+ metaObject.getIn_milimetre() + " " +
										" where VEHICLE_ID="+metaObject.getVehicle().getId()
									    +" and SERVICEITEM_ID="+detail.getSv_item().getId()+"\n";
					}
				}
			}
		}
		if (!sql.equals("")) {
			// Runs outside the transaction.
			cmd.getDAO().executeSQLNoTransaction(sql);
		}
		MS_Customer cust = ((MS_SVBillActionForm) form).getCustAndCxp();
		// The customer's info source is copied onto a freshly loaded customer only when the save
		// left no error.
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
	
}
