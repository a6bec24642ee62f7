package com.beltavia.autoservice.action;
import com.beltavia.autoservice.cmd.MS_SVBillCommand;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.autoservice.objects.po.MS_ServiceItem;
import com.beltavia.autoservice.objects.po.MS_ServiceItemBase;
import com.beltavia.autoservice.objects.po.MS_ServiceItemDetail;
import com.beltavia.autoservice.objects.po.MS_ServiceItemProduct;
import com.beltavia.autoservice.objects.po.MS_Vehicle;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.SysSet;
import com.beltavia.basic.action.MS_DetailTableAction;
import com.beltavia.basic.form.MS_DetailTableForm;
import com.beltavia.inv.objects.po.MS_INVBill;
import com.beltavia.inv.objects.po.MS_INVBillDetail;
import com.beltavia.inv.objects.po.MS_V_INVDetail;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Warehouse;
import com.beltavia.util.DateUtil;
import com.beltavia.util.SVUtil;
import com.beltavia.util.StringUtil;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MS_SVBillAction extends MS_DetailTableAction {
	
	//将当前行的项目展开为其子项目
	public ActionForward executeExpSVItem(ActionMapping actionMapping, MetaActionForm form,HttpServletRequest request, HttpServletResponse response) {
		
		try{
		
		int detail=form.getDetail_current();		
		int crow=form.getCurrentRealrow();
		if(detail!=0){
			return null;
		}
		
		MS_SVBillActionForm mform=(MS_SVBillActionForm)form;
		MS_SVBillCommand cmd=(MS_SVBillCommand)getCommand(form);
		
		MS_SVBill metaObject=(MS_SVBill)form.getMetaObject();
		// Empty rows are removed before crow is used, so crow is read as an index into the
		// compacted list.
		metaObject.removeEmptyDetail();		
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
		
		
		MS_ServiceItem mmaterial=new MS_ServiceItem();
		mmaterial.setCode(onemetaObject.getSv_item().getCode());
		mmaterial=(MS_ServiceItem)cmd.loadByCode(mmaterial);	
		if(mmaterial==null){
			return null;
		}
		
		mmaterial.removeEmptyDetail(1);
		
		if(mmaterial.getComitemlist()==null||mmaterial.getComitemlist().size()==0){
			return null;
		}
		
		if(canNotEdit(form)){
			doJason(mform, response);
		}
		
		
		
		List comlist=mmaterial.getComitemlist();
		
		// The expanded row's amount and tax are taken out of the totals first, and line 179 adds
		// each child back in, so the bill ends up counting only the children. For example, a row
		// of 100 with children of 60 and 50 raises the total by 10.
		metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount()),new Double(-onemetaObject.getTax_amt()),onemetaObject.getAcct_type());
		
		int comsize = comlist.size();
		MS_SVItemDetail onerow = null;
		MS_ServiceItemDetail onecom=null;
		MS_ServiceItemBase newsv_item=null;
		
		MS_DataSet vcategory=metaObject.getVehicle().getVehicle_category();
		
		//重新加载用户定义
		(((MS_SVBillActionForm)form)).initCust(false);
		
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
			if(!(metaObject.getAssociatorl().isEmpty())){
				associatorlitem=cmd.loadAssociatorlSVItemByID(newsv_item.getId(),metaObject.getAssociatorl().getId());
			}
			// Slot 0 of the lookup result says whether this is a card item, and slot 3 holds its
			// card sequence. If there is no associator or no result, acct_type keeps the value
			// from the row constructor, not the parent's.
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
			
			// A child keeps the larger of its component agio and the parent's. For example, parent
			// 0.1 with component 0.2 gives 0.2, and component 0.05 gives 0.1. If neither is set,
			// the child copies the parent's null.
			if(new_agio>agio){
				onerow.setAgio(new Double(new_agio));
			}else{				
				onerow.setAgio(onemetaObject.getAgio());
			}
			onerow.setTax_rate(onemetaObject.getTax_rate());
			onerow.setItem_type(newsv_item.getServiceitem_type());
			
			//f_value3=1  不打折
			if(onerow.getItem_type().getF_value3()!=null&&onerow.getItem_type().getF_value3().intValue()==1){
				onerow.setAgio(new Double(0));
			}
			
			
			if(onerow.sv001()){				
				
				onerow.setStd_man_hour(SVUtil.getSVItemHour(newsv_item,metaObject.getCust().getGs_price_type()));
				onerow.setO_price(metaObject.getCust().getGs_price());
				onerow.calculateAmount(metaObject.getTax_flag());
				onerow.calculateJtAmount(); //金提计算
			}else{				
				
				
				onerow.setO_amount(SVUtil.getSVItemAmt(newsv_item,metaObject.getCust().getGs_price_type()));
				onerow.calculateAmountByOAmt(metaObject.getTax_flag());
			}			
			metaObject.caculateTTLAmt(form.getDetail_current(), onerow.getAmount(), onerow.getTax_amt(), onerow.getAcct_type());			
			onerow.setSv_item_name(newsv_item.getServiceitem_name());			
			onerow.initMaster();
			
			//根据项目的保养周期设置下次提醒日期
			onerow.setNext_date(DateUtil.canTime(DateUtil.getToday(),newsv_item.getByzq()));
			
			plist.add(onerow);
			

		}//end for 

		// New rows are appended at the end of the list, so crow still points at the expanded row
		// here. The children stay at the end of the list rather than taking its place.
		plist.remove(crow);		
			
		form.setCurrbillstatus("1");
		
		//刷新回客户端
		((MS_SVBillActionForm)form).addUpdateField(0);
		}
		catch(GeneralFailureException e){
			form.setErrmessage(e.getMessage());
		}
		catch(Exception e){
		}
		finally{
			
			// Early returns inside the try still run this block, but they return before the
			// doJason call below.
			initDetail(form);
			
			if(StringUtils.isNotEmpty(form.getErrmessage())){
				form.setRefreshCode(form.getAlertJS());
			}
		}
		try{
			MS_DetailTableForm mform=(MS_DetailTableForm)form;
			doJason(mform, response);
		}
		catch(Exception e){
			
		}
		
		return null;
	}
	
	
	//展开项目对应的自动配件
	public ActionForward executeExpSVMaterial(ActionMapping actionMapping, MetaActionForm form,HttpServletRequest request, HttpServletResponse response) {
		
		int currrow=0;
		try{
			
			
			MS_SVBill metaObject=(MS_SVBill)form.getMetaObject();
			List plist=metaObject.getDetailList(0);
			if(plist==null||plist.size()==0){
				throw new GeneralFailureException("\u8bf7\u5148\u9009\u62e9\u9879\u76ee\u660e\u7ec6!");
			}
			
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
				
				if (onemetaObject.isEmpty()||!onemetaObject.isPrintitem()||!onemetaObject.getSv_item().getAuto_product()){
					continue;
				}
				
				
				// Clearing the flag keeps the same row from being picked again on a later request.
				onemetaObject.setPrintitem(false);
				
				// Builds the comma-separated id list used by the IN clause, e.g. "12,15".
				seqs+=(seqs.trim().length()>0?",":"")+onemetaObject.getSv_item().getId();
				
				// If two rows share an item, the later row's acct_type wins for that item's
				// products.
				ht.put(onemetaObject.getSv_item().getId(), onemetaObject.getAcct_type());
				
			} 
			
			if(seqs.trim().length()==0){
				throw new GeneralFailureException("\u65e0\u53ef\u5c55\u5f00\u7684\u9879\u76ee!");
			}
			
			
			//根据车型和项目获取配件
			
			MS_SVBillCommand cmd=(MS_SVBillCommand)getCommand(form);
			
			// Rows keyed to the vehicle's model are chosen. A vitemkey of -1 applies to any model,
			// and it is used only when no model-specific row exists for the same item and item_c.
			List svplist=cmd.getDAO().queryAll(
					"from com.beltavia.autoservice.objects.po.MS_ServiceItemProduct vo where vo.svitemid in("+seqs+") and (vo.vitemkey="+metaObject.getVehicle().getProductinfo().getId()+" or (vo.vitemkey=-1 and not exists(select 1 from MS_ServiceItemProduct v1 where v1.svitemid=vo.svitemid and v1.vitemkey<>-1 and vo.item_c=v1.item_c)))"); //exists中防止对应车型和所有车型都出现
	
			if(svplist==null||svplist.size()==0){
				throw new GeneralFailureException("\u6240\u9009\u9879\u76ee\u6ca1\u6709\u5bf9\u5e94\u914d\u4ef6!");
			}
		
			int detail=form.getDetail_current();		
			
			if(detail!=1)
				return null;			
				
			if(canNotEdit(form)){
				MS_DetailTableForm mform=(MS_DetailTableForm)form;
				doJason(mform, response);
				return null;
			}
			
			MS_INVBill pmetaObject=metaObject.getOut_materialbill();			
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
					
					// On a bill with status above 2, the row is created as issued by the current
					// user today, with quantity 0 and js_type 3.
					if(metaObject.getBill_status()!=null&&metaObject.getBill_status().intValue()>2)
					{
						onerow.setStatus(new Integer(1));
						onerow.setFunctionary(form.getCurruser().getStaff_name());
						onerow.setFunctionary_id(new Integer(form.getCurruser().getId().intValue()));
						onerow.setInout_date(DateUtil.getTodayFormat());
						onerow.setQty(new Double(0));
						onerow.setJs_type(new Integer(3));
					}
					
					// Amounts must be calculated before the three totals below read them.
					onerow.calculateAll(pmetaObject.getTax_flag());				
					
					pmetaObject.caculateTTLAmt(0, onerow.getAmount(), onerow.getAmount_ntax());
					pmetaObject.caculateTTLQty(0, onerow.getQty());
					metaObject.caculateTTLAmt(form.getDetail_current(), onerow.getAmount(), onerow.getTax_amt(), onerow.getAcct_type());					
							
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
					// A track date is set only when dhzq is positive.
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
		}
		finally{
			
			// currrow is never changed, so the current row always goes back to 0.
			form.setCurrentrow(currrow);
			initDetail(form);
			
			if(form.getErrmessage()!=null){
				
				form.setRefreshCode(form.getAlertJS());				
			}
				
		}
		try{
			MS_DetailTableForm mform=(MS_DetailTableForm)form;
			doJason(mform, response);
		}
		catch(Exception e){
			
		}
		
		return null;
	}
	
	
	//对接读身份证接口等
	public ActionForward executeReadno(ActionMapping actionMapping, MetaActionForm form,HttpServletRequest request, HttpServletResponse response) {
		String name = request.getParameter("name");
		String idcard = request.getParameter("idcard");
		// The address is read from the parameter named "adress", so the client must send that
		// name.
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
		metaObject.setVehicle(vehicle);
		form.setMetaObject(metaObject);
		
		return actionMapping.findForward("step0");
		
	}
	
	
	/**
	 * Any currentdetail other than 0 maps to the material bill list. The caller appends the index
	 * and the closing bracket.
	 */
	private String getDetailListName(int currentdetail,String billtype) {
		
		if(currentdetail==0) return "metaObject.svitemdetaillist[";
		
		return "metaObject.out_materialbill.billdetaillist[";
		
	}
	
}
