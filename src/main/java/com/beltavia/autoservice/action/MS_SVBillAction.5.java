package com.beltavia.autoservice.action;
import com.beltavia.autoservice.cmd.MS_SVBillCommand;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.SysSet;
import com.beltavia.basic.action.MS_DetailTableAction;
import com.beltavia.inv.objects.po.MS_INVBill;
import com.beltavia.inv.objects.po.MS_INVBillDetail;
import com.beltavia.inv.objects.po.MS_V_INVDetail;
import com.beltavia.sm.objects.po.MS_ComDetail;
import com.beltavia.sm.objects.po.MS_Material;
import com.beltavia.sm.objects.po.MS_Warehouse;
import com.beltavia.util.DateUtil;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MS_SVBillAction extends MS_DetailTableAction {
	
	// Replaces the current material line with the components of its maintenance BOM
	public void doExpBom(ActionMapping mapping, MetaActionForm form,
			HttpServletRequest req, HttpServletResponse res) {
		try {
			int detail=form.getDetail_current();
			int crow=form.getCurrentRealrow();
			// Only detail table 1 can be expanded; any other table leaves the bill unchanged.
			if(detail!=1) return;
			MS_SVBillCommand cmd=(MS_SVBillCommand)getCommand(form);
			MS_SVBill pmetaObject=(MS_SVBill)form.getMetaObject();
			MS_INVBill metaObject=pmetaObject.getOut_materialbill();
			pmetaObject.removeEmptyDetail(1);						
			List plist=metaObject.getDetailList(0);
			if(plist==null||plist.size()==0) return;
			MS_INVBillDetail onemetaObject=(MS_INVBillDetail)plist.get(crow);
			if(onemetaObject.isEmpty()) return;
			// Lines with status 1 are never expanded. Rows this method creates on a bill past
			// status 2 also get status 1, so they cannot be expanded again.
			if(onemetaObject.getStatus().intValue()==1) return;
	        MS_Material mmaterial=new MS_Material();
	        mmaterial.setCode(onemetaObject.getProduct().getCode());
	        mmaterial=(MS_Material)cmd.loadByCode(mmaterial);	        
	        if(mmaterial==null) return;
	        mmaterial.removeEmptyDetail(0);	        
	        if(mmaterial.getMaintainbomlist()==null||mmaterial.getMaintainbomlist().size()==0) return;	       
	        // Editability is checked after the lookups but before any total is changed, so a
	        // refused edit leaves the totals untouched.
	        if(canNotEdit(form)){return;}
	        List comlist=mmaterial.getMaintainbomlist();
			//减计总金额
			metaObject.caculateTTLAmt(0, new Double(-onemetaObject.getAmount().doubleValue()),
					new Double(-onemetaObject.getAmount_ntax().doubleValue()));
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
	           // Component quantity is the line's base-unit quantity times the BOM quantity per
	           // unit. For example, 2 base units with a BOM quantity of 3 gives 6.
	           onerow.setQty(new Double(onemetaObject.getBasicunitqty().doubleValue()*onecom.getQty().doubleValue()));
	           onerow.setJs_qty(new Double(onemetaObject.getBasicunitqty().doubleValue()*onecom.getQty().doubleValue()));
	           if(pinv!=null&&pinv.getItemattribute()!=null){
	        	   // The cost basis is the purchase price when it is positive; otherwise the unit
	        	   // cost is used.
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
	           onerow.setAcct_type(onemetaObject.getAcct_type());
	           onerow.setAgio(onemetaObject.getAgio());
	           onerow.setTax_rate(onemetaObject.getTax_rate());
	           // On a bill with status above 2, each new row is marked as already handled by the
	           // current user today. Its quantity is set to 0 before amounts are calculated.
	           if(pmetaObject.getBill_status()!=null&&pmetaObject.getBill_status().intValue()>2){
	           	onerow.setStatus(new Integer(1));
	        	onerow.setFunctionary(form.getCurruser().getStaff_name());
				onerow.setFunctionary_id(new Integer(form.getCurruser().getId().intValue()));
				onerow.setInout_date(DateUtil.getTodayFormat());
				onerow.setQty(new Double(0));
				onerow.setJs_type(new Integer(3));
			  }
				// This must run after quantity and status are final, because the totals below use
				// the amounts it produces.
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
					// Without inventory info, the warehouse is copied from the replaced line
					// through colon().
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
	           plist.add(onerow);
	        }
	        // The replaced line is removed by reference only after all components are appended.
	        // crow is used only before the list grows.
	        plist.remove(onemetaObject);
        	((MS_SVBillActionForm)form).addUpdateField(1);

		} catch (GeneralFailureException e) {
			form.setErrmessage(e.getMessage());
		} catch (Exception ex) {
		} finally {	
			// This runs on every exit, including the early returns, so the detail view is always
			// refreshed.
			initDetail(form);
			if(form.getErrmessage()!=null){
				form.setRefreshCode(form.getAlertJS());
			}
		}
	}
	
	// When the bill may not be edited, asks the client to confirm a forced edit
	public boolean canNotEdit(MetaActionForm form){
		MS_SVBillCommand cmd=(MS_SVBillCommand)getCommand(form);
		MS_SVBill bill=(MS_SVBill)form.getMetaObject();
		String message=cmd.checkCanEdit(bill,(MS_SVBillActionForm)form);
		if(message==null) return false;
		// The message is embedded in a single-quoted JavaScript string. Returning true tells the
		// caller to stop.
		form.setRefreshCode("if(parent.mframeid){parent.mframeid.doConfirmForceEdit('"+message+"');}");
		return true;
	}
	
	public ActionForward executeChangeSBPrice(ActionMapping mapping, MetaActionForm form,
			HttpServletRequest req, HttpServletResponse res) {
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
		   		// Only lines with account type 2 are repriced. Each one is taken out of the
		   		// totals, recalculated, and added back.
		   		if(onemetaObject.getAcct_type().intValue()==2){
                    //减去行金额
                    metaObject.caculateTTLAmt(0, new Double(-onemetaObject.getAmount().doubleValue()),
                           	   new Double(-onemetaObject.getAmount_ntax().doubleValue()));
					pmetaObject.caculateTTLAmt(form.getDetail_current(),new Double(-onemetaObject.getAmount().doubleValue()),
							new Double(-onemetaObject.getTax_amt().doubleValue()),onemetaObject.getAcct_type());
					// The setting sy007 equal to 1 selects the item attribute's purchase price;
					// otherwise the product's last purchase price is used.
					if(SysSet.sy007==1){
						onemetaObject.setO_price(onemetaObject.getItemattribute().getPo_price());
					}else{
						onemetaObject.setO_price(onemetaObject.getProduct().getLast_purchase_price());
					}
					onemetaObject.calculateAll(metaObject.getTax_flag());
    	    		metaObject.caculateTTLAmt(0,onemetaObject.getAmount(),onemetaObject.getAmount_ntax());
		    		pmetaObject.caculateTTLAmt(form.getDetail_current(),onemetaObject.getAmount(),onemetaObject.getTax_amt(),onemetaObject.getAcct_type());			    	    			    	    		    		
	    		    form.setCurrbillstatus("1");
		    	}
			}

		} catch (GeneralFailureException e) {
			form.setErrmessage(e.getMessage());
		} catch (Exception ex) {
		} finally {	
			if(form.getErrmessage()!=null){
				form.setRefreshCode(form.getAlertJS());
			}
		}
		return findForward(mapping, form);
	}


}
