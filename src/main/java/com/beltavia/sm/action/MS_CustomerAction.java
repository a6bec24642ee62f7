/*
 * Drives the customer edit screen on top of DividePageAction. executeEvent routes a few custom
 * events and defers the rest to the base class, while updateMaster and updateDetail apply one
 * field edit at a time to the form's MS_Customer and send changed values back through
 * addUpdateList. Detail rows are picked by getDetail_current and getCurrentRealrow, and
 * updateDetail treats list 0 as item prices, 1 as contacts, 5 as login accounts and 6 as
 * department rows. Saving goes executeSave, then saveForm, which checks passwords, stamps the
 * editor, syncs the main contact through saveObj, calls the base save, links a pending call record
 * and stores department rows via saveDH. saveLinkMetaObject writes item price and login account
 * rows and deletes the accounts that deleteMapDetail queued in removeAcctList, and login-account
 * rights are edited in two steps: executeSetCustRight loads the function list onto the form and
 * executeSetCustRightOK rewrites CUST_MDL_RGT from it.
 */
package com.beltavia.sm.action;

import com.beltavia.admin.objects.pojo.UserRight;
import com.beltavia.associatorl.form.MS_AssociatorlFValueForm;
import com.beltavia.associatorl.objects.po.MS_AssociatorlFValue;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.action.DividePageAction;
import com.beltavia.basic.cmd.BaseCommand;
import com.beltavia.basic.form.DividePageForm;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.basic.meta.MetaRtn;
import com.beltavia.debug.Debuger;
import com.beltavia.sm.cmd.MS_CustomerCommand;
import com.beltavia.sm.form.MS_CustomerActionForm;
import com.beltavia.sm.objects.po.MS_CallDetail;
import com.beltavia.sm.objects.po.MS_CustDeptInfo;
import com.beltavia.sm.objects.po.MS_CustLinkInfo;
import com.beltavia.sm.objects.po.MS_CustLoginAcct;
import com.beltavia.sm.objects.po.MS_Customer;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Dept;
import com.beltavia.sm.objects.po.MS_Product;
import com.beltavia.sm.objects.po.MS_Staff_Base;
import com.beltavia.sm.objects.po.MS_SupplierItemPrice;
import com.beltavia.sm.objects.pojo.MS_CustMdlDtl;
import com.beltavia.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MS_CustomerAction extends DividePageAction {
	static Logger logger = Logger.getLogger(MS_CustomerAction.class);

    public int getVerion(){ return VERION_NEW;}
    
	/**
	 * Supplies the MS_CustomerCommand that the methods below cast getCommand(form) to; those casts
	 * fail if a different command type comes back.
	 */
	public BaseCommand createCommand(){
		return new MS_CustomerCommand();
	}

	/**
	 * Dispatches on form.getEvent(). The first four events return their own forwards, "saveDH"
	 * stores department rows and falls through to the shared tail below, "readno" returns its own
	 * forward, and anything else returns the base class result. A null event skips the base class
	 * entirely and just forwards to "next".
	 */
	public ActionForward executeEvent(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String event = form.getEvent();
			if (event != null) {
				if (event.equals("reloadbill")) // 固定的事件
					return executeReloadBill(actionMapping, form, request, response);
				
				if (event.equals("newbycall"))
					return executeNewByCall(actionMapping, form, request, response);
				
				if(event.equals("SET_RIGHT"))
					return executeSetCustRight(actionMapping, form, request, response);
				
				if(event.equals("SET_RIGHT_OK"))
					return executeSetCustRightOK(actionMapping, form, request, response);
				
				// fromPage=true turns on saveDH's permission and saved-record checks and its
				// success message; that message, or an error, is then shown as an alert by the
				// check after the try block.
				if(event.equals("saveDH")){
				
					saveDH( form, form.getMetaObject(), getCommand(form), true);
				} else {
					if(event.equals("readno")){
						return executeReadno(actionMapping, form, request, response);
					}
					// Returning here means the base class's forward is used as is, and the
					// errmessage check below is not applied to it.
					return super.executeEvent(actionMapping, form, request, response);
				}
			}

		} catch (Exception e) {
			// Any exception from a handler ends up as errmessage plus an alert script, and the
			// request still forwards to "next".
			logger.error(e);
			Debuger.handle(e);
			form.setErrmessage(e.getMessage());
			
		if (form != null){
				form.setRefreshCode(form.getAlertJS());
			}
		}
		// Reached for "saveDH", a null event or after an exception; any non-empty errmessage,
		// including a success message, becomes an alert.
		if (StringUtils.isNotEmpty(form.getErrmessage()))
			form.setRefreshCode(form.getAlertJS());
		return actionMapping.findForward("next");
	}

	
	/**
	 * Builds a new customer from the one on screen. The object returned by colon() (with
	 * colondetail() called on it) replaces the fresh object that createForm builds, after its id,
	 * confirmation fields, names, phones and license number are blanked. Fields not cleared here
	 * keep whatever colon() gave them, and createForm's defaults for dept and creator apply only
	 * to the fresh object that gets replaced.
	 */
	public ActionForward executeCopy(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
		MetaObject orgobj = form.getMetaObject().colon();
		orgobj.colondetail();
		// Must run after colon(): createForm replaces form.getMetaObject(), so calling it first
		// would copy the blank object instead of the one on screen.
		createForm(form); // 先把全局量准备好
    	
    	// The copy takes the code held by the fresh object createForm just built, not the source
    	// customer's code.
    	orgobj.setCode(form.getMetaObject().getCode());
    	
    	// 去掉对内容的信息, 把新建信息往里加
    	
		orgobj.id = null;
		
		// Together with the null id above, confirmation and c_ fields are cleared so the copy no
		// longer points at the source row or its confirmation.
		orgobj.setConfirm_persion(null);
		orgobj.setConfirm_date(null);
		
		orgobj.setC_remark("");
		orgobj.setC_step(null);
		orgobj.setC_id(null);
		
		((MS_Customer)orgobj).setCust_name("");
		((MS_Customer)orgobj).setShortname("");
		//清空各电话
		((MS_Customer)orgobj).setMobile_tel("");
		((MS_Customer)orgobj).setLink_men_tel("");
		//清空证件
		((MS_Customer)orgobj).setDrive_lic_no("");
		
		
		// 新建的应该不是从调到中来的
		form.setMetaObject(orgobj);
		orgobj.initObjects();
		// Status "1" here, whereas executeNew and a successful executeSave set "0".
		form.setCurrbillstatus("1");
		return findForward(actionMapping, form);
	}
	
	
	/**
	 * Opens a blank customer through the base class's executeNew, not the override further down,
	 * so parentinputvalue is not read here. When a callid parameter is given, the customer is then
	 * prefilled from that MS_CallDetail. A non-numeric callid or a failed load is only logged, and
	 * the blank form is still shown.
	 */
	public ActionForward executeNewByCall(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
		super.executeNew(actionMapping, form, request, response);
		try {
			//检查是不是带了callid到这里来的
			MS_CustomerActionForm cform = (MS_CustomerActionForm) form;
			String callid = request.getParameter("callid");
			if (callid != null) {
				MS_CallDetail callbill = new MS_CallDetail();
				// new Long(callid) throws NumberFormatException for non-numeric text, which the
				// catch below swallows.
				callbill.setId(new Long(callid));
				BaseCommand cmd = getCommand(cform);
				callbill = (MS_CallDetail) cmd.load(callbill);
				if (callbill != null) {
					// The call's object name fills both cust_name and link_men, and its gd_call
					// fills both home_tel and link_men_tel.
					MS_Customer cust = (MS_Customer) cform.getMetaObject();
					cust.setCust_name(callbill.getObjName());
					cust.setCust_dtype(callbill.getCust_type());
					cust.setHome_tel(callbill.getGd_call());
					cust.setMobile_tel(callbill.getTel());
					cust.setFirst_date(callbill.getBill_date());
					cust.setClass_resean(callbill.getClass_resean());
					cust.setDept(callbill.getDept());
					cust.setStaff(callbill.getGj_staff_id());
					cust.setLink_men(callbill.getObjName());
					cust.setLink_men_tel(callbill.getGd_call());
					// saveForm reads callbillid after a successful save to point
					// MS_CallDetail.OBJ_ID at this customer, then clears it.
					cust.setCallbillid(callbill.getId());
					cust.setTrack_schedule(callbill.getCust_class());
				}
			}
		} catch (Exception e) {
			Debuger.handle(e);
		}
		return findForward(actionMapping, form);
	}
	/**
	 * Writes the rights chosen on the rights page for the login account that executeSetCustRight
	 * put on the form. All of the account's CUST_MDL_RGT rows are deleted and one row is inserted
	 * per function whose setRight is non-empty, all in a single executeSQL string. Example:
	 * account 12 with function A set to "R" and function B set to "" yields one delete for 12 and
	 * a single insert for A. When allFunList is null nothing is run and no message is set.
	 */
	public ActionForward executeSetCustRightOK(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			MS_CustomerActionForm cform = (MS_CustomerActionForm) form;
			MS_CustomerCommand cmd = (MS_CustomerCommand) getCommand(form);
			MS_CustLoginAcct onemetaObject = cform.getLoginAcct();
			List allFunList = cform.getAllFunList();
			if(allFunList != null){
				StringBuffer sql = new StringBuffer();
				// The delete comes first in the same batch, so clearing a right on the page
				// removes its row instead of leaving the old value.
				sql.append(new StringBuilder(" delete from CUST_MDL_RGT where CUST_ACCT_ID = ").append(onemetaObject.getId()).toString());
				MS_CustMdlDtl custMdlDtl = null;
				String setRight = null;
				for(int a = 0;a<allFunList.size();a++){
					custMdlDtl = (MS_CustMdlDtl)allFunList.get(a);
					if(custMdlDtl != null){
						setRight = custMdlDtl.getSetRight();
						// Functions with an empty setRight get no row, which after the delete
						// above means no stored right for that function.
						if(StringUtils.isNotEmpty(setRight)){
							// escapeSql doubles single quotes in the function id and right text
							// before they go inside quoted SQL literals; the account id is a Long
							// and goes in unquoted.
							sql.append(new StringBuilder("\n insert into CUST_MDL_RGT (CUST_ACCT_ID,FUN_ID,USER_RIGHT) values (").append(onemetaObject.getId()).append(",'")
									.append(StringEscapeUtils.escapeSql(String.valueOf(custMdlDtl.getFun_id()))).append("','").append(StringEscapeUtils.escapeSql(setRight)).append("')").toString());
						}
					}
				}
				// executeSQL's boolean result picks the success or retry message; either one is
				// non-empty, so the check below turns it into an alert.
				if(cmd.getDAO().executeSQL(sql.toString())){
					form.setErrmessage("设置成功");
				}else{
					form.setErrmessage("设置失败,请重新操作");
				}
			}
			
		} catch (GeneralFailureException e) {
			Debuger.handle(e);
			form.setErrmessage(e.getMessage());
		}catch (Exception e) {
			Debuger.handle(e);
			form.setErrmessage(e.getMessage());
		}
		
		if (StringUtils.isNotEmpty(form.getErrmessage()))
			form.setRefreshCode(form.getAlertJS());
		
		return actionMapping.findForward("SET_RIGHT");
	}

    /**
     * Copies identity data from the request parameters name, idcard, adress and birth onto the
     * current customer: the name fills both cust_name and link_men, and the id card number goes
     * into drive_lic_no. Values are stored as given, without the duplicate lookup or birthday
     * derivation done by the drive_lic_no branch of updateMaster.
     */
    public ActionForward executeReadno(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	String name = request.getParameter("name");
    	String idcard = request.getParameter("idcard");
    	// The address is read under the parameter name "adress", so the sender must use that
    	// spelling; a missing parameter sets addr to null.
    	String address = request.getParameter("adress");
    	String birth = request.getParameter("birth");

    	// 赋值
		MetaObject orgobj = form.getMetaObject();
		
		((MS_Customer)orgobj).setCust_name(name);
		((MS_Customer)orgobj).setLink_men(name);
		((MS_Customer)orgobj).setBirthday(birth);
		((MS_Customer)orgobj).setAddr(address);
		((MS_Customer)orgobj).setDrive_lic_no(idcard);
		form.setMetaObject(orgobj);
    	
    	return actionMapping.findForward("next");
    }
	/**
	 * Prepares the rights page for the login account in the current row of custLoginAcctList. An
	 * account that was never stored (id null or 0) is validated and stored first, so it has an id
	 * to key the function list and, later, the CUST_MDL_RGT rows. The list and the account are
	 * kept on the form for executeSetCustRightOK.
	 */
	public ActionForward executeSetCustRight(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			MS_CustomerActionForm cform = (MS_CustomerActionForm) form;
			MS_CustomerCommand cmd = (MS_CustomerCommand) getCommand(form);
			MS_Customer cust = (MS_Customer)form.getMetaObject();
			List plist = cust.getCustLoginAcctList();
			// The row comes from getCurrentRealrow; an out-of-range index throws and is reported
			// through errmessage.
			MS_CustLoginAcct onemetaObject = (MS_CustLoginAcct)plist.get(form.getCurrentRealrow());
			if(onemetaObject.getId() == null || onemetaObject.getId().longValue() == 0L){
				onemetaObject.validata();
				onemetaObject.setCust_id(cust.getId());
				cmd.getDAO().store(onemetaObject);
			}
			// A null function list is replaced by an empty one so the rights page has a list to
			// iterate.
			List list = cmd.getAllCustFunList(cust,onemetaObject.getId());
			if(list == null){
				list = new ArrayList();
			}
			cform.setAllFunList(list);
			cform.setLoginAcct(onemetaObject);
		} catch (GeneralFailureException e) {
			Debuger.handle(e);
			form.setErrmessage(e.getMessage());
			
		}catch (Exception e) {
			Debuger.handle(e);
			form.setErrmessage(e.getMessage());
		}
		
		if (StringUtils.isNotEmpty(form.getErrmessage()))
			form.setRefreshCode(form.getAlertJS());
		
		return actionMapping.findForward("SET_RIGHT");
	}
	
	// 先把主档保存一下
	public ActionForward executeSave(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Runs the overridden saveForm, so the password check, contact sync, call-record link and
		// department rows are all handled before the page is refreshed.
		saveForm(form, request);
		// Any non-null errmessage counts as failure, including the department-list error that
		// saveDH sets after super.saveForm has already run; only a null message leads to the
		// success text and status "0".
		if (form.getErrmessage()!= null)
			form.setRefreshCode(form.getAlertJS());
		else{
			form.setErrmessage("存档完成!");
			// Keeps whatever refresh script the save left and appends the alert after it.
			form.setRefreshCode(form.getRefreshCode() + "\n" + form.getAlertJS());
			form.setCurrbillstatus("0");
		}
		
		// 刷新状态
		form.addUpdateList("currbillstatus", form.getCurrbillstatus());
		// Sends status, code and id back to the page; a null id is sent as an empty string.
		if (form.getMetaObject() != null) {
			form.addUpdateList("metaObject.code", form.getMetaObject().getCode());
			form.addUpdateList("metaObject.id", form.getMetaObject().getId() == null ? "" : form.getMetaObject().getId().longValue() + "");
		}

		form.setNextfocusfield(""); // 下一个焦点
		form.setCurrentfocusfield("");
		// Makes the form available to the view under the request attribute currupdateform.
		request.setAttribute("currupdateform", form);

		try {
			// If the session form associatorlFValueForm holds this same customer (compared by id),
			// its cached object is replaced with a fresh MS_CustomerBase load so it reflects the
			// save. Errors here are only logged and do not change the save response.
			if (request.getSession().getAttribute("associatorlFValueForm") != null) {
				MS_AssociatorlFValueForm associatorlFValueForm = (MS_AssociatorlFValueForm) request.getSession().getAttribute("associatorlFValueForm");
				MS_AssociatorlFValue associatorlFValue = (MS_AssociatorlFValue) associatorlFValueForm.getMetaObject();
				if (associatorlFValue != null && associatorlFValue.getAssociatorl() != null && associatorlFValue.getAssociatorl().getObj() != null && !associatorlFValue.getAssociatorl().getObj().isEmpty()) {
					if (form.getMetaObject() != null && !form.getMetaObject().isEmpty()) {
						if (associatorlFValue.getAssociatorl().getObj().getId().longValue() == form.getMetaObject().getId().longValue()) {
							MS_CustomerBase supplier = (MS_CustomerBase) this.getCommand(form).load(new MS_CustomerBase(form.getMetaObject().getId()));
							associatorlFValue.getAssociatorl().setObj(supplier); // 刷新缓存用的
						}
					}
				}
			}
		} catch (Exception e) {
			Debuger.handle(e);
		}

		
		return actionMapping.findForward("next");
	}
	
	/**
	 * Keeps the contact list in step with the header's link_men before saving. An empty link_men
	 * returns the customer unchanged. If no contact has that name, a new contact built from the
	 * header fields is inserted at index 0 as the only main contact. Otherwise each contact with
	 * that name becomes main and takes the header's non-empty strings and non-null flags, while
	 * every other contact is set to non-main. Example: link_men "A" with contacts [B (main), A]
	 * makes A main and B non-main, and an empty header mobile leaves A's mobile unchanged.
	 */
	public MS_Customer saveObj(MS_Customer metaObject){
		List plist = metaObject.getCustLinkList();
		MS_CustLinkInfo onemetaObject = null;
		MS_CustLinkInfo one = null;
		if(StringUtils.isNotEmpty(metaObject.getLink_men())){
			
		// This first pass only decides whether a contact with the header's name exists; the second
		// pass further down does the updating.
		for(int i = 0;i<plist.size();i++){
			onemetaObject = (MS_CustLinkInfo)plist.get(i);
			if(metaObject.getLink_men().equals(onemetaObject.getLink_man())){
				one = onemetaObject;
				break;
			}
		}
		if(one == null){
			one = new MS_CustLinkInfo();
			// A new contact becomes the main one, so every existing contact loses its main flag
			// first.
			for(int i = 0;i<plist.size();i++){
				onemetaObject = (MS_CustLinkInfo)plist.get(i);
				onemetaObject.setMain(new Boolean(false));
			}
			one.setMain(new Boolean(true));
			one.setLink_man(metaObject.getLink_men());
			one.setHome_tel(metaObject.getLink_men_tel());
			one.setMobile_tel(metaObject.getMobile_tel());
			one.setEmail(metaObject.getLink_men_email());
			one.setQq_msn(metaObject.getQq_msn());
			one.setDrive_lic_no(metaObject.getDrive_lic_no());
			one.setBirthday(metaObject.getBirthday());
			one.setZip_code(metaObject.getZip_code());
			one.setAddr(metaObject.getAddr());
			one.setIs_message(metaObject.getIs_message());
			one.setIs_hf(metaObject.getIs_hf());
			one.setStatus(metaObject.getStatus());
			one.setRemark(metaObject.getRemark());
			one.setXsex(metaObject.getXsex());
			
			// Inserted at the front of the list; this path also copies xsex, which the update pass
			// below does not.
			plist.add(0,one);
			metaObject.setCustLinkList(plist);
			return metaObject;
		}
		
		// No break here: every contact whose name matches becomes main, and all others are
		// cleared.
		for(int i = 0;i<plist.size();i++){
			onemetaObject = (MS_CustLinkInfo)plist.get(i);
			if(metaObject.getLink_men().equals(onemetaObject.getLink_man())){
				onemetaObject.setMain(new Boolean(true));
				onemetaObject.setLink_man(metaObject.getLink_men());
				// Empty header strings do not overwrite what the contact already has, so clearing
				// a field on the header leaves the contact's value in place.
				if(StringUtils.isNotEmpty(metaObject.getLink_men_tel()))
				onemetaObject.setHome_tel(metaObject.getLink_men_tel());
				if(StringUtils.isNotEmpty(metaObject.getMobile_tel()))
				onemetaObject.setMobile_tel(metaObject.getMobile_tel());
				if(StringUtils.isNotEmpty(metaObject.getLink_men_email()))
				onemetaObject.setEmail(metaObject.getLink_men_email());
				if(StringUtils.isNotEmpty(metaObject.getQq_msn()))
				onemetaObject.setQq_msn(metaObject.getQq_msn());
				if(StringUtils.isNotEmpty(metaObject.getDrive_lic_no()))
				onemetaObject.setDrive_lic_no(metaObject.getDrive_lic_no());
				if(StringUtils.isNotEmpty(metaObject.getBirthday()))
				onemetaObject.setBirthday(metaObject.getBirthday());
				if(StringUtils.isNotEmpty(metaObject.getZip_code()))
				onemetaObject.setZip_code(metaObject.getZip_code());
				if(StringUtils.isNotEmpty(metaObject.getAddr()))
				onemetaObject.setAddr(metaObject.getAddr());
				
				if(metaObject.getIs_message() != null){
					onemetaObject.setIs_message(metaObject.getIs_message());
					
				}
				if(metaObject.getIs_hf() != null){
					onemetaObject.setIs_hf(metaObject.getIs_hf());
					
				}
				if(metaObject.getStatus() != null){
					onemetaObject.setStatus(metaObject.getStatus());
				}
				
				if(StringUtils.isNotEmpty(metaObject.getRemark()))
				onemetaObject.setRemark(metaObject.getRemark());
			}else{
				onemetaObject.setMain(new Boolean(false));
			}
		}
		return metaObject;
		}
		return metaObject;
	}
	

	// 保存到数据库,重写,为了记录修改人、同步主联系人并保存部门列表
	public void saveForm(MetaActionForm form, HttpServletRequest request) {
		// Order matters here. The password check can stop the save before anything is written. The
		// editor name and a "yyyy/MM/dd HH:mm" timestamp are set, and saveObj syncs contacts,
		// before super.saveForm stores the record. The call-record link and department rows then
		// read the id that save produced.
		MS_CustomerCommand cmd = (MS_CustomerCommand) getCommand(form);
		MS_Customer metaObject = (MS_Customer) form.getMetaObject();
		// Only checked once a password field was edited, since updateMaster sets checkpw;
		// StringUtils.equals treats two nulls as equal, while null against text counts as a
		// mismatch and aborts the save.
		if (metaObject.isCheckpw() && !StringUtils.equals(metaObject.getPassword(), metaObject.getPassword2())) {
			form.setErrmessage("两次输入的密码不一致,请检查");
			return;
		}
		// Editor and time are set on every save attempt that passes the password check.
		metaObject.setLast_m(form.getCurruser().getStaff_name());
		String now = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
		metaObject.setLast_m_time(now);
		metaObject = saveObj(metaObject);
		
		super.saveForm(form, request);
		
		// The command receives the object before the follow-up writes below use the same command.
		cmd.setMetaobject(metaObject);
		try {
			// Only a customer created from a call record carries callbillid, and the link is
			// written only when the base save left no error message.
			if (metaObject.getCallbillid() != null) { // 检查一下是不是保存了,还有BILLID
				if (form.getErrmessage() == null){
					// 保存的同事,把这个CallBill的id指向当前的obj的ID
					cmd.getDAO().executeSQL("update MS_CallDetail set OBJ_ID=" + metaObject.getId() + " where BILL_ID=" + metaObject.getCallbillid());
					// Cleared so a later save of the same object does not rewrite the call record.
					metaObject.setCallbillid(null); // 再置个空
				}
			}
			// fromPage=false: department rows are stored without the permission check and without
			// a success message, but a failure still sets an error message that executeSave
			// reports.
			saveDH(form, metaObject, cmd, false);
		} catch (Exception e) {
			Debuger.handle(e);
		}
	}

	/**
	 * Stores the changed rows of department list 6. Row status codes, as set in updateDetail_6 and
	 * here: 1 is a new row and is inserted, any other non-zero value is an edited row and is
	 * updated, and 0 means unchanged and is skipped. After each write the row goes back to status
	 * 0, so repeated saves do not write it again.
	 */
	public void saveDH(MetaActionForm form, MetaObject metaObject, BaseCommand cmd, boolean fromPage) {
		try {
			List deptlist = metaObject.getDetailList(6);
			// The saveForm path: no permission or saved-record check and no success message, and a
			// null list means nothing to do.
			if (!fromPage)// 不是来自于界面的,所以不检查
			{
				if (deptlist == null) return;
				MS_CustDeptInfo one = null;

				for (int i = 0; i < deptlist.size(); i++) {
					one = (MS_CustDeptInfo) deptlist.get(i);
					// Empty rows and unchanged rows (status 0) are skipped.
					if (!one.isEmpty() && one.getStatus() != 0) {
						try {
							// The row is tied to the customer's id before the write; clearMaster
							// is called before the DAO call and initMaster after it.
							one.setCustomer(metaObject.getId());
							one.clearMaster();
							if (one.getStatus() == 1) cmd.getDAO().insert(one);
							else cmd.getDAO().update(one);
							one.initMaster();
							one.setStatus(0);
						} catch (Exception ee) {
							Debuger.handle(ee);
							ee.printStackTrace();
							// Rethrown so the outer catch stops the loop and sets the error
							// message; rows written before the failure keep status 0 and later
							// ones keep their status.
							throw ee;
						}
					}
				}
				return;
			}

			// From the page, users who are not admin need edit rights on the module; admins skip
			// the check.
			if (!form.getCurruser().isAdmin()) {
				if (!form.getUright().canEdit()) {
					throw new GeneralFailureException("你无权做此操作!");
				}
			}

			// The customer has to exist first, because its id is written into each row.
			if (metaObject.isEmpty()) throw new GeneralFailureException("请先保存!");

			if (deptlist != null) {
				MS_CustDeptInfo one = null;

				for (int i = 0; i < deptlist.size(); i++) {
					one = (MS_CustDeptInfo) deptlist.get(i);

					if (!one.isEmpty() && one.getStatus() != 0) {
						try {
							one.setCustomer(metaObject.getId());
							one.clearMaster();
							if (one.getStatus() == 1) cmd.getDAO().insert(one);
							else cmd.getDAO().update(one);
							one.initMaster();
							one.setStatus(0);
						} catch (Exception ee) {
							ee.printStackTrace();
							Debuger.handle(ee);
							throw ee;
						}
					}
				}
				// Set whenever the list exists, even when no row needed writing.
				form.setErrmessage("部门列表保存成功");
			}
		} catch (Exception e) {
			Debuger.handle(e);
			logger.error(e.getMessage());
			// Every failure, including the permission and not-saved errors thrown above, ends as
			// this one generic message; the specific text only reaches the log.
			form.setErrmessage("保存部门列表出错");
		}
	}

	/**
	 * Re-reads the current customer from the database when it is not empty; if the load returns
	 * null the object on the form is kept. Only GeneralFailureException messages reach the user,
	 * and other errors are only logged.
	 */
	public ActionForward executeReloadBill(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			MetaObject metaObject = form.getMetaObject();
			if (!metaObject.isEmpty()) {
				metaObject = getCommand(form).load(metaObject);
				if (metaObject != null) {
					form.setMetaObject(metaObject);
				}
			}
		} catch (GeneralFailureException e) {
			form.setErrmessage(e.getMessage());
			Debuger.handle(e);
		} catch (Exception e) {
			Debuger.handle(e);
		}
		return actionMapping.findForward("next");
	}

	/**
	 * Name of the request parameter that openForm reads the customer id from.
	 */
	public String getIDString() {
		return "CUST_ID";
	}
	
	
	/**
	 * Besides the base parameters, a CUST_TYPE parameter, when present, is stored on the form.
	 */
	public void processParameters(MetaActionForm form, HttpServletRequest request) {
		super.processParameters(form, request);
		String cust_type = request.getParameter("CUST_TYPE");
		if (cust_type != null){
			((MS_CustomerActionForm) form).setCust_type(cust_type);
		}
	}
	

	/**
	 * Applies one header-field edit: getCurrentfield names the field and getCurrentfieldvalue
	 * carries the typed text. Branches store the value on the customer and, where the page must
	 * show a looked-up or corrected value, queue it with addUpdateList. The single errormessage is
	 * written to the form at the end, so an edit without problems clears any earlier message.
	 */
	public void updateMaster(MetaActionForm form) {
		String errormessage = null;
		try {
			MS_CustomerActionForm mform = (MS_CustomerActionForm) form;
			MS_Customer metaObject = (MS_Customer) form.getMetaObject();
			MS_CustomerCommand cmd = (MS_CustomerCommand) getCommand(form);
			// loadMetaByCode returns a MetaRtn; when nothing is found the previous staff stays and
			// its name is echoed back to the field, undoing the typed text.
			if (form.getCurrentfield().equals("staff")) {
				MS_Staff_Base staff = new MS_Staff_Base();
				MetaRtn metartn = loadMetaByCode(form, false, staff, "负责人", "msstaffAction.do?", "999_002", "userlist", 660, 600);
				staff = (MS_Staff_Base) metartn.getMetaObject();
				errormessage = metartn.getErrmessage();
				if (staff != null) metaObject.setStaff(staff);
				form.addUpdateList(form.getCurrentfocusfield(), metaObject.getStaff().getStaff_name());
			} else if (form.getCurrentfield().equals("dept")) {
				// loadDept(form, false) resolves the department, and both its name and its code
				// are pushed back to the page.
				MetaRtn metartn = loadDept(form, false);
				if (metartn.getMetaObject() != null) metaObject.setDept((MS_Dept) metartn.getMetaObject());
				errormessage = metartn.getErrmessage();
				form.addUpdateList(form.getCurrentfocusfield(), metaObject.getDept().getDept_name());
				form.addUpdateList("metaObject.dept.code", metaObject.getDept().getCode());
			} else if (form.getCurrentfield().equals("qz_dept")) {
				MetaRtn metartn = loadDept(form, false);
				if (metartn.getMetaObject() != null) metaObject.setQz_dept((MS_Dept) metartn.getMetaObject());
				errormessage = metartn.getErrmessage();
				form.addUpdateList(form.getCurrentfocusfield(), metaObject.getQz_dept().getDept_name());
			} else if (form.getCurrentfield().equals("qz_staff")) {
				MS_Staff_Base staff = new MS_Staff_Base();
				MetaRtn metartn = loadMetaByCode(form, false, staff, "开拓人", "msstaffAction.do?", "999_002", "userlist", 660, 600);
				staff = (MS_Staff_Base) metartn.getMetaObject();
				errormessage = metartn.getErrmessage();
				if (staff != null){
					metaObject.setQz_staff(staff);
					metaObject.setQz_dept(staff.getDept());
				}
				form.addUpdateList(form.getCurrentfocusfield(), metaObject.getQz_staff().getStaff_name());
				form.addUpdateList("metaObject.qz_dept.dept_name", metaObject.getQz_dept().getDept_name());
			} else if (form.getCurrentfield().equals("track_schedule")) {
				MS_DataSet dataset = new MS_DataSet(metaObject.getTrack_schedule().getType());
				MetaRtn metartn = loadMetaByCode(form, false, dataset, "客户级别", "msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "001_031_007", "track_schedulelist", 400, 280);
				dataset = (MS_DataSet) metartn.getMetaObject();
				errormessage = metartn.getErrmessage();
				if (dataset != null){
					metaObject.setTrack_schedule(dataset);
					// F_value2 is added to today as a number of days through
					// DateUtil.date_plus_day, so 7 gives the date seven days after today,
					// formatted by DateUtil.getFormatDate; a value of 0 gives an error and clears
					// next_date on the page. When the lookup finds nothing, next_date is left
					// alone.
					if (metaObject.getTrack_schedule().getF_value2() != null && metaObject.getTrack_schedule().getF_value2().intValue() > 0) {
						String sendtime = DateUtil.date_plus_day(DateUtil.getToday(), metaObject.getTrack_schedule().getF_value2().intValue());
						sendtime = DateUtil.getFormatDate(sendtime);
						metaObject.setNext_date(sendtime);
						form.addUpdateList("metaObject.next_date", metaObject.getNext_date());
					}else if(metaObject.getTrack_schedule().getF_value2().intValue() == 0){
						errormessage = "客户级别中回访间隔未设置，不能产生下次回访日！";
						form.addUpdateList("metaObject.next_date", "");
					}
				}
				form.addUpdateList(form.getCurrentfocusfield(), metaObject.getTrack_schedule().getDescription());
			} else if (form.getCurrentfield().equals("first_date")) {
				// These date fields are stored as the typed text and echoed back unchanged.
				metaObject.setFirst_date(form.getCurrentfieldvalue());
				form.addUpdateList("metaObject.first_date", metaObject.getFirst_date());
			} else if (form.getCurrentfield().equals("last_date")) {
				metaObject.setLast_date(form.getCurrentfieldvalue());
				form.addUpdateList("metaObject.last_date", metaObject.getLast_date());
			} else if (form.getCurrentfield().equals("next_date")) {
				metaObject.setNext_date(form.getCurrentfieldvalue());
				form.addUpdateList("metaObject.next_date", metaObject.getNext_date());
			} else if (form.getCurrentfield().equals("cust_name")) {
				// A customer name also fills an empty link_men, so the contact sync in saveObj has
				// a name to work with.
				metaObject.setCust_name(form.getCurrentfieldvalue());
				if (StringUtils.isEmpty(metaObject.getLink_men())) {
					metaObject.setLink_men(metaObject.getCust_name());
					form.addUpdateList("metaObject.link_men", metaObject.getLink_men());
				}
			} else if (form.getCurrentfield().equals("shortname")) {
				metaObject.setShortname(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("cust_dtype")) {
				// Code-typed dataset fields share this pattern. The typed code is written into the
				// current dataset and looked up with loadByCode, and a blank code yields an empty
				// dataset of the same type. If nothing is found, setConfirmNeedCreate offers to
				// create one, and an error is set when it returns false. The field then falls back
				// to the stored record by id, or, for a dataset without an id, to the same object
				// with its code cleared. Example: area id 5, user types an unknown code: id 5 is
				// reloaded and its description shown again.
				MS_DataSet dataset = metaObject.getCust_dtype();
				dataset.setCode(form.getCurrentfieldvalue());
				MS_DataSet newdataset = null;
				if (form.getCurrentfieldvalue().trim().length() == 0) {
					newdataset = new MS_DataSet(dataset.getType());
				} else {
					newdataset = (MS_DataSet) cmd.loadByCode(dataset);
				}

				if (newdataset == null) {
					if(!setConfirmNeedCreate("客户类别档案不存在，是否增加新客户类别",
							new StringBuilder("msdatasetAction.do?TYPE_ID=").append(dataset.getType().intValue()).toString(),"001_031_004",
							"新增客户类别", "cust_dtypelist", form, 400, 280)){
						errormessage = "客户类别档案不存在，请双击或按F2查询或新增!";
					}
					
					// Reloading by id undoes the setCode above, since dataset is the object still
					// held by the customer.
					if (dataset.getId() != null) {
						newdataset = (MS_DataSet) cmd.load( dataset);
					} else {
						newdataset = dataset;
						newdataset.setCode(null);
					}
				}
				metaObject.setCust_dtype(newdataset);
				form.addUpdateList(form.getCurrentfocusfield(), newdataset.getDescription());
			} else if (form.getCurrentfield().equals("info_from")) {
				// info_from lives on the customerexp object, and its lookup keeps the current type
				// as for track_schedule.
				MS_DataSet dataset = new MS_DataSet(metaObject.getCustomerexp().getInfo_from().getType());
				MetaRtn metartn = loadMetaByCode(form, false, dataset, "信息来源", "msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "00101_00_54", "info_fromlist", 350, 230);
				dataset = (MS_DataSet) metartn.getMetaObject();
				errormessage = metartn.getErrmessage();
				if (dataset != null){
					metaObject.getCustomerexp().setInfo_from(dataset);
				}
				form.addUpdateList(form.getCurrentfocusfield(), metaObject.getCustomerexp().getInfo_from().getDescription());
			} else if (form.getCurrentfield().equals("grade")) {
				// The grade field edits the customer's level dataset, following the cust_dtype
				// pattern.
				MS_DataSet dataset = metaObject.getLevel();
				dataset.setCode(form.getCurrentfieldvalue());
				MS_DataSet newdataset = null;
				if (form.getCurrentfieldvalue().trim().length() == 0) {
					newdataset = new MS_DataSet(dataset.getType());
				} else {
					newdataset = (MS_DataSet) cmd.loadByCode(dataset);
				}

				if (newdataset == null) {
					if(!setConfirmNeedCreate("客户等级不存在，是否增加新等级",
							new StringBuilder("msdatasetAction.do?TYPE_ID=").append(dataset.getType().intValue()).toString(),"001_021_004",
							"新增等级", "gradelist", form, 350, 230)){
						errormessage = "客户等级不存在，请双击或按F2查询或新增!";
					}
						
					if (dataset.getId() != null) {
						newdataset = (MS_DataSet) cmd.load( dataset);
					} else {
						newdataset = dataset;
						newdataset.setCode(null);
					}
				}
				metaObject.setLevel(newdataset);
				form.addUpdateList(form.getCurrentfocusfield(), newdataset.getDescription());
			} else if (form.getCurrentfield().equals("loyalty")) {
				// The loyalty field edits zc_status, following the cust_dtype pattern.
				MS_DataSet dataset = metaObject.getZc_status();
				dataset.setCode(form.getCurrentfieldvalue());
				MS_DataSet newdataset = null;
				if (form.getCurrentfieldvalue().trim().length() == 0) {
					newdataset = new MS_DataSet(dataset.getType());
				} else {
					newdataset = (MS_DataSet) cmd.loadByCode(dataset);
				}

				if (newdataset == null) {
					if(!setConfirmNeedCreate("忠诚度不存在，是否增加新忠诚度",
							new StringBuilder("msdatasetAction.do?TYPE_ID=").append(dataset.getType().intValue()).toString(),"00101_00_64",
							"新增忠诚度", "loyaltylist", form, 350, 230))
						errormessage = "忠诚度不存在，请双击或按F2查询或新增!";
						
					if (dataset.getId() != null) {
						newdataset = (MS_DataSet) cmd.load( dataset);
					} else {
						newdataset = dataset;
						newdataset.setCode(null);
					}
				}
				metaObject.setZc_status(newdataset);
				form.addUpdateList(form.getCurrentfocusfield(), newdataset.getDescription());
			} else if (form.getCurrentfield().equals("cv_state")) {
				// The cv_state field edits hd_status, following the same pattern.
				MS_DataSet dataset = metaObject.getHd_status();
				dataset.setCode(form.getCurrentfieldvalue());
				MS_DataSet newdataset = null;
				if (form.getCurrentfieldvalue().trim().length() == 0) {
					newdataset = new MS_DataSet(dataset.getType());
				} else {
					newdataset = (MS_DataSet) cmd.loadByCode(dataset);
				}

				if (newdataset == null) {
					if(!setConfirmNeedCreate("活动状态不存在，是否增加新活动状态",
							new StringBuilder("msdatasetAction.do?TYPE_ID=").append(dataset.getType().intValue()).toString(),"00101_00_65",
							"新增活动状态", "cv_statelist", form, 350, 230))
						errormessage = "活动状态不存在，请双击或按F2查询或新增!";
						
					if (dataset.getId() != null) {
						newdataset = (MS_DataSet) cmd.load( dataset);
					} else {
						newdataset = dataset;
						newdataset.setCode(null);
					}
				}
				metaObject.setHd_status(newdataset);
				form.addUpdateList(form.getCurrentfocusfield(), newdataset.getDescription());
			} else if (form.getCurrentfield().equals("area")) {
				// area, tax_id and receive_pay below also follow the cust_dtype pattern on their
				// own datasets.
				MS_DataSet dataset = metaObject.getArea();
				dataset.setCode(form.getCurrentfieldvalue());
				MS_DataSet newdataset = null;
				if (form.getCurrentfieldvalue().trim().length() == 0) {
					newdataset = new MS_DataSet(dataset.getType());
				} else {
					newdataset = (MS_DataSet) cmd.loadByCode(dataset);
				}

				if (newdataset == null) {
					if(!setConfirmNeedCreate("区域档案不存在，是否增加新区域",
							new StringBuilder("msdatasetAction.do?TYPE_ID=").append(dataset.getType().intValue()).toString(),"001_031_001",
							"新增区域", "arealist", form, 350, 230))
						errormessage = "区域档案不存在，请双击或按F2查询或新增!";
						
					if (dataset.getId() != null) {
						newdataset = (MS_DataSet) cmd.load( dataset);
					} else {
						newdataset = dataset;
						newdataset.setCode(null);
					}
				}
				metaObject.setArea(newdataset);
				form.addUpdateList(form.getCurrentfocusfield(), newdataset.getDescription());
			} else if (form.getCurrentfield().equals("tax_id")) {
				MS_DataSet dataset = metaObject.getTax_id();
				dataset.setCode(form.getCurrentfieldvalue());
				MS_DataSet newdataset = null;
				if (form.getCurrentfieldvalue().trim().length() == 0) {
					newdataset = new MS_DataSet(dataset.getType());
				} else {
					newdataset = (MS_DataSet) cmd.loadByCode(dataset);
				}

				if (newdataset == null) {
					if(!setConfirmNeedCreate("发票类型档案不存在，是否增加新发票类型",
							new StringBuilder("msdatasetAction.do?TYPE_ID=").append(dataset.getType().intValue()).toString(),"001_031_003",
							"新增发票类型", "taxtypelist", form, 350, 230))
						errormessage = "发票类型不存在，请双击或按F2查询或新增";
					if (dataset.getId() != null) {
						newdataset = (MS_DataSet) cmd.load(dataset);
					} else {
						newdataset = dataset;
						newdataset.setCode(null);
					}
				}
				metaObject.setTax_id(newdataset);
				form.addUpdateList(form.getCurrentfocusfield(), newdataset.getDescription());
			} else if (form.getCurrentfield().equals("is_hf")) {
				// new Boolean(String) is true only for "true" in any letter case; any other text,
				// or null, gives false.
				metaObject.setIs_hf(new Boolean(form.getCurrentfieldvalue()));
			} else if (form.getCurrentfield().equals("is_message")) {
				metaObject.setIs_message(new Boolean(form.getCurrentfieldvalue()));
			} else if (form.getCurrentfield().equals("addr")) {
				metaObject.setAddr((form.getCurrentfieldvalue()));
			} else if (form.getCurrentfield().equals("zip_code")) {
				metaObject.setZip_code(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("delivery_addr")) {
				metaObject.setDelivery_addr(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("chief")) {
				metaObject.setChief((form.getCurrentfieldvalue()));
			} else if (form.getCurrentfield().equals("mobile_tel")) {
				// For a customer not yet saved, a non-blank mobile number is checked against
				// existing customers. On a match the page gets a script calling
				// parent.mframeid.doConfirmOpenOldBill with the found code and a prompt, and no
				// error is reported. The number is stored either way.
				MS_Customer pobj = (MS_Customer)form.getMetaObject();
				pobj.setMobile_tel(form.getCurrentfieldvalue());
				if (pobj.isEmpty() && pobj.getMobile_tel().trim().length() > 0) {
					String cust_code = (String) cmd.existsObject(pobj, "mobile_tel", form.getCurrentfieldvalue(), "code");
					if (cust_code != null) {
						errormessage = "具有相同移动电话的客户已经存在了，是否载入已有资料！";
						errormessage = new StringBuilder(" parent.mframeid.doConfirmOpenOldBill('").append(cust_code).append("','").append(errormessage).append("');").toString();
						form.setRefreshCode(errormessage);
						errormessage = null;
					}
				}
			} else if (form.getCurrentfield().equals("home_tel")) {
				// Same duplicate check as mobile_tel, applied to home_tel.
				MS_Customer pobj = (MS_Customer)form.getMetaObject();
				pobj.setHome_tel(form.getCurrentfieldvalue());
				if (pobj.isEmpty() && pobj.getHome_tel().trim().length() > 0) {
					String cust_code = (String) cmd.existsObject(pobj, "home_tel", form.getCurrentfieldvalue(), "code");
					if (cust_code != null) {
						errormessage = "具有相同固定电话的客户已经存在了，是否载入已有资料！";
						errormessage = new StringBuilder(" parent.mframeid.doConfirmOpenOldBill('").append(cust_code).append("','").append(errormessage).append("');").toString();
						form.setRefreshCode(errormessage);
						errormessage = null;
					}
				}
			} else if (form.getCurrentfield().equals("email")) {
				metaObject.setEmail(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("link_men")) {
				metaObject.setLink_men(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("birthday")) {
				// Birthday text is normalized with DateUtil.getFormatDate and the result is sent
				// back to the page.
				metaObject.setBirthday(DateUtil.getFormatDate( form.getCurrentfieldvalue()));
				form.addUpdateList("metaObject.birthday",metaObject.getBirthday());
			} else if (form.getCurrentfield().equals("link_men_tel")) {
				metaObject.setLink_men_tel(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("link_men_email")) {
				metaObject.setLink_men_email(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("receive_pay")) {
				MS_DataSet dataset = metaObject.getReceive_pay();
				dataset.setCode(form.getCurrentfieldvalue());
				MS_DataSet newdataset = null;
				if (form.getCurrentfieldvalue().trim().length() == 0) {
					newdataset = new MS_DataSet(dataset.getType());
				} else {
					newdataset = (MS_DataSet) cmd.loadByCode( dataset);
				}

				if (newdataset == null) {
					if(!setConfirmNeedCreate("收付款方式档案不存在，是否增加新收付款方式",
							new StringBuilder("msdatasetAction.do?TYPE_ID=").append(dataset.getType().intValue()).toString(),"001_031_002",
							"新增收付款方式", "paymentlist", form, 350, 230))
						errormessage = "收付款方式档案不存在，请双击或按F2查询或新增!";
						
					if (dataset.getId() != null) {
						newdataset = (MS_DataSet) cmd.load(dataset);
					} else {
						newdataset = dataset;
						newdataset.setCode(null);
					}
				}
				metaObject.setReceive_pay(newdataset);
				form.addUpdateList(form.getCurrentfocusfield(), newdataset.getDescription());
			} else if (form.getCurrentfield().equals("credit_amt")) {
				// Only users having user type "P" may change credit_amt; for others the stored
				// value, or "0" if null, is pushed back and an error is shown. sale_agio and
				// service_agio below use the same rule.
				if (form.getCurruser().isHaveUserType("P"))
					metaObject.setCredit_amt(new Double(form.getDCurrentfieldvalue()));
				else {
					form.addUpdateList("metaObject.credit_amt", metaObject.getCredit_amt() == null ? "0" : metaObject.getCredit_amt().toString());
					errormessage = "非财务人员，不可修改信用额度!";
				}
			} else if (form.getCurrentfield().equals("sale_agio")) {
				if (form.getCurruser().isHaveUserType("P"))
					metaObject.setSale_agio(new Double(form.getDCurrentfieldvalue()));
				else {
					form.addUpdateList("metaObject.sale_agio", metaObject.getSale_agio() == null ? "0" : metaObject.getSale_agio().toString());
					errormessage = "非财务人员，不可修改折扣比率!";
				}
			} else if (form.getCurrentfield().equals("service_agio")) {
				if (form.getCurruser().isHaveUserType("P"))
					metaObject.setService_agio(new Double(form.getDCurrentfieldvalue()));
				else {
					form.addUpdateList("metaObject.service_agio", metaObject.getService_agio() == null ? "0" : metaObject.getService_agio().toString());
					errormessage = "非财务人员，不可修改折扣比率!";
				}
			} else if (form.getCurrentfield().equals("invoice_name")) {
				metaObject.setInvoice_name(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("invoice_address")) {
				metaObject.setInvoice_address(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("invoice_tel")) {
				metaObject.setInvoice_tel(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("tax_no")) {
				metaObject.setTax_no(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("bank_no")) {
				metaObject.setBank_no(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("acct_no")) {
				metaObject.setAcct_no(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("remark")) {
				metaObject.setRemark(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("xsex")) {
				// The numeric value is truncated to an int, so 1.9 becomes 1.
				metaObject.setXsex(new Integer((int) form.getDCurrentfieldvalue()));
			} else if (form.getCurrentfield().equals("zj_type")) {
				metaObject.setZj_type(new Integer((int)form.getDCurrentfieldvalue()));
			} else if (form.getCurrentfield().equals("drive_lic_no")) {
				// 检查有没有相同的证件
				errormessage = cmd.checkExistsLicNO(form.getCurrentfieldvalue(), metaObject.getId());
				// A non-empty message from checkExistsLicNO, which is given the customer's own id,
				// blocks the change; the two updates at the end of the branch then reset the page
				// to the stored number and birthday.
				if (StringUtils.isEmpty(errormessage)) {
					String lic_no = form.getCurrentfieldvalue();
					metaObject.setDrive_lic_no(lic_no);
					String birString = "";
					// With the form's isIdNo set, the birthday is read from the number. An
					// 18-character value gives characters 6-9, 10-11 and 12-13 as year/month/day.
					// Any other length is read as a two-digit year at 6-7 prefixed with "19", then
					// month at 8-9 and day at 10-11. A value too short for these substrings
					// throws, and the catch reports the exception message.
					if (mform.isIdNo()) {
						if (lic_no.length() == 18) {
							birString = new StringBuilder(lic_no.substring(6, 10)).append("/").append(lic_no.substring(10, 12)).append("/").append(lic_no.substring(12, 14)).toString();
						} else {
							birString = new StringBuilder("19").append(lic_no.substring(6, 8)).append("/").append(lic_no.substring(8, 10)).append("/").append(lic_no.substring(10, 12)).toString();
						}
					}
					if (mform.isIdNo())
						metaObject.setBirthday(birString);
				}
				form.addUpdateList("metaObject.drive_lic_no", metaObject.getDrive_lic_no());
				form.addUpdateList("metaObject.birthday", metaObject.getBirthday());
			} else if (form.getCurrentfield().equals("qq_msn")) {
				metaObject.setQq_msn(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("class_resean")) {
				metaObject.setClass_resean(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("isCompany")) {
				metaObject.setIsCompany(new Integer((int)form.getDCurrentfieldvalue()));
			} else if (form.getCurrentfield().equals("status")) {
				// When the new value is true and checkCanStopObj refuses, the status is left as is
				// and its old value is sent back; a false value is always accepted.
				Boolean b = new Boolean(form.getCurrentfieldvalue());
				if (b && !cmd.checkCanStopObj(metaObject)) {
					errormessage = "该客户有账款未收,不能停用";
					form.addUpdateList("metaObject.status", new StringBuilder().append(metaObject.getStatus()).toString());
				} else
					metaObject.setStatus(b);
			} 
			else if (form.getCurrentfield().equals("zy_type")) {
				metaObject.setZy_type(new Boolean( form.getCurrentfieldvalue()));
			}
			else if (form.getCurrentfield().equals("netuser_id")) {
				metaObject.setNetuser_id(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("password")) {
				// Editing either password field sets checkpw, which makes saveForm compare
				// password and password2.
				metaObject.setCheckpw(true);
				metaObject.setPassword(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("password2")) {
				metaObject.setCheckpw(true);
				metaObject.setPassword2(form.getCurrentfieldvalue());
			} else if (form.getCurrentfocusfield().equals("findItem")) {
				mform.setFindItem(form.getCurrentfieldvalue());
				if (findItem(form))
					form.setUpdatekind(1);
				else
					errormessage = "未找到要定位的商品，请返回到第一页从新查找";
			}else if (form.getCurrentfocusfield().equals("findAcct")) {
				mform.setFindAcct(form.getCurrentfieldvalue());
				if (findAcct(form))
					form.setUpdatekind(1);
				else
					errormessage = "未找到要定位的帐号，请返回到第一页从新查找";
			}else if (form.getCurrentfield().equals("inner_cust")) {// 内部客户
				// Only users whose rights allow unconfirming may change inner_cust; the page gets
				// the stored value back either way, "false" when null.
				if (form.getUright() != null && form.getUright().canUnConfirm()){
					metaObject.setInner_cust(new Boolean(form.getCurrentfieldvalue()));
				}else{
					errormessage = "只有具有反审核权限的人才能编辑这个栏位";
				}
				form.addUpdateList("metaObject.inner_cust", metaObject.getInner_cust() == null ? "false" : metaObject.getInner_cust().toString());
			}
		} catch (GeneralFailureException e) {
			logger.error(e);
			errormessage = e.getMessage();
			Debuger.handle(e);
		} catch (Exception e) {
			logger.error(e);
			errormessage = e.getMessage();
			Debuger.handle(e);
		}
		// Written even when null, replacing any earlier message.
		form.setErrmessage(errormessage);
	}
	
	
	/**
	 * Searches the current detail list for the next row whose item code equals the typed text,
	 * starting after the current row and wrapping to the top. Example: five rows, current row 1,
	 * match only at row 0: rows 2-4 are checked, then row 0 is found. When the current row is the
	 * last one the method returns false before any search, and a negative current row starts the
	 * search at 0 with no wrap.
	 */
	public boolean findItem(MetaActionForm form) {
		int ni = form.getDetail_current();
		boolean brtn = false;
		try {
			String pcode = form.getCurrentfieldvalue();
			// A blank search text finds nothing.
			if (pcode.trim().length() == 0)
				return brtn;
			List list = form.getMetaObject().getDetailList(ni);
			int row = form.getCurrentrow();
			if (row < 0) {
				row = 0;
				form.setCurrentrow(0);
			} else
				row = row + 1;

			if (list.size() <= row) // 头结束,
				return brtn;

			// 从当前的所在开始定位
			MS_SupplierItemPrice onemetaObject = null;
			for (int i = row; i < list.size(); i++) {
				// 下一个,如果找到则中止
				onemetaObject = (MS_SupplierItemPrice) list.get(i);
				if (pcode.equals(onemetaObject.getItem().getCode())) {
					form.setCurrentrow(i);
					brtn = true;
					// After setCurrentrow moves to the hit, updatePageInfo is given its real row.
					form.getMetaObject().updatePageInfo(ni, form.getCurrentRealrow());
					break;
				}
			}

			// 如果找不到,从头再找
			if (!brtn && row > 0) {
				// Wraps to the rows before the starting point; skipped when the search already
				// started at row 0.
				for (int i = 0; i < row; i++) {
					onemetaObject = (MS_SupplierItemPrice) list.get(i);
					if (pcode.equals(onemetaObject.getItem().getCode())) {
						form.setCurrentrow(i);
						brtn = true;
						form.getMetaObject().updatePageInfo(ni, form.getCurrentRealrow());
						break;
					}
				}
			}
		} catch (GeneralFailureException e) {
			form.setErrmessage(e.getMessage());
			Debuger.handle(e);
		} catch (Exception e) {
			Debuger.handle(e);
		}
		return brtn;
	}
	
	
	/**
	 * Same wrapping search as findItem over login accounts, but a row matches when the text occurs
	 * anywhere in its net_user_id or name, so "ab" matches "cab01".
	 */
	public boolean findAcct(MetaActionForm form) {
		int ni = form.getDetail_current();
		boolean brtn = false;
		try {
			String pcode = form.getCurrentfieldvalue();
			if (pcode.trim().length() == 0)
				return brtn;
			List list = form.getMetaObject().getDetailList(ni);
			int row = form.getCurrentrow();
			if (row < 0) {
				row = 0;
				form.setCurrentrow(0);
			} else
				row = row + 1;

			if (list.size() <= row) // 头结束,
				return brtn;

			// 从当前的所在开始定位
			MS_CustLoginAcct onemetaObject = null;
			for (int i = row; i < list.size(); i++) {
				// 下一个,如果找到则中止
				onemetaObject = (MS_CustLoginAcct) list.get(i);
				if (onemetaObject.getNet_user_id().indexOf(pcode) >= 0 || onemetaObject.getName().indexOf(pcode) >= 0) {
					form.setCurrentrow(i);
					brtn = true;
					form.getMetaObject().updatePageInfo(ni, form.getCurrentRealrow());
					break;
				}
			}

			// 如果找不到,从头再找
			if (!brtn && row > 0) {
				for (int i = 0; i < row; i++) {
					onemetaObject = (MS_CustLoginAcct) list.get(i);
					if (onemetaObject.getNet_user_id().indexOf(pcode) >= 0 || onemetaObject.getName().indexOf(pcode) >= 0) {
						form.setCurrentrow(i);
						brtn = true;
						form.getMetaObject().updatePageInfo(ni, form.getCurrentRealrow());
						break;
					}
				}
			}
		} catch (GeneralFailureException e) {
			form.setErrmessage(e.getMessage());
			Debuger.handle(e);
		} catch (Exception e) {
			Debuger.handle(e);
		}
		return brtn;
	}
	
	/**
	 * Persists the customer's linked rows. Item price rows flagged needsave and not empty get the
	 * customer id set as their id and are stored; when item_id_bak differs from the current item,
	 * the row for the old item is deleted first. Login accounts that need saving are validated,
	 * tied to the customer and stored. Finally the account ids queued in removeAcctList are
	 * deleted from both the rights and account tables.
	 */
	public void saveLinkMetaObject(DividePageForm form) {
		MS_Customer supplier = (MS_Customer) form.getMetaObject();
		MS_CustomerCommand cmd = (MS_CustomerCommand) getCommand(form);
		List plist = supplier.getSupplieritemlist();
		for (int a = 0; a < plist.size(); a++) {
			MS_SupplierItemPrice object = (MS_SupplierItemPrice) plist.get(a);
			if (object.isNeedsave() && !object.isEmpty()) {
				object.setId(supplier.getId());
				if (object.getItem_id_bak() != null && !object.getItem_id_bak().equals(object.getItem().getId())) {
					// 有换货的事件
					cmd.deleteSupplierItemPrice_bak(object);
					// Cleared after the old row is removed so the next save does not delete again.
					object.setItem_id_bak(null);
				}
				cmd.getDAO().store(object);
			}
		}
		
		// 处理登录帐号表
		plist = supplier.getCustLoginAcctList();
		MS_CustLoginAcct acct = null;
		for (int a = 0; plist != null && a < plist.size(); a++) {
			acct = (MS_CustLoginAcct) plist.get(a);
			if (acct != null && !acct.isEmpty() && acct.isNeedsave()) {
				acct.validata();
				acct.setCust_id(supplier.getId());
				cmd.getDAO().store(acct);
			}
		}
		MS_CustomerActionForm mform = (MS_CustomerActionForm) form;
		plist = mform.getRemoveAcctList();
		StringBuffer sql = new StringBuffer();
		// The list starts with -99 so the IN clause is well formed even when nothing was removed;
		// removed ids 12 and 15 give " in(-99 ,12,15 ) ", and null entries are skipped.
		sql.append(" in(-99 ");
		for (int a = 0; plist != null && a < plist.size(); a++) {
			if (plist.get(a) != null)
				sql.append(new StringBuilder(",").append(plist.get(a)).toString());
		}
		sql.append(" ) ");
		// Rights rows are deleted before their accounts, both in one executeSQL call with the same
		// id list.
		cmd.getDAO().executeSQL(new StringBuilder("delete from CUST_MDL_RGT where CUST_ACCT_ID ").append(sql.toString()).append(" \n delete from CUST_LOGIN_ACCT where CUST_ACCT_ID ").append(sql.toString()).toString());
	}
	
	/**
	 * 删除明细表的内容
	 * */
	public void deleteDetail(MetaActionForm form) {
		// Removes the current row of the current detail list. For department list 6, a stored row
		// (status not 1, customer set) is deleted from the database and from the list, and the
		// finally block still resets the detail view after the return. Rows still marked new,
		// contact rows and other lists go to super.deleteDetail, as does a department row whose
		// database delete failed.
		try {
			int ni = form.getDetail_current();
			List plist = form.getMetaObject().getDetailList(form.getDetail_current());
			if (ni == 1) {
				MS_CustLinkInfo onemetaObject = (MS_CustLinkInfo) plist.get(form.getCurrentRealrow());
			}else if (ni == 6) {// 部门明细
				MS_CustDeptInfo onemetaobject = (MS_CustDeptInfo) plist.get(form.getCurrentRealrow());
				if (!onemetaobject.isEmpty() && onemetaobject.getStatus() != 1 && onemetaobject.getCustomer() != null) {
					try {
						onemetaobject.clearMaster();
						getCommand(form).getDAO().delete(onemetaobject);
						plist.remove(form.getCurrentRealrow());
						// The finally block below still runs after this return.
						return;
					} catch (Exception e) {
						Debuger.handle(e);
					} finally {
						form.initDetail(ni);
						if (form.getCurrentRealrow() > 0) {
							form.getMetaObject().updatePageInfo(ni, form.getCurrentRealrow());
						} else {
							form.getMetaObject().updatePageInfo(ni, 0);
						}
						
						form.setNextfocusfield("");
						// A current row of -1 makes the next findItem or findAcct start from row
						// 0.
						form.setCurrentrow(-1);
					}
				}
			}
			super.deleteDetail(form);
		} catch (GeneralFailureException ee) {
			Debuger.handle(ee);
			// GeneralFailureException is passed on to the caller after logging; other exceptions
			// stop here.
			throw ee;
		} catch (Exception e) {
			Debuger.handle(e);
		}
	}
	
	/**
	 * Handles deletes in the lists named by getMapKindDetail. List 0 goes to the base class. For
	 * any other list the row is removed from memory and, if it has a positive id, that id is
	 * queued in removeAcctList, which saveLinkMetaObject deletes from CUST_LOGIN_ACCT and
	 * CUST_MDL_RGT on the next save. The finally block re-initializes the view and resets the
	 * current row to -1 in every case.
	 */
	public void deleteMapDetail(MetaActionForm form) {
		int ni = form.getDetail_current();
		if(ni == 0){
			super.deleteMapDetail(form);
			return;
		}
		try {
			List list = form.getMetaObject().getDetailList(ni);
			MS_CustomerActionForm mform = (MS_CustomerActionForm) form;
			MetaObject object = (MetaObject) list.get(form.getCurrentRealrow());
			if (list.size() > form.getCurrentRealrow()){
				list.remove(form.getCurrentRealrow());
			}
			// Rows never stored (null or non-positive id) need no database delete.
			if(object.getId() != null && object.getId() > 0){
				mform.getRemoveAcctList().add(object.getId());
			}
		} catch (GeneralFailureException e) {
			form.setErrmessage(e.getMessage());
			Debuger.handle(e);
		} catch (Exception e) {
			Debuger.handle(e);
			form.setErrmessage(e.getMessage());
		} finally {
			form.initDetail(ni);
			if (form.getCurrentRealrow() > 0){
				form.getMetaObject().updatePageInfo(ni, form.getCurrentRealrow());
			} else{
				form.getMetaObject().updatePageInfo(ni, 0);
			}
			form.setCurrentrow(-1);
		}
	}
	
	
	/**
	 * Routes a detail-row edit by list number, with updateDetail_3 serving list 0. A list with no
	 * handler leaves errormessage null, which clears any earlier message, and initDetail runs in
	 * every case.
	 */
	public void updateDetail(MetaActionForm form) {
		String errormessage = null;
		int currentdetail = form.getDetail_current();
		if (currentdetail == 1)
			errormessage = updateDetail_1(form);
		else if (currentdetail == 0)
			errormessage = updateDetail_3(form);
		else if (currentdetail == 5)
			errormessage = updateDetail_5(form);
		else if(currentdetail == 6)
			errormessage = updateDetail_6(form);
		form.setErrmessage(errormessage);
		initDetail(form);
	}
	
	/**
	 * Applies one edit to a contact row. When the row is the main contact, most fields are also
	 * copied to the matching header field and sent back to the page, so header and main contact
	 * stay equal.
	 */
	public String updateDetail_1(MetaActionForm form) {
		String errormessage = null;
		try {
			MS_Customer supplier = (MS_Customer) form.getMetaObject();
			List plist = supplier.getDetailList(form.getDetail_current());
			MS_CustLinkInfo onemetaObject = (MS_CustLinkInfo) plist.get(form.getCurrentRealrow());
			if (form.getCurrentfield().equals("link_man")) {
				// 检查有没有相同的名字
				onemetaObject.setLink_man(form.getCurrentfieldvalue());
				MS_CustLinkInfo tmp_obj = null;
				// The name is kept even when another non-empty row already has it; the duplicate
				// only produces a message.
				for (int a = 0; a < plist.size(); a++) {
					tmp_obj = (MS_CustLinkInfo) plist.get(a);
					if (tmp_obj != null && !tmp_obj.isEmpty() && form.getCurrentRealrow() != a && tmp_obj.getLink_man().equals(onemetaObject.getLink_man())) {
						errormessage = "相同名称的联系人已存在,请检查";
						break;
					}
				}
				form.setUpdatekind(1);
				// 看看是不是主
				if (onemetaObject.getMain() != null && onemetaObject.getMain()) {
					supplier.setLink_men(onemetaObject.getLink_man());
					form.addUpdateList("metaObject.link_men",supplier.getLink_men());
				}
				
				return errormessage;
			}else if (form.getCurrentfield().equals("xsex")) {
				onemetaObject.setXsex(new Integer(form.getCurrentfieldvalue()));
				if (onemetaObject.getMain() != null && onemetaObject.getMain()) {
					supplier.setXsex(onemetaObject.getXsex());
					form.addUpdateList("metaObject.xsex",supplier.getXsex().toString());
				}
			}else if (form.getCurrentfield().equals("main")) {
				// Setting main to true: if any row, this one included, is already main, the page
				// is asked through toQX(row) to handle it and nothing changes here. Otherwise a
				// true status on this row is switched off with toQxS(0,row), the row becomes main
				// and, if it has a name, its details replace the header's contact fields.
				if(form.getCurrentfieldvalue().equals("true")){
					// 已有主联系人时交给页面处理,否则把当前设为主联系人
					int mainFound=0;
					MS_CustLinkInfo one = null;
					for(int i = 0;i<plist.size();i++){
						one = (MS_CustLinkInfo)plist.get(i);
						if(one.getMain()){
							mainFound=1;
							form.setRefreshCode(new StringBuilder("toQX(")
									.append(form.getCurrentrow()).append(")")
									.toString());
							break;
						}
					} 
					if(mainFound==0){
						if(onemetaObject.getStatus()){
							onemetaObject.setStatus(new Boolean(false));
							form.setRefreshCode(new StringBuilder("toQxS(0,")
									.append(form.getCurrentrow()).append(");")
									.toString());
						}
						onemetaObject.setMain(new Boolean(form.getCurrentfieldvalue()));
						if(StringUtils.isNotEmpty(onemetaObject.getLink_man())){
						supplier.setLink_men(onemetaObject.getLink_man());
						supplier.setLink_men_tel(onemetaObject.getHome_tel());
						supplier.setMobile_tel(onemetaObject.getMobile_tel());
						supplier.setLink_men_email(onemetaObject.getEmail());
						supplier.setZip_code(onemetaObject.getZip_code());
						supplier.setAddr(onemetaObject.getAddr());
						supplier.setIs_message(onemetaObject.getIs_message());
						supplier.setIs_hf(onemetaObject.getIs_hf());
						supplier.setStatus(onemetaObject.getStatus());
						supplier.setRemark(onemetaObject.getRemark());
						supplier.setXsex(onemetaObject.getXsex());
						supplier.setBirthday(onemetaObject.getBirthday());
						
						form.addUpdateList("metaObject.link_men",onemetaObject.getLink_man());
						form.addUpdateList("metaObject.link_men_tel",onemetaObject.getHome_tel());
						form.addUpdateList("metaObject.mobile_tel",onemetaObject.getMobile_tel());
						form.addUpdateList("metaObject.link_men_email",onemetaObject.getEmail());
						form.addUpdateList("metaObject.zip_code",onemetaObject.getZip_code());
						form.addUpdateList("metaObject.addr",onemetaObject.getAddr());
						form.addUpdateList("metaObject.is_message",onemetaObject.getIs_message().toString());
						form.addUpdateList("metaObject.is_hf",onemetaObject.getIs_hf().toString());
						form.addUpdateList("metaObject.status",onemetaObject.getStatus().toString());
						form.addUpdateList("metaObject.remark",onemetaObject.getRemark());
						form.addUpdateList("metaObject.birthday",onemetaObject.getBirthday());
						}
					}
					return errormessage;
				}else{
					// Setting main to false is stored directly, with no header change.
					onemetaObject.setMain(new Boolean(form.getCurrentfieldvalue()));
				}
			} else if (form.getCurrentfield().equals("home_tel")) {
				onemetaObject.setHome_tel(form.getCurrentfieldvalue());
				if (onemetaObject.getMain() != null && onemetaObject.getMain()) {
					supplier.setLink_men_tel(onemetaObject.getHome_tel());
					form.addUpdateList("metaObject.link_men_tel",supplier.getLink_men_tel());
				}
			} else if (form.getCurrentfield().equals("mobile_tel")) {
				onemetaObject.setMobile_tel(form.getCurrentfieldvalue());
				if (onemetaObject.getMain() != null && onemetaObject.getMain()) {
					supplier.setMobile_tel(onemetaObject.getMobile_tel());
					form.addUpdateList("metaObject.mobile_tel",supplier.getMobile_tel());
				}
			} else if (form.getCurrentfield().equals("email")) {
				onemetaObject.setEmail(form.getCurrentfieldvalue());
				if (onemetaObject.getMain() != null && onemetaObject.getMain()) {
					supplier.setLink_men_email(onemetaObject.getEmail());
					form.addUpdateList("metaObject.link_men_email",onemetaObject.getEmail());
				}
			} else if (form.getCurrentfield().equals("qq_msn")) {
				onemetaObject.setQq_msn(form.getCurrentfieldvalue());
			}else if (form.getCurrentfield().equals("dept")) {
				onemetaObject.setDept(form.getCurrentfieldvalue());
			}else if (form.getCurrentfield().equals("drive_lic_no")) {
				onemetaObject.setDrive_lic_no(form.getCurrentfieldvalue());
			}else if (form.getCurrentfield().equals("hz_date")) {
				onemetaObject.setHz_date(form.getCurrentfieldvalue());
				form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getHz_date());
			}
			else if (form.getCurrentfield().equals("birthday")) {
				onemetaObject.setBirthday(form.getCurrentfieldvalue());
				if (onemetaObject.getMain() != null && onemetaObject.getMain()) {
					supplier.setBirthday(onemetaObject.getBirthday());
					form.addUpdateList("metaObject.birthday",onemetaObject.getBirthday());
				}
				form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getBirthday());
			} else if (form.getCurrentfield().equals("zip_code")) {
				onemetaObject.setZip_code(form.getCurrentfieldvalue());
				if (onemetaObject.getMain() != null && onemetaObject.getMain()) {
					supplier.setZip_code(onemetaObject.getZip_code());
					form.addUpdateList("metaObject.zip_code", onemetaObject.getZip_code());
				}
			} else if (form.getCurrentfield().equals("addr")) {
				onemetaObject.setAddr(form.getCurrentfieldvalue());
				if (onemetaObject.getMain() != null && onemetaObject.getMain()) {
					supplier.setAddr(onemetaObject.getAddr());
					form.addUpdateList("metaObject.addr", onemetaObject.getAddr());
				}
			} else if (form.getCurrentfield().equals("typeM")) {
				onemetaObject.setTypeM(new Boolean(form.getCurrentfieldvalue()));
				// str_type is recomputed from the type flags after each change, as cust_habbit is
				// from the habbite flags below.
				onemetaObject.setStr_type(onemetaObject.getTypeStr());
			} else if (form.getCurrentfield().equals("typeO")) {
				onemetaObject.setTypeO(new Boolean(form.getCurrentfieldvalue()));
				onemetaObject.setStr_type(onemetaObject.getTypeStr());
			} else if (form.getCurrentfield().equals("typeD")) {
				onemetaObject.setTypeD(new Boolean(form.getCurrentfieldvalue()));
				onemetaObject.setStr_type(onemetaObject.getTypeStr());
			} else if (form.getCurrentfield().equals("typeS")) {
				onemetaObject.setTypeS(new Boolean(form.getCurrentfieldvalue()));
				onemetaObject.setStr_type(onemetaObject.getTypeStr());
			}  else if (form.getCurrentfield().equals("is_message")) {
				onemetaObject.setIs_message(new Boolean(form.getCurrentfieldvalue()));
				if (onemetaObject.getMain() != null && onemetaObject.getMain()) {
					supplier.setIs_message(onemetaObject.getIs_message());
					form.addUpdateList("metaObject.is_message", onemetaObject.getIs_message().toString());
				}
			} else if (form.getCurrentfield().equals("is_hf")) {
				onemetaObject.setIs_hf(new Boolean(form.getCurrentfieldvalue()));
				if (onemetaObject.getMain() != null && onemetaObject.getMain()) {
					supplier.setIs_hf(onemetaObject.getIs_hf());
					form.addUpdateList("metaObject.is_hf", onemetaObject.getIs_hf().toString());
				}
			}else if (form.getCurrentfield().equals("status")) {
				// For the main contact the status is not changed here; toQxS(1,row) passes the
				// decision to the page, and the status the row already holds is copied to the
				// header.
				if (onemetaObject.getMain() ) {
					form.setRefreshCode(new StringBuilder("toQxS(1,").append(form.getCurrentrow()).append(");").toString());
				}else{
					onemetaObject.setStatus(new Boolean(form.getCurrentfieldvalue()));
				}
				if (onemetaObject.getMain() != null && onemetaObject.getMain()) {
					supplier.setStatus(onemetaObject.getStatus());
					form.addUpdateList("metaObject.status", onemetaObject.getStatus().toString());
				}
			} else if (form.getCurrentfield().equals("remark")) {
				onemetaObject.setRemark(form.getCurrentfieldvalue());
				if (onemetaObject.getMain() != null && onemetaObject.getMain()) {
					supplier.setRemark(onemetaObject.getRemark());
					form.addUpdateList("metaObject.remark", onemetaObject.getRemark());
				}
			}  else if (form.getCurrentfield().equals("habbiteA")) {
				onemetaObject.habbiteA = (new Boolean(form.getCurrentfieldvalue()));
				onemetaObject.setCust_habbit(onemetaObject.getHabbiteStr());
			}else if (form.getCurrentfield().equals("habbiteB")) {
				onemetaObject.habbiteB = (new Boolean(form.getCurrentfieldvalue()));
				onemetaObject.setCust_habbit(onemetaObject.getHabbiteStr());
			}else if (form.getCurrentfield().equals("habbiteC")) {
				onemetaObject.habbiteC = (new Boolean(form.getCurrentfieldvalue()));
				onemetaObject.setCust_habbit(onemetaObject.getHabbiteStr());
			}else if (form.getCurrentfield().equals("habbiteD")) {
				onemetaObject.habbiteD = (new Boolean(form.getCurrentfieldvalue()));
				onemetaObject.setCust_habbit(onemetaObject.getHabbiteStr());
			}else if (form.getCurrentfield().equals("habbiteE")) {
				onemetaObject.habbiteE = (new Boolean(form.getCurrentfieldvalue()));
				onemetaObject.setCust_habbit(onemetaObject.getHabbiteStr());
			}else if (form.getCurrentfield().equals("habbiteF")) {
				onemetaObject.habbiteF = (new Boolean(form.getCurrentfieldvalue()));
				onemetaObject.setCust_habbit(onemetaObject.getHabbiteStr());
			}else if (form.getCurrentfield().equals("habbiteG")) {
				onemetaObject.habbiteG = (new Boolean(form.getCurrentfieldvalue()));
				onemetaObject.setCust_habbit(onemetaObject.getHabbiteStr());
			}else if (form.getCurrentfield().equals("habbiteH")) {
				onemetaObject.habbiteH = (new Boolean(form.getCurrentfieldvalue()));
				onemetaObject.setCust_habbit(onemetaObject.getHabbiteStr());
			}else if (form.getCurrentfield().equals("habbiteI")) {
				onemetaObject.habbiteI = (new Boolean(form.getCurrentfieldvalue()));
				onemetaObject.setCust_habbit(onemetaObject.getHabbiteStr());
			}else if (form.getCurrentfield().equals("habbiteJ")) {
				onemetaObject.habbiteJ = (new Boolean(form.getCurrentfieldvalue()));
				onemetaObject.setCust_habbit(onemetaObject.getHabbiteStr());
			}else if (form.getCurrentfield().equals("habbiteK")) {
				onemetaObject.habbiteK = (new Boolean(form.getCurrentfieldvalue()));
				onemetaObject.setCust_habbit(onemetaObject.getHabbiteStr());
			}
			
		} catch (GeneralFailureException e) {
			logger.error(e);
			errormessage = e.getMessage();
			Debuger.handle(e);
		} catch (Exception e) {
			logger.error(e);
			errormessage = e.getMessage();
			Debuger.handle(e);
		}
		return errormessage;
	}
	
	/**
	 * Applies one edit to an item price row (list 0) and flags the row needsave so
	 * saveLinkMetaObject stores it; needsave is set even when the product lookup fails.
	 */
	public String updateDetail_3(MetaActionForm form) {
		String errormessage = null;
		try {
			MS_Customer supplier = (MS_Customer) form.getMetaObject();
			List plist = supplier.getDetailList(form.getDetail_current());
			MS_SupplierItemPrice onemetaObject = (MS_SupplierItemPrice) plist.get(form.getCurrentRealrow());
			if (form.getCurrentfield().equals("item_no")) {
				MS_Product newproduct = new MS_Product();
				MetaRtn metartn = loadProductByCode(form, newproduct);
				errormessage = metartn.getErrmessage();
				newproduct = (MS_Product) metartn.getMetaObject();

				// No product found: updatekind 2, and the old code is pushed back to the field.
				if (newproduct == null) {
					form.setUpdatekind(2);
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getItem().getCode());
				} else {
					// On the first product change of a stored row on a saved customer, the old
					// item id goes to item_id_bak; saveLinkMetaObject later deletes the row for
					// that old item.
					if (!onemetaObject.getItem().isEmpty() && !supplier.isEmpty() && onemetaObject.getItem_id_bak() == null){
						onemetaObject.setItem_id_bak(onemetaObject.getItem().getId());
					}
					onemetaObject.setItem(newproduct);
					form.setUpdatekind(1);
				}
			} else if (form.getCurrentfield().equals("price")) {
				onemetaObject.setPrice(new Double(form.getDCurrentfieldvalue()));
			}
			else if (form.getCurrentfield().equals("tqq")) {
				onemetaObject.setTqq(new Integer((int)form.getDCurrentfieldvalue()));
			}
			else if (form.getCurrentfield().equals("batch_qty")) {
				onemetaObject.setBatch_qty(new Double(form.getDCurrentfieldvalue()));
			}
			else if (form.getCurrentfield().equals("cust_item_no")) {
				onemetaObject.setCust_item_no(form.getCurrentfieldvalue());
			}
			onemetaObject.setNeedsave(true);

			
		} catch (GeneralFailureException e) {
			logger.error(e);
			errormessage = e.getMessage();
			Debuger.handle(e);
		} catch (Exception e) {
			logger.error(e);
			errormessage = e.getMessage();
			Debuger.handle(e);
		}
		return errormessage;
	}
	
	/**
	 * Applies one edit to a login-account row taken from custLoginAcctList and flags it needsave
	 * for saveLinkMetaObject.
	 */
	public String updateDetail_5(MetaActionForm form) {
		String errormessage = null;
		try {
			MS_Customer supplier = (MS_Customer) form.getMetaObject();
			List plist = supplier.getCustLoginAcctList();

			MS_CustLoginAcct onemetaObject = (MS_CustLoginAcct) plist.get(form.getCurrentRealrow());
			if (form.getCurrentfield().equals("name")) {
				onemetaObject.setName(form.getCurrentfieldvalue());
				
			}else if (form.getCurrentfield().equals("net_user_id")) {
				// A net_user_id must be unique among the other non-empty rows and then pass
				// checkExistsNetUserId; on a clash the old value is restored through the indexed
				// path metaObject.custLoginAcctList[row].net_user_id with updatekind 2.
				MS_CustLoginAcct tmpObj = null;
				for (int a = 0; a < plist.size(); a++) {
					if (a != form.getCurrentRealrow()) {
						tmpObj = (MS_CustLoginAcct) plist.get(a);
						if (tmpObj != null && !tmpObj.isEmpty() && tmpObj.getNet_user_id().equals(form.getCurrentfieldvalue())) {
							errormessage = "相同网上帐号已存在,请检查";
							break;
						}
					}
				}
				if(errormessage == null){
					MS_CustomerCommand cmd = (MS_CustomerCommand) getCommand(form);
					errormessage = cmd.checkExistsNetUserId(form.getCurrentfieldvalue(),onemetaObject);
				}
				if (errormessage == null) {
					if (onemetaObject.isEmpty()) {
						// A row that was empty before receiving its first net_user_id, or whose
						// password changes, is flagged with setNewRow(true).
						onemetaObject.setNewRow(true);
					}
					onemetaObject.setNet_user_id(form.getCurrentfieldvalue());
					form.setUpdatekind(1);
				} else {
					form.addUpdateList(new StringBuilder("metaObject.custLoginAcctList[").append(form.getCurrentRealrow()).append("].net_user_id").toString(), onemetaObject.getNet_user_id());
					form.setUpdatekind(2);
				}
			}else if (form.getCurrentfield().equals("password")) {
				onemetaObject.setNewRow(true);
				onemetaObject.setPassword(form.getCurrentfieldvalue());
			}else if(form.getCurrentfield().equals("password_bak")){
				onemetaObject.setPassword_bak(form.getCurrentfieldvalue());
			}else if(form.getCurrentfield().equals("status")){
				onemetaObject.setStatus(new Boolean(form.getCurrentfieldvalue()));
			}else if(form.getCurrentfield().equals("admin")){
				onemetaObject.setAdmin(new Boolean(form.getCurrentfieldvalue()));
			}else if(form.getCurrentfield().equals("remark")){
				onemetaObject.setRemark(form.getCurrentfieldvalue());
			}

			onemetaObject.setNeedsave(true);

			
		} catch (GeneralFailureException e) {
			logger.error(e);
			errormessage = e.getMessage();
			Debuger.handle(e);
		} catch (Exception e) {
			logger.error(e);
			errormessage = e.getMessage();
			Debuger.handle(e);
		}
		return errormessage;
	}
	
	/**
	 * Applies one edit to a department row (list 6) and then marks it for saveDH: status 2
	 * (update) unless it is still 1 (insert).
	 */
	public String updateDetail_6(MetaActionForm form) {
		String errormessage = null;
		try {
			MS_Customer customer = (MS_Customer) form.getMetaObject();
			List plist = customer.getDetailList(form.getDetail_current());
			MS_CustDeptInfo onemetaObject = (MS_CustDeptInfo) plist.get(form.getCurrentRealrow());

			if (form.getCurrentfield().equals("dept")) {
				MetaRtn metartn = loadDept(form, true);
				errormessage = metartn.getErrmessage();
				MS_Dept newdept = (MS_Dept) metartn.getMetaObject();
				if (newdept != null) {
					// Only departments whose dept_type is at most 2 and not 0 are accepted;
					// otherwise the row keeps its department and the page shows its name again.
					if (newdept.getDept_type().intValue() <= 2 && newdept.getDept_type().intValue() != 0){
						onemetaObject.setDept(newdept);
					}else{
						
						errormessage = "该部门不是分公司或加盟店，请选择分公司或加盟店";
					}
				}
				form.setUpdatekind(1);
				form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getDept().getDept_name());
				
			}
			else if(form.getCurrentfield().equals("staff")){
				// A staff member can only be set once the row has a department.
				if (onemetaObject.isEmpty()) {
					errormessage = "请先选择分公司或加盟店，再选专员";
				} else {
					MS_Staff_Base newstaff = new MS_Staff_Base();
					newstaff.setCode(form.getCurrentfieldvalue());
					newstaff = (MS_Staff_Base) getCommand(form).loadByCode(newstaff);
					if (newstaff == null){
						// An unknown code leaves the row's staff unchanged, and the field is reset
						// to the current staff name.
						newstaff = new MS_Staff_Base();
					}else{
						// Department codes are compared by prefix: a row department 0102 accepts
						// staff from 0102 or 010203 but not from 0103.
						if (newstaff.getDept() != null && newstaff.getDept().getCode().startsWith(onemetaObject.getDept().getCode()))// 员工的部门隶属于该部门
						{
							onemetaObject.setStaff(newstaff);
						}
						else{
							errormessage = new StringBuilder("该员工不属于").append(onemetaObject.getDept().getDept_name()).append("，请重新选择").toString();
						}
					}
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getStaff().getStaff_name());
				}
			}else if(form.getCurrentfield().equals("zy_type")){
				String zy_type = form.getCurrentfieldvalue();
				// Only the single characters 0 and 1 are accepted; in both cases the page gets the
				// stored value's text back.
				if(StringUtils.isNotEmpty(zy_type) && zy_type.matches("[01]")){
					onemetaObject.setZy_type(new Integer(zy_type));
				}else{
					errormessage = "请输入数字：0--否  1--是";
				}
				form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getZy_type_str());
			}
			// Runs for any field, including rejected edits, as long as nothing threw.
			if(onemetaObject.getStatus() != 1){
				onemetaObject.setStatus(2);
			}
		} catch (GeneralFailureException e) {
			logger.error(e);
			errormessage = e.getMessage();
			Debuger.handle(e);
		} catch (Exception e) {
			logger.error(e);
			errormessage = e.getMessage();
			Debuger.handle(e);
		}
		return errormessage;
	}

	public void createForm(MetaActionForm form) {
		// Sets up a blank customer. Users whose rights under module key 001_032 do not allow
		// unconfirming get a default department: the result of colon() on their parentsubdept, or
		// else the department selected by dept_type "0". The current staff name is recorded as
		// creator.
		try {
			super.createForm(form);
			MS_Customer customer = (MS_Customer) form.getMetaObject();// 获取空的metaboject
			UserRight uright = new UserRight((String) form.getCurruser().getModuledetail().get("001_032"));
			if(!uright.canUnConfirm()){//非反审核权限
				// 设置默认部门
				if(form.getCurruser().getParentsubdept() != null){
					customer.setDept((MS_Dept) form.getCurruser().getParentsubdept().colon());
				}else{
					MS_Dept dept = (MS_Dept) getCommand(form).getDAO().selectByField(new MS_Dept(), "dept_type", "0");
					customer.setDept(dept);
				}
			}
			if (form.getCurruser() != null) {
				((MS_Customer) form.getMetaObject()).setCreate_m(form.getCurruser().getStaff_name());
			}

		} catch (Exception e) {
			logger.error(e);
			form.setErrmessage(e.getMessage());
			Debuger.handle(e);
		}
	}
	
	/**
	 * 返回明细detail的类型
	 * */
	public int[] getMapKindDetail()
	{
		// new int[2] starts as {0, 0}; setting index 1 gives {0, 5}, so lists 0 and 5 are the ones
		// openForm resets and deleteMapDetail handles.
		int[] kinds = new int[2];
		kinds[1] = 5;
		return kinds;
	}


	/**
	 * 重写,为了提供默认值
	 * */
	public ActionForward executeNew(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// createForm runs first so its defaults exist before parentinputvalue, when passed, fills
		// both the customer and contact name; the status is then set to "0".
		createForm(form); // 先把全局量准备好
		String pinput = request.getParameter("parentinputvalue");
		if (pinput != null)
		{
			((MS_Customer) form.getMetaObject()).setCust_name(pinput);
			((MS_Customer) form.getMetaObject()).setLink_men(pinput);
		}
		
		form.setCurrbillstatus("0");
		
		return findForward(actionMapping, form);
	}
	
	/**
	 * 重写,为了加载部门列表
	 * */
	public void openForm(MetaActionForm form, HttpServletRequest request) {// 打开资料
		// Loads the customer named by the CUST_ID parameter together with its department list
		// (list 6). A missing record sets a message and returns before the reset below, while a
		// parse or load error sets a message and still runs it. After loading, lists 0 and 5 from
		// getMapKindDetail are replaced with empty lists and re-initialized, and the detail page
		// goes back to 0.
		try {
			form.initForm();
			MS_CustomerCommand cmd = (MS_CustomerCommand) getCommand(form);

			MetaObject metaObject = form.createMetaObject();
			String id = request.getParameter(getIDString());
			// new Long throws for a missing or non-numeric parameter, which lands in the generic
			// catch below.
			metaObject.setId(new Long(id));
			metaObject = cmd.load(metaObject);
			if (metaObject == null) {
				form.setErrmessage("资料已不存在，请重新查询");
				return;
			} else
				metaObject.isNeedCheckDetail = true;
			
			//装入客户部门列表
			List custdeptlist = cmd.getCustDeptList(metaObject.getId());
			// A null department list leaves list 6 as load returned it.
			if (custdeptlist != null){
				metaObject.setDetailList(6, custdeptlist);
			}
			
			metaObject.initObjects();
			form.setMetaObject(metaObject);
			form.setEvent_bak("update");
		} catch (GeneralFailureException e) {
			logger.error(e);
			form.setErrmessage(e.getMessage());
			Debuger.handle(e);
		} catch (Exception e) {
			logger.error(e);
			form.setErrmessage("资料开启错误");
			Debuger.handle(e);
		}
		form.setDetail_page("0");

		int[] adetail = getMapKindDetail();
		if (adetail != null && adetail.length > 0){
			MetaObject metaObject = form.getMetaObject();
			for (int i = 0; i < adetail.length; i++) {
				// Each mapped list starts empty after opening, whatever the load put there.
				metaObject.setDetailList(adetail[i], new ArrayList());
				metaObject.initDetail(adetail[i]);
			}
		}

	}
}
