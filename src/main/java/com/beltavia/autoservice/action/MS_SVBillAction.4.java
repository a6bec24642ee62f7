package com.beltavia.autoservice.action;

import com.beltavia.autoservice.cmd.MS_SVBillCommand;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.autoservice.objects.po.MS_ServiceItemBase;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.SysSet;
import com.beltavia.basic.action.MS_DetailTableAction;
import com.beltavia.basic.meta.MetaRtn;
import com.beltavia.debug.Debuger;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Dept;
import com.beltavia.sm.objects.po.MS_Staff_Base;
import com.beltavia.util.DateUtil;
import com.beltavia.util.SVUtil;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang.StringUtils;

public class MS_SVBillAction extends MS_DetailTableAction {

	/**
	 * Applies an edit to one field of the current detail row of a service bill. The branch is
	 * chosen by getCurrentfield(). Returns an error message, or null when the edit was accepted.
	 * Values listed through addUpdateList are pushed back to the client. On rejection, the focus
	 * field usually gets the row's previous value back.
	 */
	public String updateDetail_0(MetaActionForm form) {
		String errormessage = null;
		try {
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
			List plist = metaObject.getDetailList(form.getDetail_current());
			MS_SVItemDetail onemetaObject = (MS_SVItemDetail) plist.get(form.getCurrentRealrow());
			// The prefix is used to build client paths such as prefix + row + "].amount". Each
			// path must match the list name for this detail tab and bill type.
			String detailListName = getDetailListName(form.getDetail_current(), metaObject.getBilltype());
			((MS_SVBillActionForm) form).initCust(false);
			int status = metaObject.getBill_status();
			if (form.getCurrentfield().equals("sv_item")) {
				// An item is locked once the row has a confirm date or the bill status is above 2.
				// Empty rows are exempt, so a new item can always be entered. Setting update kind
				// 2 and restoring the old code marks the change as refused.
				if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getSv_item().getCode());
					form.setUpdatekind(2);
					return errormessage;
				} else if (!onemetaObject.isEmpty() && status > 2) {
					errormessage = "已完工,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getSv_item().getCode());
					form.setUpdatekind(2);
					return errormessage;
				}
				MS_ServiceItemBase newsv_item = new MS_ServiceItemBase();
				MetaRtn metartn = loadSVItemByCode(form, newsv_item);
				errormessage = metartn.getErrmessage();
				newsv_item = (MS_ServiceItemBase) metartn.getMetaObject();
				// A null result means the code did not resolve to an item, and the row keeps its
				// previous item code.
				if (newsv_item == null) {
					form.setUpdatekind(2);
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getSv_item().getCode());
				} else if (newsv_item.getSv_status()) {
					errormessage = "该项目已停用！";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getSv_item().getCode());
					form.setUpdatekind(2);
				} else {
					if (SysSet.sv039)
						onemetaObject.setRemark(newsv_item.getRemark());
					onemetaObject.setOperation_process(newsv_item.getOperation_process());
					if (metaObject != null && metaObject.getSv_maintenance() != null && !metaObject.getSv_maintenance().isEmpty()) {
						onemetaObject.setMain_maintenance((MS_Staff_Base) metaObject.getSv_maintenance().colon());
						onemetaObject.setWork_group((MS_Dept) metaObject.getSv_maintenance().getDept().colon());
					}
					// Before any price changes, the row's current amount and tax are taken out of
					// the bill totals. They are added back at line 132 after repricing. If the row
					// held 100 amount and 13 tax and is repriced to 120 and 15.6, the totals move
					// by +20 and +2.6. Dropping either call leaves the bill totals off by the
					// row's old or new value.
					metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()),
							new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
					Double[] sv_d = null;
					// The general price is used for same-price items or vehicles without a
					// category. Otherwise the vehicle category's fee set must be loaded into the
					// item before getSvPrice, which is then called with false. sv_d[0] holds hours
					// and sv_d[1] a fixed amount.
					if (newsv_item.getIs_same_price() || metaObject.getVehicle().getVehicle_category() == null
							|| metaObject.getVehicle().getVehicle_category().isEmpty()) {
						sv_d = cmd.getSvPrice(newsv_item, metaObject.getCust(), true);
					} else {
						cmd.loadVehicleFeeSet(newsv_item, metaObject.getVehicle().getVehicle_category().getId());
						sv_d = cmd.getSvPrice(newsv_item, metaObject.getCust(), false);
					}
					onemetaObject.setJt_amt(newsv_item.getJt_amt());
					onemetaObject.setJt_man_hour(newsv_item.getJt_man_hour());
					onemetaObject.setTax_rate(metaObject.getTax_rate());

					Object[] associatorlitem = null;
					Object[] dqbyitem = null;
					// Card prices are looked up only when the bill has an associatorl. Result
					// layout: [0] Boolean card item, [1] discount, [2] price, [3] card sequence.
					if (!metaObject.getAssociatorl().isEmpty())
						associatorlitem = cmd.loadAssociatorlSVItemByID(newsv_item.getId(), metaObject.getAssociatorl().getId());
					// 设置会员卡信息
					boolean iscarditem = false;
					if (associatorlitem != null) {
						iscarditem = ((Boolean) associatorlitem[0]).booleanValue();
						if (iscarditem) {
							onemetaObject.setAcct_type(new Integer(3));
							onemetaObject.setCard_seq((Long) associatorlitem[3]);
						} else {
							onemetaObject.setAgio((Double) associatorlitem[1]);
						}
					} else {
						// The package lookup runs only when no card result exists. Result layout:
						// [0] card sequence, [1] price. Data set type 77 with code "DBTC" supplies
						// the account type through f_value1.
						dqbyitem = cmd.loadDqbySVItemByID(newsv_item.getId(), metaObject.getVehicle().getId());
						if (dqbyitem != null) {
							MS_DataSet dqby = new MS_DataSet(77);
							dqby.setCode("DBTC");
							dqby = (MS_DataSet) cmd.loadByCode(dqby);
							onemetaObject.setAcct_type_id(dqby);
							onemetaObject.setAcct_type(dqby.getF_value1().intValue());
							onemetaObject.setCard_seq((Long) dqbyitem[0]);
						} else
							onemetaObject.setAgio(metaObject.getCust().getService_agio());
					}
					onemetaObject.setItem_type(newsv_item.getServiceitem_type());
					// An item type with f_value3 equal to 1 cannot be discounted. This must run
					// after the card and customer discount above so that it overrides them.
					if (onemetaObject.getItem_type().getF_value3() != null && onemetaObject.getItem_type().getF_value3().intValue() == 1)
						onemetaObject.setAgio(new Double(0));
					// When sv001() is true the row is priced from std_man_hour times o_price.
					// Otherwise it is priced from a fixed o_amount. Card and package prices fix
					// the hours at 1, so a card price of 80 gives 1 × 80.
					if (newsv_item.sv001()) {
						if (iscarditem) {
							onemetaObject.setStd_man_hour(new Double(1));
							onemetaObject.setO_price((Double) associatorlitem[2]);
						} else if (dqbyitem != null) {
							onemetaObject.setStd_man_hour(new Double(1));
							onemetaObject.setO_price((Double) dqbyitem[1]);
						} else {
							onemetaObject.setStd_man_hour(sv_d[0]);
							onemetaObject.setO_price(metaObject.getCust().getGs_price());
						}
						onemetaObject.calculateAmount(metaObject.getTax_flag());
						onemetaObject.calculateJtAmount();
					} else {
						if (iscarditem)
							onemetaObject.setO_amount((Double) associatorlitem[2]);
						else if (dqbyitem != null) {
							onemetaObject.setO_amount((Double) dqbyitem[1]);
						} else
							onemetaObject.setO_amount(sv_d[1]);
						onemetaObject.calculateAmountByOAmt(metaObject.getTax_flag());
					}
					// The add uses the acct_type as it stands now. A card or package item may have
					// switched the type since the subtraction at line 67.
					metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(),
							onemetaObject.getAcct_type());
					onemetaObject.setSv_item_name(newsv_item.getServiceitem_name());
					onemetaObject.initAcct_type_id();
					form.setUpdatekind(1);
					onemetaObject.setPrintitem(true);
					// The item is stored on the row only after pricing. The pricing steps above
					// read newsv_item directly.
					onemetaObject.setSv_item(newsv_item);
					// The next date is derived from today and byzq only when byzq is positive.
					// Otherwise it is left as it was.
					if (newsv_item.getByzq() != null && newsv_item.getByzq() > 0) {
						onemetaObject.setNext_date(DateUtil.canTime(DateUtil.getTodayFormat(), newsv_item.getByzq()));
					}
				}
				// The log is stamped only once, the first time the row gets an item. The
				// main_maintenance branch overwrites it on every change.
				if (!onemetaObject.isEmpty() && StringUtils.isEmpty(onemetaObject.getM_log())) {
					onemetaObject.setM_log(form.getCurruser().getStaff_name() + "   "
							+ DateUtil.dateToString(new Date(System.currentTimeMillis()), 0));
				}
			} else if (form.getCurrentfield().equals("amount")) {
				if (onemetaObject.isEmpty()) {
					errormessage = "请先输入项目，再输金额！";
				} else {
					onemetaObject.setO_amount(new Double(form.getDCurrentfieldvalue()));
					metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()),
							new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
					onemetaObject.calculateAmountByOAmt(metaObject.getTax_flag());
					metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(),
							onemetaObject.getAcct_type());
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].tax_amt",
							onemetaObject.getTax_amt() + "");
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].o_amount",
							onemetaObject.getO_amount() + "");
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].amount", onemetaObject.getAmount() + "");
					((MS_SVBillActionForm) form).addUpdateField(0);
				}
			} else if (form.getCurrentfield().equals("std_man_hour")) {
				if (onemetaObject.isEmpty()) {
					errormessage = "请先输入项目，再输工时！";
				} else {
					onemetaObject.setStd_man_hour(new Double(form.getDCurrentfieldvalue()));
					metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()),
							new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
					onemetaObject.calculateAmount(metaObject.getTax_flag());
					metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(),
							onemetaObject.getAcct_type());
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].tax_amt",
							onemetaObject.getTax_amt() + "");
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].o_amount",
							onemetaObject.getO_amount() + "");
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].amount", onemetaObject.getAmount() + "");
					((MS_SVBillActionForm) form).addUpdateField(0);
				}
			} else if (form.getCurrentfield().equals("std_hour_amt")) {
				if (onemetaObject.isEmpty()) {
					errormessage = "请先输入项目，再输工时费！";
				} else if (!form.getCurruser().isAdmin() && form.getCurruser().isHaveUserType("S")) {
					errormessage = "您无权修改项目单价，请联系管理员！";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getO_price().toString());
				} else {
					onemetaObject.setO_price(new Double(form.getDCurrentfieldvalue()));
					metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()),
							new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
					onemetaObject.calculateAmount(metaObject.getTax_flag());
					onemetaObject.calculateJtAmount();
					metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(),
							onemetaObject.getAcct_type());
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].tax_amt",
							onemetaObject.getTax_amt() + "");
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].o_amount",
							onemetaObject.getO_amount() + "");
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].amount", onemetaObject.getAmount() + "");
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].jt_amt", onemetaObject.getJt_amt() + "");
					((MS_SVBillActionForm) form).addUpdateField(0);
				}
			} else if (form.getCurrentfield().equals("agio")) {
				if (onemetaObject.isEmpty()) {
					errormessage = "请先输入项目，再输折扣！";
				} else if (onemetaObject.getItem_type().getF_value3() != null
						&& onemetaObject.getItem_type().getF_value3().intValue() == 1) {
					errormessage = "该项目不可打折！";
				} else {
					// Above the user's discount limit, nothing is applied. The client is asked to
					// confirm, and the form keeps the type, the display row (getCurrentrow, not
					// the real row) and the requested value for the follow-up.
					if (form.getDCurrentfieldvalue() > form.getCurruser().getSv_agio_limit()) {
						form.setRefreshCode("showAgioConfirm(1,'您只有" + form.getCurruser().getSv_agio_limit()
								+ "%的折扣权限,不可折扣：" + form.getDCurrentfieldvalue() + "%');");
						((MS_SVBillActionForm) form).setAgiotype(1);
						((MS_SVBillActionForm) form).setAgiorow(form.getCurrentrow());
						((MS_SVBillActionForm) form).setCagio(form.getDCurrentfieldvalue());
					} else {
						if (form.getDCurrentfieldvalue() < 0 && SysSet.sy105 == 0) {
							errormessage = "不允许负折扣，请输入正确的折扣！";
						}
						onemetaObject.setAgio(new Double(form.getDCurrentfieldvalue()));

						metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()),
								new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
						if (onemetaObject.sv001())
							onemetaObject.calculateAmount(metaObject.getTax_flag());
						else
							onemetaObject.calculateAmountByOAmt(metaObject.getTax_flag());
						metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmount(),
								onemetaObject.getTax_amt(), onemetaObject.getAcct_type());
						form.addUpdateList(detailListName + form.getCurrentRealrow() + "].tax_amt",
								onemetaObject.getTax_amt() + "");
						form.addUpdateList(detailListName + form.getCurrentRealrow() + "].amount",
								onemetaObject.getAmount() + "");
						((MS_SVBillActionForm) form).addUpdateField(0);
					}
				}
				// The focus field is always reset to the row's stored discount, so a value that
				// was not applied is replaced on screen.
				form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getAgio().doubleValue() + "");
			} else if (form.getCurrentfield().equals("item_type")) {
				if (onemetaObject.isEmpty()) {
					errormessage = "请先输入项目,再修改项目类型!";
				} else if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改!";
				} else {
					// The lookup is limited to data sets of the same type as the row's current
					// item type.
					MS_DataSet dataset = new MS_DataSet(onemetaObject.getItem_type().getType());
					MetaRtn metartn = loadMetaByCode(form, false, dataset, "项目类别",
							"msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "001_043_002",
							"serviceitem_type", 350, 230);
					dataset = (MS_DataSet) metartn.getMetaObject();
					errormessage = metartn.getErrmessage();
					if (dataset != null) {
						onemetaObject.setItem_type(dataset);
						Object[] associatorlitem = null;
						// A new item type may lift or impose the no-discount rule, so the discount
						// is re-derived from the card or the customer before line 266 may force it
						// to 0.
						if (!metaObject.getAssociatorl().isEmpty())
							associatorlitem = cmd.loadAssociatorlSVItemByID(onemetaObject.getSv_item().getId(),
									metaObject.getAssociatorl().getId());
						// 设置会员卡信息
						if (associatorlitem != null) {
							Boolean b = (Boolean) associatorlitem[0];
							if (b != null && b.booleanValue()) {
								onemetaObject.setAcct_type(new Integer(3));
								onemetaObject.setCard_seq((Long) associatorlitem[3]);
							} else
								onemetaObject.setAgio((Double) associatorlitem[1]);
						} else
							onemetaObject.setAgio(metaObject.getCust().getService_agio());
						if (onemetaObject.getItem_type().getF_value3() != null
								&& onemetaObject.getItem_type().getF_value3().intValue() == 1)
							onemetaObject.setAgio(new Double(0));
						metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()),
								new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
						if (onemetaObject.sv001()) {
							onemetaObject.calculateAmount(metaObject.getTax_flag());
						} else {
							onemetaObject.calculateAmountByOAmt(metaObject.getTax_flag());
						}
						metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(),
								onemetaObject.getAcct_type());
						form.addUpdateList(detailListName + form.getCurrentRealrow() + "].tax_amt",
								onemetaObject.getTax_amt() + "");
						form.addUpdateList(detailListName + form.getCurrentRealrow() + "].amount",
								onemetaObject.getAmount() + "");
						form.addUpdateList(detailListName + form.getCurrentRealrow() + "].agio",
								onemetaObject.getAgio() + "");
						((MS_SVBillActionForm) form).addUpdateField(0);
					}
				}
				form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getItem_type().getDescription());
				((MS_SVBillActionForm) form).addUpdateField(1);
			} else if (form.getCurrentfield().equals("acct_type")) {
				if (onemetaObject.isEmpty()) {
					errormessage = "请先输入项目，再修改账款类型！";
				} else if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
				} else {
					// Account types come from data set type 77. The messages below tie f_value1
					// values 1, 2, 4 and 5 to insurance, claim and free types. A user holding user
					// type "1", "2" or "3" is refused the matching value.
					MS_DataSet dataset = new MS_DataSet(new Integer(77));
					MetaRtn metartn = loadMetaByCode(form, true, dataset, "账类",
							"msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "001_043_007",
							"sv_accttypelist", 350, 230);
					dataset = (MS_DataSet) metartn.getMetaObject();
					errormessage = metartn.getErrmessage();
					if (dataset != null && !dataset.isEmpty()) {
						if (dataset.getF_value1().intValue()==1 && form.getCurruser().isHaveUserType("1"))
							errormessage = "你无权设置保险帐类!";
						else if (dataset.getF_value1().intValue()==2 && form.getCurruser().isHaveUserType("2"))
							errormessage = "你无权设置索赔帐类!";
						else if ((dataset.getF_value1().intValue()==4||dataset.getF_value1().intValue()==5) && form.getCurruser().isHaveUserType("3"))
							errormessage = "你无权设置免费帐类!";
						else {
							// The old contribution is removed under the old acct_type, and line
							// 411 adds the new one under the possibly new acct_type, so the amount
							// moves between account buckets. When the card or package branch sets
							// an error, it changes neither amounts nor acct_type, so the add at
							// line 411 restores the totals as they were.
							metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()),
									new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());

							//如果是卡消费
							if (dataset.getF_value1().intValue() == 3) {
								Object[] associatorlitem = null;
								if (metaObject.getAssociatorl().isEmpty())
									errormessage = "请先选择会员卡";
								else {
									associatorlitem = cmd.loadAssociatorlSVItemByID(onemetaObject.getSv_item().getId(),
											metaObject.getAssociatorl().getId());
									if (associatorlitem == null) {
										errormessage = "该项目不在卡消费项目中";
									} else {
										onemetaObject.setAcct_type_id(dataset);
										onemetaObject.setAcct_type(new Integer(dataset.getF_value1().intValue()));
										if (onemetaObject.sv001()) {
											onemetaObject.setStd_man_hour(new Double(1));
											// A card or package price replaces the row's price
											// only when it is positive. Otherwise the existing
											// price is kept and only the recalculation runs.
											if ((Double) associatorlitem[2] != null
													&& ((Double) associatorlitem[2]).doubleValue() > 0)
												onemetaObject.setO_price((Double) associatorlitem[2]);
											onemetaObject.calculateAmount(metaObject.getTax_flag());
											onemetaObject.calculateJtAmount();
										} else {
											if ((Double) associatorlitem[2] != null
													&& ((Double) associatorlitem[2]).doubleValue() > 0)
												onemetaObject.setO_amount((Double) associatorlitem[2]);
											onemetaObject.calculateAmountByOAmt(metaObject.getTax_flag());
										}
										onemetaObject.setCard_seq((Long) associatorlitem[3]);
									}
								}
							}//定保
							else if (dataset.getCode().equals("DBTC")) {
								Object[] dqbyItem =  cmd.loadDqbySVItemByID(onemetaObject.getSv_item().getId(), metaObject.getVehicle().getId());
								if (dqbyItem==null)
									errormessage = "该项目不在定保套餐项目中！";
								else {
									onemetaObject.setAcct_type_id(dataset);
									onemetaObject.setAcct_type(new Integer(dataset.getF_value1().intValue()));
									if (onemetaObject.sv001()) {
										onemetaObject.setStd_man_hour(new Double(1));
										if ((Double) dqbyItem[1] != null
												&& ((Double) dqbyItem[1]).doubleValue() > 0)
											onemetaObject.setO_price((Double) dqbyItem[1]);
										onemetaObject.calculateAmount(metaObject.getTax_flag());
										onemetaObject.calculateJtAmount();
									} else {
										if ((Double) dqbyItem[1] != null
												&& ((Double) dqbyItem[1]).doubleValue() > 0)
											onemetaObject.setO_amount((Double) dqbyItem[1]);
										onemetaObject.calculateAmountByOAmt(metaObject.getTax_flag());
									}
									onemetaObject.setCard_seq((Long) dqbyItem[0]);
								}										
							}
							else {
								onemetaObject.setAcct_type_id(dataset);
								onemetaObject.setAcct_type(new Integer(dataset.getF_value1().intValue()));

								// The fee set is loaded only for items that are not same-price on
								// vehicles that have a category. The empty branch is the
								// general-price case.
								if (onemetaObject.getSv_item().getIs_same_price() || metaObject.getVehicle().getVehicle_category() == null
										|| metaObject.getVehicle().getVehicle_category().isEmpty()) {
								} else {
									cmd.loadVehicleFeeSet(
											onemetaObject.getSv_item(),
											metaObject.getVehicle().getVehicle_category().getId());
								}
								if (onemetaObject.sv001()) {
									if (dataset.getF_value1().intValue() == 1) {
										// For f_value1 1 and 2 the item's own hours replace the
										// row's only when the sy014 or sy015 switch is 1 and those
										// hours are positive. The discount is always zeroed for
										// these types.
										if (SysSet.sy014 == 1 && onemetaObject.getSv_item().getBx_man_hour() != null
												&& onemetaObject.getSv_item().getBx_man_hour() > 0)
											onemetaObject.setStd_man_hour(onemetaObject.getSv_item().getBx_man_hour());
										onemetaObject.setAgio(new Double(0));
									} else if (dataset.getF_value1().intValue() == 2) {
										if (SysSet.sy015 == 1 && onemetaObject.getSv_item().getSb_man_hour() != null
												&& onemetaObject.getSv_item().getSb_man_hour() > 0)
											onemetaObject.setStd_man_hour(onemetaObject.getSv_item().getSb_man_hour());
										onemetaObject.setAgio(new Double(0));
										setSP_Supplier(metaObject, form);
									} else if (dataset.getF_value1().intValue() == 0) {
										// For f_value1 0 the hours follow the customer's price
										// type, and only a positive result replaces them.
										Double d = SVUtil.getSVItemHour(onemetaObject.getSv_item(), metaObject.getCust().getGs_price_type());
										if (d != null && d.doubleValue() > 0)
											onemetaObject.setStd_man_hour(d);
									}
									onemetaObject.calculateAmount(metaObject.getTax_flag());
									onemetaObject.calculateJtAmount();
								} else {
									if (dataset.getF_value1().intValue() == 1) {
										// With the switch on, o_amount is taken from the item's
										// bx_amt or sb_amt without a positivity check.
										if (SysSet.sy014 == 1)
											onemetaObject.setO_amount(onemetaObject.getSv_item().getBx_amt());
										onemetaObject.setAgio(new Double(0));
									} else if (dataset.getF_value1().intValue() == 2) {
										if (SysSet.sy015 == 1)
											onemetaObject.setO_amount(onemetaObject.getSv_item().getSb_amt());
										onemetaObject.setAgio(new Double(0));
										setSP_Supplier(metaObject, form);
									} else if (dataset.getF_value1().intValue() == 0)
										onemetaObject.setO_amount(SVUtil.getSVItemAmt(onemetaObject.getSv_item(),
												metaObject.getCust().getGs_price_type()));
									onemetaObject.calculateAmountByOAmt(metaObject.getTax_flag());
								}
							}
							metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmount(),
									onemetaObject.getTax_amt(), onemetaObject.getAcct_type());
							// Every derived field is pushed back because the account-type change
							// may have altered any of them.
							form.addUpdateList(detailListName + form.getCurrentRealrow() + "].agio",
									onemetaObject.getAgio().toString());
							form.addUpdateList(detailListName + form.getCurrentRealrow() + "].tax_amt",
									onemetaObject.getTax_amt().toString());
							form.addUpdateList(detailListName + form.getCurrentRealrow() + "].std_man_hour",
									onemetaObject.getStd_man_hour().toString());
							form.addUpdateList(detailListName + form.getCurrentRealrow() + "].o_price",
									onemetaObject.getO_price().toString());
							form.addUpdateList(detailListName + form.getCurrentRealrow() + "].o_amount",
									onemetaObject.getO_amount().toString());
							form.addUpdateList(detailListName + form.getCurrentRealrow() + "].amount",
									onemetaObject.getAmount().toString());
							form.addUpdateList(detailListName + form.getCurrentRealrow() + "].jt_man_hour",
									onemetaObject.getJt_man_hour().toString());
							form.addUpdateList(detailListName + form.getCurrentRealrow() + "].jt_amt",
									onemetaObject.getJt_amt().toString());
							((MS_SVBillActionForm) form).addUpdateField(0);
						}
					}
				}
				// The focus field is always set to the row's stored account type, which undoes a
				// refused choice on screen.
				form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getAcct_type_id().getDescription());
			} else if (form.getCurrentfield().equals("tax_rate")) {
				metaObject.caculateTTLAmt(form.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()),
						new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
				onemetaObject.setTax_rate(new Double(form.getDCurrentfieldvalue()));
				metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(),
						onemetaObject.getAcct_type());
				form.addUpdateList(detailListName + form.getCurrentRealrow() + "].tax_amt", onemetaObject.getTax_amt() + "");
				form.addUpdateList("metaObject.tax_amt", metaObject.getTax_amt() + "");
			} else if (form.getCurrentfield().equals("jt_man_hour")) {
				if (onemetaObject.isEmpty()) {
					errormessage = "请先输入项目，再输计提工时！";
				} else if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getJt_man_hour() + "");
				} else {
					// Only jt_amt is recalculated here, and the bill totals are left unchanged.
					onemetaObject.setJt_man_hour(new Double(form.getDCurrentfieldvalue()));
					onemetaObject.calculateJtAmount();
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].jt_amt", onemetaObject.getJt_amt() + "");
				}
			} else if (form.getCurrentfield().equals("work_group")) {
				if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getWork_group().getDept_name());
				} else if (!onemetaObject.isEmpty() && status > 2) {
					errormessage = "已完工,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getWork_group().getDept_name());
				} else {
					MS_Dept workgroup = new MS_Dept();
					workgroup.setCode(form.getCurrentfieldvalue());
					workgroup = (MS_Dept) cmd.loadByCode(workgroup);
					// When no work group matches, setConfirmNeedCreate decides between offering
					// creation and returning an error. The row keeps its previous work group in
					// both cases.
					if (workgroup == null) {
						if (!setConfirmNeedCreate("班组档案不存在，是否增加新班组", "msdeptAction.do?", "001_001", "新增部门",
								"deptlist", form, 400, 350)) {
							errormessage = "班组不存在，请双击或按F2查询或新增";
						}
					} else {
						onemetaObject.setWork_group(workgroup);
					}
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getWork_group().getDept_name());
				}
			} else if (form.getCurrentfield().equals("main_maintenance")) {
				if (metaObject.canNotEditMaintenance()) {
					errormessage = metaObject.getStrbill_status() + "状态下,不可编辑主修人!";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getMain_maintenance().getStaff_name());
				} else if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getMain_maintenance().getStaff_name());
				} else {
					MS_Staff_Base newstaff = new MS_Staff_Base();
					newstaff.setCode(form.getCurrentfieldvalue());
					newstaff = (MS_Staff_Base) cmd.loadByCode(newstaff);
					// An unknown staff code clears both the main staff and the work group to empty
					// objects.
					if (newstaff == null) {
						if (!setConfirmNeedCreate("主修人员档案不存在，是否增加新员工", "msstaffAction.do?", "999_002", "新增员工",
								"userlist", form, 660, 600)) {
							errormessage = "主修人员档案不存在，请双击或按F2查询或新增";
						}
						newstaff = new MS_Staff_Base();
						onemetaObject.setWork_group(new MS_Dept());
					} else {
						// 已经完工后只有管理员或有确认权限的用户才可重新指定主修人
						if (metaObject.getBill_status().intValue() > 2) {
							if (form.getCurruser().isAdmin() || form.getUright().canConfirm()) {
								onemetaObject.setMain_maintenance(newstaff);
								cmd.changeMaintenance(onemetaObject, form.getCurrentRealrow(), metaObject.getId());
							} else {
								errormessage = "已经完工，您没有权限重新指定主修人！";
								newstaff = onemetaObject.getMain_maintenance();
							}
						} else {
							// Before completion, the work group follows the new staff's
							// department. After completion it is kept.
							onemetaObject.setWork_group(newstaff.getDeptinfo());
						}
					}
					onemetaObject.setMain_maintenance(newstaff);
					// The log is restamped on every pass through this branch, including when the
					// reassignment was refused.
					onemetaObject.setM_log(form.getCurruser().getStaff_name() + "   "
							+ DateUtil.dateToString(new Date(System.currentTimeMillis()), 0));
					form.addUpdateList(form.getCurrentfocusfield(), newstaff.getStaff_name());
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].work_group.dept_name",
							onemetaObject.getWork_group().getDept_name());
					form.addUpdateList(
							detailListName + form.getCurrentRealrow() + "].m_log",
							form.getCurruser().getStaff_name()
									+ "   "
									+ DateUtil.dateToString(
											new Date(System.currentTimeMillis()), 0));
				}
			} else if (form.getCurrentfield().equals("check_persion")) {
				if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getCheck_persion().getStaff_name());
				} else if (!onemetaObject.isEmpty() && status > 2) {
					errormessage = "已完工,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getCheck_persion().getStaff_name());
				} else {
					MS_Staff_Base staff = new MS_Staff_Base();
					staff.setCode(form.getCurrentfieldvalue());
					staff = (MS_Staff_Base) cmd.loadByCode(staff);
					if (staff == null) {
						if (!setConfirmNeedCreate("检验人员档案不存在，是否增加新员工", "msstaffAction.do?", "999_002", "新增员工",
								"userlist", form, 660, 600)) {
							errormessage = "检验人员档案不存在，请双击或按F2查询或新增";
						}
						onemetaObject.setCheck_persion(new MS_Staff_Base());
					} else {
						onemetaObject.setCheck_persion(staff);
					}
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getCheck_persion().getStaff_name());
				}
			} else if (form.getCurrentfield().equals("item_tenor")) {
				if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getStritem_tenor());
				} else {
					// The value is truncated to an int, so 2.7 becomes 2. Tenor 1 starts now and
					// clears the end time, 2 clears the end time, and 3 ends now. Other values
					// leave both times unchanged.
					onemetaObject.setItem_tenor(new Integer((int) form.getDCurrentfieldvalue()));
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getStritem_tenor());
					if (onemetaObject.getItem_tenor().intValue() == 1) {
						onemetaObject.setBegin_time(DateUtil.getTodayTimeFormat());
						onemetaObject.setEnd_time("");
					} else if (onemetaObject.getItem_tenor().intValue() == 2) {
						onemetaObject.setEnd_time("");
					} else if (onemetaObject.getItem_tenor().intValue() == 3) {
						onemetaObject.setEnd_time(DateUtil.getTodayTimeFormat());
					}
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].begin_time",
							onemetaObject.getBegin_time());
					form.addUpdateList(detailListName + form.getCurrentRealrow() + "].end_time",
							onemetaObject.getEnd_time());
				}
			} else if (form.getCurrentfield().equals("begin_time")) {
				if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getBegin_time());
				} else if (!onemetaObject.isEmpty() && status > 2) {
					errormessage = "已完工,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getBegin_time());
				} else
					onemetaObject.setBegin_time(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("end_time")) {
				if (!onemetaObject.isEmpty() && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "该项目已确认,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getEnd_time());
				} else if (!onemetaObject.isEmpty() && status > 2) {
					errormessage = "已完工,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getEnd_time());
				} else {
					onemetaObject.setEnd_time(form.getCurrentfieldvalue());
				}
			} else if (form.getCurrentfield().equals("remark")) {
				onemetaObject.setRemark(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("sv_item_name")) {
				if(!form.getCurruser().isAdmin() && form.getCurruser().isHaveUserType("R")) {
					errormessage = "您无权修改结算项目名称";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getSv_item_name());
				}else {
					// A null update_gs is treated as allowing the rename.
					if (onemetaObject.getSv_item().getUpdate_gs()!=null&&onemetaObject.getSv_item().getUpdate_gs()) {
						errormessage = "此项目禁止修改名称";
						form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getSv_item_name());
					}else
						onemetaObject.setSv_item_name(form.getCurrentfieldvalue());
				}
			} else if (form.getCurrentfield().equals("jt_amt")) {
				onemetaObject.setJt_amt(new Double(form.getDCurrentfieldvalue()));
			} else if (form.getCurrentfield().equals("jt_subtract_amt")) {
				// The confirm-date check here applies to empty rows too.
				if(StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "项目已确认,不可修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getJt_subtract_amt()+"");
				}else
					onemetaObject.setJt_subtract_amt(new Double(form.getDCurrentfieldvalue()));
			} else if (form.getCurrentfield().equals("jt_subtract_reason")) {
				if(StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "项目已确认,不可修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getJt_subtract_reason());
				}else
					onemetaObject.setJt_subtract_reason(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("next_date")) {
				onemetaObject.setNext_date(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("printitem")) {
				// new Boolean(String) is true only for "true" in any letter case. Any other text
				// gives false.
				onemetaObject.setPrintitem(new Boolean(form.getCurrentfieldvalue()));
			} else if (form.getCurrentfield().equals("plan_begin_time")) {
				if (StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "项目已确认,不可修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getPlan_begin_time());
				} else if (!onemetaObject.isEmpty() && status > 2) {
					errormessage = "已完工,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getPlan_begin_time());
				} else
					onemetaObject.setPlan_begin_time(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("plan_end_time")) {
				if (StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {
					errormessage = "项目已确认,不可修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getPlan_end_time());
				} else if (!onemetaObject.isEmpty() && status > 2) {
					errormessage = "已完工,不得修改";
					form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getPlan_end_time());
				} else
					onemetaObject.setPlan_end_time(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("sv_suggest_sb")) {
				onemetaObject.setSv_suggest_sb(new Boolean(form.getCurrentfieldvalue()));
			} else if (form.getCurrentfield().equals("operation_process")) {
				onemetaObject.setOperation_process(form.getCurrentfieldvalue());
			}
		} catch (GeneralFailureException e) {

			// No step is rolled back when an exception is thrown. Row fields and bill totals
			// already changed stay changed, and the exception message becomes the returned error.
			Debuger.handle(e);
			errormessage = e.getMessage();

		} catch (Exception e) {
			Debuger.handle(e);
			errormessage = e.getMessage();
		}
		return errormessage;
	}

}
