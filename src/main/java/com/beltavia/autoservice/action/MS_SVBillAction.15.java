package com.beltavia.autoservice.action;
import com.beltavia.autoservice.cmd.MS_SVBJCommand;
import com.beltavia.autoservice.cmd.MS_SVBillCommand;
import com.beltavia.autoservice.cmd.MS_VDQBYFvalueQueryCommand;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBJMaster;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.SysSet;
import com.beltavia.basic.action.MS_DetailTableAction;
import com.beltavia.basic.cmd.BaseCommand;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.basic.meta.MetaRtn;
import com.beltavia.debug.Debuger;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import com.beltavia.sm.objects.po.MS_Product;
import com.beltavia.util.DateUtil;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;

public class MS_SVBillAction  extends MS_DetailTableAction {
	
	static Logger logger = Logger.getLogger(MS_SVBillAction.class);

	/** 
	 * 根据当前时间更新预约状态
	 */
	public void updateStatus(MS_SVBJMaster metaobj) {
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
			BaseCommand cmd = (BaseCommand)this.getCommand(form);
			metaobj = cmd.loadByCode(emptyobj);

			if (metaobj == null) {
				String query = "select vo from " + emptyobj.getClass().getName()+" vo ";
				String ofilter="";
				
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
				List l = (List) ((BaseCommand) cmd).getDAO().queryTopN(query, 2);
				if (l != null && l.size() > 0) {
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
		String errormessage = "";
		try {
			MS_SVBillActionForm mform = (MS_SVBillActionForm) form;
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
			MS_SVBillCommand cmd = (MS_SVBillCommand)this.getCommand(form);
			
			MS_VDQBYFvalueQueryCommand dqbyCmd = new MS_VDQBYFvalueQueryCommand();
			dqbyCmd.setCurrUser(cmd.getCurrUser());
			boolean isHaveDqby = dqbyCmd.isHaveDqby(metaObject.getVehicle().getId());
			if(isHaveDqby){
				errormessage="if(parent.mframeid){parent.mframeid.openDqbyFvalue(1);}";
			}else{
				errormessage="if(parent.mframeid){parent.mframeid.openDqbyFvalue(0);}";
			}

			mform.setRefreshCode(errormessage);
			errormessage=null;
		}catch(GeneralFailureException e){
			Debuger.handle(e);
			throw new GeneralFailureException("查询定保套餐错误！");
		} catch (Exception e) {
			Debuger.handle(e);
			throw new GeneralFailureException(e.getMessage());
		} 
	}
	
}
