package com.beltavia.autoservice.action;

import com.beltavia.associatorl.objects.po.MS_AssociatorlBase;
import com.beltavia.autoservice.cmd.MS_SVBillCommand;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBJMaster;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.autoservice.objects.po.MS_Vehicle;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.SysSet;
import com.beltavia.basic.action.MS_DetailTableAction;
import com.beltavia.basic.meta.MetaRtn;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import com.beltavia.sm.objects.po.MS_Dept;
import com.beltavia.sm.objects.po.MS_Staff;
import com.beltavia.sm.objects.po.MS_Staff_Base;
import com.beltavia.util.DateUtil;
import com.beltavia.util.FormatUtils;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MS_SVBillAction extends MS_DetailTableAction {

	static Logger logger = Logger.getLogger(MS_SVBillAction.class);

	private ActionForward executeCancelEdit(ActionMapping actionMapping,
			MetaActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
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
		try {
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();

			List itemList = metaObject.getSvitemdetaillist();
			MS_SVItemDetail detail = null;
			String errorMsg = null;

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
				if (canNotEdit(form)) {
					return findForward(actionMapping, form);
				}

				if (needSaveBefConfirm(form) || metaObject.isNeedsave()) {
					saveForm(form, request);
					form.setCurrbillstatus("0");
				}

				MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
				StringBuffer sql = new StringBuffer();
				String now_time = DateUtil.getTodayTimeFormat();
				for (int a = 0; a < itemList.size(); a++) {
					detail = (MS_SVItemDetail) itemList.get(a);
					if (detail != null && !detail.isEmpty()
							&& detail.isPrintitem()) {

						if (StringUtils.isEmpty(detail.getConfirm_date())) {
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

				sql
						.append(
								new StringBuilder(
										" update MS_SVMaster set LAST_UPDATE_DATE = isnull(LAST_UPDATE_DATE,0) + 1,EDIT_FLAG=null where SV_ID = ")
										.append(metaObject.getId())
										.toString());
				cmd.getDAO().executeSQL(sql.toString());
				metaObject.setLast_update_date(new Long(metaObject
						.getLast_update_date() != null ? metaObject
						.getLast_update_date() + 1 : 1));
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
		MS_SVBillActionForm mform = (MS_SVBillActionForm) form;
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
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			cmd.doProfitAnalysis(mform);
		} catch (GeneralFailureException e) {
			form.setErrmessage(e.getMessage());
		} catch (Exception e) {
			form.setErrmessage(e.getMessage());
		}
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

			if(mform.getVehicle_id()>0){
				MS_Vehicle newvehicle = new MS_Vehicle();
				newvehicle.setId(new Long(mform.getVehicle_id()));
				newvehicle = (MS_Vehicle)cmd.load(newvehicle);
				if(newvehicle!=null&&!newvehicle.isEmpty()){
					newvehicle.initObjects();
					String errormessage = "";
					metaObject.setVehicle(newvehicle);
					if(newvehicle.getOwner().getReceive_pay() != null)
						metaObject.setReceive_pay(newvehicle.getOwner().getReceive_pay());
					if(newvehicle.getOwner().getTax_id() != null){
						metaObject.setTax_id(newvehicle.getOwner().getTax_id());
						metaObject.setTax_rate(newvehicle.getOwner().getTax_id()
								.getF_value1());
					}
					metaObject.setDriver_name(newvehicle.getDriver_name());
					if (SysSet.jc003 == 1) { // 是否使用保险期
						metaObject.setIn_milimetre(newvehicle.getVin_bxq());
					} 
					metaObject.setDriver_mobile_tel(newvehicle.getDriver_mobile_tel());
					metaObject.setDriver_tel(newvehicle.getDriver_tel());
					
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
					String prebillcode = cmd.loadPreUNClosedSVBill(newvehicle.getId(),metaObject.getBilltype());
					if (prebillcode != null) {
						errormessage = errormessage + "上次维修尚未结案，是否载入上次维修单";
						// 只有存在 parent.mframeid 框架时才弹窗
						  errormessage = new StringBuilder(
								" if(parent.mframeid){parent.mframeid.OpenOldBill('")
								.append(prebillcode).append("','").append(
										errormessage).append("');}".toString())
								.toString();
						form.setRefreshCode(errormessage);
						errormessage = null;
					}else{
						MS_SVBJMaster svbjMaster = cmd.loadSVBJBill(newvehicle.getId(),metaObject.getBilltype());
						if(svbjMaster!=null&&!svbjMaster.isEmpty()){
							metaObject.setBj_bill_id(svbjMaster.getId());
							errormessage = errormessage + "该车辆已预约,是否载入预约报价单?";
							// 只有存在 parent.mframeid 框架时才弹窗
							errormessage = new StringBuilder("if(parent.mframeid){ parent.mframeid.doStatus(") 
										.append(svbjMaster.getId()).append(",").append(svbjMaster.getBsv_id()).append(",\"").append(
										svbjMaster.getBilltype()).append("\",\"").append(
										errormessage).append("\");}".toString())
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
					if(!SysSet.sy032 && SysSet.sy033){
						// 载入车辆和客户的会员卡
						MetaRtn [] asso = loadAssoByCust(form,newvehicle,newvehicle.getOwner());
						if(asso[0].getErrmessage()!=null){
							errormessage = (errormessage == null ? "" : errormessage) + 
													asso[0].getErrmessage();
							setPopSelectWin("metaObject.associatorl.code", "associatorl",  "i.LICENSE_PLATE_CODE='"+ StringUtils.replace(form.getCurrentfieldvalue(), "'", "''") + "'",form);
						}else{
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
							errormessage = asso[0].getErrmessage(); 
						}
					}
					String stmp = updatePriceByCustType(form,true);
					if(stmp != null) {
						errormessage = (errormessage == null ? "" : errormessage) + stmp;
					}
					metaObject.getVehicle().setFoundkey(false);
					if(errormessage!=null&&errormessage.trim().length()>0){
						form.setErrmessage(errormessage);
						errormessage = null;
						form.setRefreshCode((form.getRefreshCode()==null?"":form.getRefreshCode())+form.getAlertJS());
						 form.setErrmessage(null);
					}
					if(!metaObject.getVehicle().isEmpty()){
						findCustNote(form,metaObject.getVehicle().getId(),null);
					}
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
			
			if(mform.getVehicle_id() <= 0 && metaObject.isEmpty() && !mform.isFromBj())
				mform.setVehicleSbList(cmd.loadVehicleSbList(mform));
		} catch (Exception e) {            
			logger.error(e);
			form.setErrmessage(e.getMessage());
		}

	}
    
	@Override
	public void updateDetail(MetaActionForm form) {
		String errormessage = null;
		String currentField = form.getCurrentfield();
		int currentdetail = form.getDetail_current();
		currentField.indexOf("hfItem_");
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
		if (errormessage != null)
			form.setErrmessage(errormessage);
		if (form.getUpdatekind() == 1)
			((MS_SVBillActionForm) form).addUpdateField(currentdetail);
		super.updateDetail(form);

		if (updateDetailNeedSave(form))
			canNotEdit(form);
	}
}
