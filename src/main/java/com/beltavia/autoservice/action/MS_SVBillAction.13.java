package com.beltavia.autoservice.action;
import com.beltavia.admin.objects.pojo.UserRight;
import com.beltavia.autoservice.cmd.MS_SVBillCommand;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBJItemDetail;
import com.beltavia.autoservice.objects.po.MS_SVBJMaster;
import com.beltavia.autoservice.objects.po.MS_SVBJMaterialDetail;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.autoservice.objects.po.MS_ServiceItemBase;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.SysSet;
import com.beltavia.basic.action.MS_DetailTableAction;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.inv.objects.po.MS_INVBillDetail;
import com.beltavia.inv.objects.po.MS_V_INVDetail;
import com.beltavia.sm.objects.po.MS_ItemPeculiarity;
import com.beltavia.sm.objects.po.MS_Product;
import com.beltavia.sm.objects.po.MS_Staff_Base;
import com.beltavia.sm.objects.po.MS_Warehouse;
import com.beltavia.util.DateUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action for maintenance bills. Opening a maintenance bill from a quote bill
 * attaches the quote's service items and materials to it.
 */
public class MS_SVBillAction extends MS_DetailTableAction {

	public boolean canEditCustomer(MetaActionForm form) {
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
									itemflag = false;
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
										invflag = false;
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
									attachmaterialrow.setItemattribute((MS_ItemPeculiarity) (Object) onematerialrow.getItemattribute().colon());
									attachmaterialrow.setJs_qty(onematerialrow.getQty());
									attachmaterialrow.setJs_unit(onematerialrow.getUnit());
									attachmaterialrow.setUnitqty(new Double(onematerialrow.getUnittype().intValue()));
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
									pinv = loadProductInvInfo1(((MS_Product) onematerialrow.getProduct().colon()).getId(), form);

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
			if (form.getErrmessage() != null) createForm(form);
		}
		return findForward(actionMapping, form);
	}
}
