package com.beltavia.autoservice.action;
import com.beltavia.autoservice.cmd.MS_SVBillCommand;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVCostDetail;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.action.MS_DetailTableAction;
import com.beltavia.basic.meta.MetaRtn;
import com.beltavia.sm.objects.po.MS_Customer;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import com.beltavia.sm.objects.po.MS_DataSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;

public class MS_SVBillAction extends MS_DetailTableAction {

	static Logger logger = Logger.getLogger(MS_SVBillAction.class);
	
	/**
	 * Applies an edit to one field of the current cost detail row and keeps the bill totals in
	 * step. Returns the error message, or null when there is none.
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

    			metartn = this.loadMetaByCode(form,true,dataset,"其他费用","msdatasetAction.do?TYPE_ID="+ dataset.getType().intValue(),"001_043_004","orther_costlist",350,230);
 				dataset = (MS_DataSet)metartn.getMetaObject();
  			 	errormessage = metartn.getErrmessage();
 			    if (dataset == null){
 			    	// Nothing was picked, so the row and totals stay as they were.
 			    	form.setUpdatekind((byte)2);
 			    }else{
    	   			//先减去原费用，再加上新费用
    	   			metaObject.caculateTTLAmt(form.getDetail_current(),new Double(-onemetaObject.getAmt().doubleValue()),new Double(-onemetaObject.getTax_amt().doubleValue()),onemetaObject.getAcct_type());
    	   			onemetaObject.setAmt(dataset.getF_value1());
    	   			onemetaObject.setTax_rate(metaObject.getTax_rate());
    	   			
    	   			metaObject.caculateTTLAmt(form.getDetail_current(),onemetaObject.getAmt(),onemetaObject.getTax_amt(),onemetaObject.getAcct_type());
    	   			form.setUpdatekind((byte)1);
 	                // The cost entry is stored only after both total adjustments have run.
 	                onemetaObject.setCost(dataset);
 			    }
	 		}else if (form.getCurrentfield().equals("amount")) {
                // An empty row is rejected before any total is touched.
                if (onemetaObject.isEmpty()) {
                    errormessage = "请先输入费用项目，再输金额！";
                } else {
                    //先减去原费用，再加上新费用
                    metaObject.caculateTTLAmt(form.getDetail_current(),
                                              new Double( -onemetaObject.getAmt().doubleValue()),
                                              new Double( -onemetaObject.getTax_amt().doubleValue()),
                                              onemetaObject.getAcct_type());
                    // The tax is read again after the new amount is set, so the totals get the
                    // row's current tax.
                    onemetaObject.setAmt(new Double(form.getDCurrentfieldvalue()));
                    metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmt(),
                                              onemetaObject.getTax_amt(),
                                              onemetaObject.getAcct_type());
                    // Send the row's tax back to the page under its real row index.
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
		        // The user type blocks some values: F_value1 1 with type "1", 2 with type "2", and
		        // 4 or 5 with type "3". A blocked choice only sets the message and leaves the
		        // totals alone.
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
                       		
		               // Account type 2 also runs setSP_Supplier on the bill.
		               if(onemetaObject.getAcct_type().intValue()==2){
		           			setSP_Supplier(metaObject, form);
                       }
 	                }
		        } 				
                }
		        // This runs on every path, including rejections, so the page shows the account
		        // type the row actually holds.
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
                // A tax rate change also sends the bill-level tax total back to the page.
                form.addUpdateList("metaObject.tax_amt",
                                   metaObject.getTax_amt().doubleValue() + "");

	 		}else if (form.getCurrentfield().equals("tw_factory")) {
	 			supplier = new MS_CustomerBase(onemetaObject.getTw_factory().getType());

		        metartn = loadMetaByCode(form,false,supplier,"托外单位","supplierAction.do?CUST_TYPE=2","001_033","supplierlist",800,600);
		        supplier = (MS_CustomerBase)metartn.getMetaObject();
		        errormessage = metartn.getErrmessage();
		        // If no supplier is picked, the previous one is kept and echoed back.
		        if(supplier!=null){
		        	onemetaObject.setTw_factory(supplier); 
		        }		        
    	        form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getTw_factory().getCust_name());
	 		}else if (form.getCurrentfield().equals("tw_amt")) {
  				onemetaObject.setTw_amt(new Double(form.getDCurrentfieldvalue()));
  				// Setting tw_amt resets tw_amt_strike to the same value. Editing tw_amt_strike
  				// alone leaves tw_amt unchanged.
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
			// Errors are logged and returned as the message, never rethrown.
			logger.error(ex);
			errormessage = ex.getMessage();
		} catch (Exception ex) {
			logger.error(ex);
			errormessage = ex.getMessage();
		}		
	    return errormessage;
	}

		
	/**
	 * Returns false for billcode while the bill status is "0", and for the listed action fields.
	 * Returns true for every other field.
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
        // The parent update runs first, and canNotEdit runs only when a save is needed.
        super.updateMaster(actionMapping, form, request, response);

        if (updateMasterNeedSave(form)) {
            canNotEdit(form);
        }
        if (form.getCurrentfield().equals("billcode")) {

            MS_SVBillActionForm svForm = (MS_SVBillActionForm) form;
            ((MS_SVBillActionForm)form).setHfitemList(null);
            if (getCustAndCxp(svForm) != null) {
                svForm.setCustAndCxp(getCustAndCxp(svForm));
            } else {
                svForm.getCustAndCxp().initMaster();

            }
        }
    }

    /**
     * Returns null unless the bill's customer id is set and positive. Otherwise it loads the full
     * customer through the command.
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
}
