package com.beltavia.autoservice.action;

import com.beltavia.autoservice.cmd.MS_SVBillCommand;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.SysSet;
import com.beltavia.basic.action.MS_DetailTableAction;
import com.beltavia.basic.meta.MetaRtn;
import com.beltavia.inv.objects.po.MS_INVBillDetail;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Product;
import com.beltavia.sm.objects.po.MS_Staff_Base;
import com.beltavia.sm.objects.po.MS_Warehouse;
import java.util.List;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Handles edits to the detail rows of a service bill: checks the edited field,
 * updates the row, and recalculates totals where needed.
 */
public class MS_SVBillAction extends MS_DetailTableAction {
	
	
static Logger logger = Logger.getLogger(MS_SVBillAction.class);	
	/**
	 * Only printitem edits skip saving the detail. Every other field needs a save.
	 */
	public boolean updateDetailNeedSave(MetaActionForm form) {
		if (form.getCurrentfield().equals("printitem")) {
			return false;
		}
	return true;
	}
	
	/**
	 * Handles warehouse, unit, item attribute, batch, bad date, remark and ly_code edits. Any
	 * other field is ignored, and null is returned.
	 */
	public String updateINVCommon(MetaActionForm form) {
		String errormessage = null;

		try {
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();

			List plist = metaObject.getDetailList(form.getDetail_current());

			MS_INVBillDetail onemetaObject = (MS_INVBillDetail) plist.get(form.getCurrentRealrow());
                	
			if (form.getCurrentfield().equals("wh")) {
				// An empty value clears the warehouse. An unknown code leaves the previous
				// warehouse on the row.
				if (StringUtils.isEmpty(form.getCurrentfieldvalue())) {
					onemetaObject.setWh(null);
				}
				else {
					MS_Warehouse wh = new MS_Warehouse();
					wh.setCode(form.getCurrentfieldvalue());
					wh = (MS_Warehouse)cmd.loadWarehouse(wh);
					if (wh == null) {
						if (!this.setConfirmNeedCreate("仓库档案不存在,或不可用，是否增加新仓库", "mswhAction.do?", "001_012", "新增仓库", "whlist", form, 600, 230)) {
							errormessage = "仓库不存在，或不可用，请双击或按F2查询或新增";
						}
					}
					else {
						onemetaObject.setWh(wh);
					}
				}
				form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getWh().getWh_name());
			} else if (form.getCurrentfield().equals("unit")) {
				errormessage = onemetaObject.doUpdateUnit(form.getCurrentfieldvalue());
				form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getUnit());
                		} else if (form.getCurrentfield().equals("itemattribute1")) {
				MS_DataSet itemattribute = onemetaObject.getItemattribute().getItemattribute1();
				MS_DataSet newitemattribute = new MS_DataSet(itemattribute.getType());
				newitemattribute.setCode(form.getCurrentfieldvalue());
				// A blank code skips the lookup, so the attribute becomes a new entry of the same
				// type that carries only that code.
				if (newitemattribute.getCode().trim().length() > 0)
					newitemattribute = (MS_DataSet) cmd.loadByCode(newitemattribute);
				if (newitemattribute == null) {
					// With the check flag on, an unknown code keeps the old attribute and may
					// offer to create one. With it off, a new entry is inserted using the typed
					// text as its description.
					if (SysSet.sm001check) {
						if (!this.setConfirmNeedCreate(SysSet.sm001_name + "档案不存在，是否增加新" + SysSet.sm001_name, "msdatasetAction.do?TYPE_ID=" + itemattribute.getType().intValue(), "001_021_006", "新增" + SysSet.sm001_name, "itemattribute1list", form, 350, 230)) {
							errormessage = SysSet.sm001_name + "档案不存在，请双击或按F2查询或新增";
						}
						newitemattribute = itemattribute;
					}
					else {
						newitemattribute = new MS_DataSet(itemattribute.getType());
						newitemattribute.setDescription(form.getCurrentfieldvalue());
						cmd.insertDataSetObject(newitemattribute);
					}

				}
				form.addUpdateList(form.getCurrentfocusfield(), newitemattribute.getDescription());
				onemetaObject.getItemattribute().setItemattribute1(newitemattribute);
				// Status is set to 1 on every item attribute edit, including batch and bad date.
				onemetaObject.getItemattribute().setStatus(1);
                		} else if (form.getCurrentfield().equals("itemattribute2")) {
				MS_DataSet itemattribute = onemetaObject.getItemattribute().getItemattribute2();
				MS_DataSet newitemattribute = new MS_DataSet(itemattribute.getType());
				newitemattribute.setCode(form.getCurrentfieldvalue());
				if (newitemattribute.getCode().trim().length() > 0)
					newitemattribute = (MS_DataSet) cmd.loadByCode(newitemattribute);
				if (newitemattribute == null) {
					if (SysSet.sm002check) {
						if (!this.setConfirmNeedCreate(SysSet.sm002_name + "档案不存在，是否增加新" + SysSet.sm002_name, "msdatasetAction.do?TYPE_ID=" + itemattribute.getType().intValue(), "001_021_007", "新增" + SysSet.sm002_name, "itemattribute2list", form, 350, 230)) {
							errormessage = SysSet.sm002_name + "档案不存在，请双击或按F2查询或新增";
						}
						newitemattribute = itemattribute;
					}
					else {
						newitemattribute = new MS_DataSet(itemattribute.getType());
						newitemattribute.setDescription(form.getCurrentfieldvalue());
						cmd.insertDataSetObject(newitemattribute);
					}
				}
				form.addUpdateList(form.getCurrentfocusfield(), newitemattribute.getDescription());
				onemetaObject.getItemattribute().setItemattribute2(newitemattribute);
				onemetaObject.getItemattribute().setStatus(1);
                		} else if (form.getCurrentfield().equals("itemattribute3")) {
				MS_DataSet itemattribute = onemetaObject.getItemattribute().getItemattribute3();
				MS_DataSet newitemattribute = new MS_DataSet(itemattribute.getType());
				newitemattribute.setCode(form.getCurrentfieldvalue());
				if (newitemattribute.getCode().trim().length() > 0)
					newitemattribute = (MS_DataSet) cmd.loadByCode(newitemattribute);
				if (newitemattribute == null) {
					if (SysSet.sm003check) {
						if (!this.setConfirmNeedCreate(SysSet.sm003_name + "档案不存在，是否增加新" + SysSet.sm003_name, "msdatasetAction.do?TYPE_ID=" + itemattribute.getType().intValue(), "001_021_008", "新增" + SysSet.sm003_name, "itemattribute3list", form, 350, 230)) {
							errormessage = SysSet.sm003_name + "档案不存在，请双击或按F2查询或新增";
						}
						newitemattribute = itemattribute;
					}
					else {
						newitemattribute = new MS_DataSet(itemattribute.getType());
						newitemattribute.setDescription(form.getCurrentfieldvalue());
						cmd.insertDataSetObject(newitemattribute);
					}
				}
				form.addUpdateList(form.getCurrentfocusfield(), newitemattribute.getDescription());
				onemetaObject.getItemattribute().setItemattribute3(newitemattribute);
				onemetaObject.getItemattribute().setStatus(1);
                		} else if (form.getCurrentfield().equals("itemattribute4")) {
				MS_DataSet itemattribute = onemetaObject.getItemattribute().getItemattribute4();
				MS_DataSet newitemattribute = new MS_DataSet(itemattribute.getType());
				newitemattribute.setCode(form.getCurrentfieldvalue());
				if (newitemattribute.getCode().trim().length() > 0)
					newitemattribute = (MS_DataSet) cmd.loadByCode(newitemattribute);
				if (newitemattribute == null) {
					if (SysSet.sm004check) {
						if (!this.setConfirmNeedCreate(SysSet.sm004_name + "档案不存在，是否增加新" + SysSet.sm004_name, "msdatasetAction.do?TYPE_ID=" + itemattribute.getType().intValue(), "001_021_009", "新增" + SysSet.sm004_name, "itemattribute4list", form, 350, 230)) {
							errormessage = SysSet.sm004_name + "档案不存在，请双击或按F2查询或新增";
						}
						newitemattribute = itemattribute;
					}
					else {
						newitemattribute = new MS_DataSet(itemattribute.getType());
						newitemattribute.setDescription(form.getCurrentfieldvalue());
						cmd.insertDataSetObject(newitemattribute);
					}
				}
				form.addUpdateList(form.getCurrentfocusfield(), newitemattribute.getDescription());
				onemetaObject.getItemattribute().setItemattribute4(newitemattribute);
				onemetaObject.getItemattribute().setStatus(1);
			} else if (form.getCurrentfield().equals("batch")) {
				onemetaObject.getItemattribute().setBatch_no(form.getCurrentfieldvalue());
				onemetaObject.getItemattribute().setStatus(1);
                		} else if (form.getCurrentfield().equals("baddate")) {
				onemetaObject.getItemattribute().setBad_date(form.getCurrentfieldvalue());
				onemetaObject.getItemattribute().setStatus(1);
			} else if (form.getCurrentfield().equals("remark")) {
				onemetaObject.setRemark(form.getCurrentfieldvalue());
			} else if (form.getCurrentfield().equals("ly_code")) {
				onemetaObject.setLy_code(form.getCurrentfieldvalue());
                		}
		} catch (GeneralFailureException e) {
			logger.error(e);
			errormessage = e.getMessage();
		} catch (Exception e) {
			logger.error(e);
			errormessage = e.getMessage();
		}

		return errormessage;
	}
	
	/**
	 * Applies one edited detail field of the service bill and returns an error message, or null on
	 * success. Exceptions are logged, and their message is returned.
	 */
	public String updateDetail_2(MetaActionForm form) {
		String errormessage = null;
		
		try {
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();

			List plist = metaObject.getDetailList(form.getDetail_current());
			MS_INVBillDetail onemetaObject = (MS_INVBillDetail) plist.get(form.getCurrentRealrow());
			// 根据权限决定是否可以编辑详细单据
			if (form.getCurruser().getCanEditHx() == null || (!form.getCurruser().getCanEditHx().booleanValue()) || form.getCurrentfield().equals("functionary") || form.getCurrentfield().equals("inout_date")
				|| form.getCurrentfield().equals("itemattribute1") ||
				form.getCurrentfield().equals("itemattribute2") ||
				form.getCurrentfield().equals("itemattribute3") ||
				form.getCurrentfield().equals("itemattribute4") ||
				form.getCurrentfield().equals("batch") || // 批号
				form.getCurrentfield().equals("baddate") || // 有效期
				// 备注
				form.getCurrentfield().equals("remark")
				) {
				// This branch runs when CanEditHx is null or false, which allows every field, or
				// when the field is one of those listed above, whatever CanEditHx is.
				if (form.getCurrentfield().equals("item_no")) {
					MS_Product newproduct = new MS_Product();
					MetaRtn metartn = null;
					metartn = this.loadProductByCode(form, newproduct);
					errormessage = metartn.getErrmessage();
					newproduct = (MS_Product) metartn.getMetaObject();
					if (newproduct == null) {
						// If no product is found, the previous product code is sent back to the
						// field with update kind 2. A successful change uses update kind 1.
						form.setUpdatekind(2);
						form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getProduct().getCode());
						return errormessage;
					} else {
						// The row's current amounts are taken off the bad-in bill total before
						// calculateAll changes them, then added back at line 214. For example, a
						// total of 500 with a row of 100 drops to 400, and a recalculated row of
						// 120 brings it to 520.
						metaObject.getBadinbill().caculateTTLAmt(0, new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getAmount_ntax().doubleValue()));
						
						// When the product changes, the original price starts at 0 before the row
						// is recalculated with the out-material bill's tax flag.
						onemetaObject.setO_price(new Double(0.00));
						onemetaObject.calculateAll(metaObject.getOut_materialbill().getTax_flag());

						metaObject.getBadinbill().caculateTTLAmt(0, onemetaObject.getAmount(), onemetaObject.getAmount_ntax());
						
						onemetaObject.setItemattribute(newproduct.getItemattribute());
						onemetaObject.setUnittype(new Integer(0));
						onemetaObject.setProduct(newproduct);
						// An empty row takes its warehouse from the current user's warehouse info.
						if (onemetaObject.isEmpty()) {

							onemetaObject.setWh((MS_Warehouse) form.getCurruser().getWhinfo().colon());
						}
                                                // 仓库一致检查
						if (form.getCurruser().getMust_in_wh_code() != null  && StringUtils.isNotEmpty(form.getCurruser().getMust_in_wh_code())) {
							MS_Warehouse wh = new MS_Warehouse();
							wh.setCode(form.getCurruser().getMust_in_wh_code());
							wh = (MS_Warehouse)cmd.loadWarehouse(wh);
							if (wh != null && !wh.isEmpty()) {
								// 管理员则不强制指定仓库
								if (!form.getCurruser().isAdmin())
									onemetaObject.setIs_must_in_wh(true);
								onemetaObject.setWh(wh);
								onemetaObject.setOld_cl(new Integer(1));
							}
						}

						form.setUpdatekind(1);
						return errormessage;
					}
				} else if (form.getCurrentfield().equals("qty")) {
					// Quantity and price need a product on the row first.
					if (onemetaObject.isEmpty()){
						errormessage = "请先输入商品，再输数量！";
						return errormessage;
					}	
					onemetaObject.setQty(new Double(
							form.getDCurrentfieldvalue()));
					metaObject.getBadinbill().caculateTTLAmt(0, new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getAmount_ntax().doubleValue()));
						
					onemetaObject.setQty(new Double(
							form.getDCurrentfieldvalue()));

					metaObject.getBadinbill().caculateTTLAmt(0, onemetaObject.getAmount(), onemetaObject.getAmount_ntax());
					return errormessage;
				} else if (form.getCurrentfield().equals("price")) {
					if (onemetaObject.isEmpty()){
						errormessage = "请先输入商品，再输单价！";
						return errormessage;
					}	
					onemetaObject.setPrice(new Double(form.getDCurrentfieldvalue()));
					// The bill total follows the same order as the product change: the row amounts
					// are removed, the row is recalculated, and the amounts are added back.
					metaObject.getBadinbill().caculateTTLAmt(0, new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getAmount_ntax().doubleValue()));
					onemetaObject.setO_price(new Double(form.getDCurrentfieldvalue()));
					onemetaObject.calculateAll(metaObject.getOut_materialbill().getTax_flag());
					metaObject.getBadinbill().caculateTTLAmt(0, onemetaObject.getAmount(), onemetaObject.getAmount_ntax());
					return errormessage;
				} else if (form.getCurrentfield().equals("old_cl")) {
					try {
						// Only 0 to 4 are accepted. Values like "5", "-1" or "a" all get the same
						// message, and old_cl stays unchanged.
						int n = Integer.parseInt(form.getCurrentfieldvalue());
						if (n > 4 || n < 0) {
							errormessage = " 请正确输入旧件处理 -- 0-报废,1-回收,2-索赔,3-领走,4-无 ";
							return errormessage;
						}

						onemetaObject.setOld_cl(new Integer(n));
						form.addUpdateList(form.getCurrentfocusfield(),
								onemetaObject.getStrold_cl());
						return errormessage;
					} catch (NumberFormatException e) {
						errormessage = " 请正确输入旧件处理 -- 0-报废,1-回收,2-索赔,3-领走,4-无 ";
						return errormessage;
					}
				} else if (form.getCurrentfield().equals("printitem")) {
					// new Boolean(String) is true only for "true", ignoring case. Every other
					// value, including null, gives false.
					onemetaObject.setPrintitem(new Boolean(form
							.getCurrentfieldvalue()));
					return errormessage;
				} else if (form.getCurrentfield().equals("functionary")) {
					MS_Staff_Base staff = new MS_Staff_Base();
					staff.setCode(form.getCurrentfieldvalue());
					staff = (MS_Staff_Base) cmd.loadByCode(staff);
					
					// For an unknown staff code, the typed text is kept as the name and
					// functionary_id is left as it was. The error is set only when
					// setConfirmNeedCreate returns false.
					if (staff == null) {
						if (!this.setConfirmNeedCreate("领用人员档案不存在，是否增加新员工", "msstaffAction.do?", "999_002", "新增员工", "userlist", form, 660, 600)) {
							errormessage = "领用人员档案不存在，请双击或按F2查询或新增";	
						}
						onemetaObject.setFunctionary(form.getCurrentfieldvalue());
					} else {
						onemetaObject.setFunctionary(staff.getStaff_name());
						onemetaObject.setFunctionary_id(new Integer(staff
								.getId().intValue()));
					}
					form.addUpdateList(form.getCurrentfocusfield(),
							onemetaObject.getFunctionary());

					return errormessage;
				} else if (form.getCurrentfield().equals("inout_date")) {
					// 已经确认的出入库日期不允许修改
					if (onemetaObject.getStatus().intValue() == 1) {
						errormessage = "已经确认，不可修改出入库日期！";
						form.addUpdateList(form.getCurrentfocusfield(),
								onemetaObject.getInout_date());
						return errormessage;
					}
					onemetaObject.setInout_date(form.getCurrentfieldvalue());
					return errormessage;
				}
				else {
					return this.updateINVCommon(form);
				}
			} else {
				// This is reached only when the user's CanEditHx is true and the field is not in
				// the list above.
				errormessage = "材料强制入库,禁止修改回收项目";
				return errormessage;
			}
		} catch (GeneralFailureException e) {
			logger.error(e);
			errormessage = e.getMessage();
			return errormessage;
		} catch (Exception e) {
			logger.error(e);
			errormessage = e.getMessage();
			return errormessage;
		}
	}

}
