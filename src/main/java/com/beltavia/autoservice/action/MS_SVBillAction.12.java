package com.beltavia.autoservice.action;
import com.beltavia.associatorl.objects.po.MS_AssociatorlBase;
import com.beltavia.autoservice.cmd.MS_SVBillCommand;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.autoservice.objects.po.MS_Vehicle;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.SysSet;
import com.beltavia.basic.action.MS_DetailTableAction;
import com.beltavia.inv.objects.po.MS_INVBillDetail;
import com.beltavia.inv.objects.po.MS_V_INVDetail;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MS_SVBillAction extends MS_DetailTableAction {

	public ActionForward executeSave(ActionMapping mapping, MetaActionForm pform, HttpServletRequest request,
			HttpServletResponse response) {
		this.saveForm(pform, request);
		MS_SVBill metaObject = (MS_SVBill) pform.getMetaObject();
		// On error only the alert script is sent. The bill stays in edit and currbillstatus is
		// left as it was.
		if (pform.getErrmessage() != null) {
			pform.setRefreshCode(pform.getAlertJS());
		} else {
			metaObject.setInedit(false);
			this.doSetSaveMessage(pform,metaObject);
			pform.setRefreshCode(pform.getRefreshCode() + "\n"
					+ pform.getAlertJS());
			pform.setCurrbillstatus("0");
		}
		// A save with bycolon set clears the flag and does a normal forward. Any other save sends
		// only the changed fields back through the "updatebyhide" forward.
		if (metaObject.isBycolon()) {
			metaObject.setBycolon(false);
			return findForward(mapping, pform);
		} else {
			pform.addUpdateList("currbillstatus", pform.getCurrbillstatus());

			if (pform.getMetaObject() != null) {
				pform.addUpdateList("metaObject.code", pform.getMetaObject()
						.getCode());
				// A null id is sent as an empty string so the page clears the field instead of
				// showing "null".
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
				// bx_ar_amt and sb_ar_amt are filled from bx_amt and sb_amt.
				pform.addUpdateList("bx_ar_amt", metaObject.getBx_amt()
						.toString());
				pform.addUpdateList("sb_ar_amt", metaObject.getSb_amt()
						.toString());
				pform.addUpdateList("metaObject.ar_amt", metaObject.ar_amt
						.toString());

				// The insurer name is sent only when there is a non-zero bx_amt.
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
	
	/**
	 * The errmessage set here is a notice, not an error. executeSave checks errmessage before
	 * calling this, so the success branch still runs. Statuses 0 to 5 each prompt the next audit
	 * step, and any other value gets the generic text.
	 */
	public void doSetSaveMessage(MetaActionForm pform ,MS_SVBill metaObject) {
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
			String vehicle_id = request.getParameter("vehicle_id");
			if (vehicle_id != null){
				MS_Vehicle newvehicle = new MS_Vehicle();
				// A non-numeric vehicle_id throws here. The catch below only prints it, and the
				// form still opens as a blank new bill.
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
					// Each driver field that is null or empty falls back to the owner's matching
					// field, checked one at a time.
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
					
					metaObject.setYy_status(new Integer(1));
					metaObject.setYy_type(new Integer(3));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		pform.setCurrbillstatus("0");
		pform.getMetaObject().initMaster();
		return findForward(mapping, pform);
	}

	public void findCustNote(MetaActionForm pform, Long vehicleid,
			Long custid) {
		// No lookup is made when both ids are null or 0. A null id is passed to the script as 0.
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
			if (cmd.haveCardItem(metaObject.getAssociatorl().getId())) {
				String strJs = null;
				// For SV003 bills the history opens directly, and any other bill type asks first.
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
		MS_V_INVDetail pinv = null;
		try {
			if (pid == null)
				return pinv;
			// Stock is looked up in the warehouse of the bill's outgoing material bill.
			List l = getCommand(form).loadProdcutINV(pid, ((MS_SVBill) form.getMetaObject()).getOut_materialbill().getWh_id().getId());
			
			if (l == null || l.size() == 0) {
				return pinv;
			} else {
				pinv = (MS_V_INVDetail) l.get(0);

				// The first record is used. A hint is shown only when a second record also has
				// positive quantity.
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
				// Only rows with acct_type 0 are repriced. Rows with any other or null acct_type
				// keep their amounts.
				if (onemetaObject.getAcct_type()!=null&&onemetaObject.getAcct_type().intValue() == 0) {
					onemetaObject.getProduct().initMaster();
					// Each acct_type 0 row first takes its old amount, tax and quantity out of
					// both bill totals. Lines 299-306 then add the recomputed values back. If the
					// order changed or either half were dropped, the totals would count the row
					// twice or lose it.
					metaObject.getOut_materialbill().caculateTTLAmt (0,new Double(-onemetaObject.getAmount().doubleValue()),
							new Double(-onemetaObject.getAmount_ntax().doubleValue()));
					metaObject.getOut_materialbill().caculateTTLQty(0,new Double(-onemetaObject.getQty().doubleValue()));
					
					metaObject.caculateTTLAmt(1,new Double(-onemetaObject.getAmount().doubleValue()),
							new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type()) ;
					
					// When bill_from is above zero, the loaded agio only replaces a missing or
					// lower agio, so it never lowers one. Otherwise the loaded value always
					// overwrites it, including with null.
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
					
					// The price is reloaded only while the line still carries the product's own
					// name, and only when sv011 is set or the line status is 0. A renamed line
					// keeps the price typed into it.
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
					// "+ + i" is a unary plus on the int, so the key is built the same way as on
					// the lines above.
					form.addUpdateList(detailListName
							+ + i + "].o_amount",onemetaObject.getO_amount().doubleValue()+"");
					form.addUpdateList(detailListName
							+ + i + "].amount",onemetaObject.getAmount().doubleValue()+"");
					form.addUpdateList(detailListName
							+ + i + "].o_price",onemetaObject.getO_price().doubleValue()+"");
					needupdate = true;
				
				}
			}
			l = metaObject.getSvitemdetaillist();
			if (l != null && l.size() != 0) {
				MS_SVItemDetail itemdetail = null;
				boolean iscarditem = false;
				Object[] associatorlitem = (Object[]) null;
				Double[] sv_d = null;
				detailListName = this.getDetailListName(0,metaObject.getBilltype()) ;
				for (int i = 0; i < l.size(); i++) {
					itemdetail = (MS_SVItemDetail) l.get(i);
					if (itemdetail.isEmpty())
						continue;
					if (itemdetail.getAcct_type()!=null && itemdetail.getAcct_type().intValue() == 0) {
						itemdetail.getSv_item().initMaster();
						metaObject.caculateTTLAmt(0,
								new Double(-itemdetail.getAmount().doubleValue()),
								new Double(-itemdetail.getTax_amt().doubleValue()), itemdetail.getAcct_type()) ;
						((MS_SVBillActionForm) form).initCust(false);
						
						sv_d = (Double[]) null;
						// The third argument is false only for items without same price on a
						// vehicle that has a category.
						if( !itemdetail.getSv_item().getIs_same_price() && (metaObject.getVehicle().getVehicle_category() !=null && !metaObject.getVehicle().getVehicle_category().isEmpty())){
							sv_d = cmd.getSvPrice(itemdetail.getSv_item(),
									 metaObject.getCust(),false);
							
						}else{
							sv_d =cmd.getSvPrice(itemdetail.getSv_item(),
									 metaObject.getCust(),true);
						}
						// Row layout of associatorlitem: [0] a Boolean card-item flag, [1] an
						// agio, [2] the card price or amount, [3] the Long card_seq.
						if( !metaObject.getAssociatorl().isEmpty())
							associatorlitem = cmd.loadAssociatorlSVItemByID(itemdetail.getSv_item().getId(), metaObject.getAssociatorl().getId());
						
						if (associatorlitem != null) {
							iscarditem = ((Boolean) associatorlitem[0]).booleanValue();
							// A card item is switched to acct_type 3 and linked to its card_seq,
							// and it takes no agio from the card row.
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
						
					
						
						// An item type with f_value3 equal to 1 gets agio 0. This overrides any
						// card or customer agio set above.
						if( itemdetail.getItem_type().getF_value3()!=null && itemdetail.getItem_type().getF_value3().intValue()==1)
							itemdetail.setAgio(new Double(0));
						// For sv001 items the price is per man hour. sv_d[0] gives standard hours
						// and the customer's gs_price gives the rate. Other items take a fixed
						// amount, either sv_d[1] or the card amount.
						if (itemdetail.sv001()) {
							if (itemdetail.getSv_item()
								.getServiceitem_name().equals(
										itemdetail.getSv_item_name())) {
								if (iscarditem) {
									// Man hours are reset only when the vehicle changed. A card
									// item then counts as one hour at the card price.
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
						needupdate = true;
						// Reset per row so the next row never inherits this row's card lookup. The
						// lookup is skipped entirely when the bill has no associatorl.
						iscarditem = false;
						associatorlitem = (Object[]) null;
						
						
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
				// The message and addUpdateField(-1) are reached only when the service item list
				// is non-empty. A bill with repriced parts and no service items returns null.
				if (needupdate) {
					srtn = "系统根据新选客户的身份，重新计算过配件与项目的价格，请重新检查配件与项目价格是否正确！";
					((MS_SVBillActionForm)form).addUpdateField(-1);
				}
				
			}
		} catch (Exception e) {
		}
		
		return srtn;
	}
}
