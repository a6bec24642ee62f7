package com.beltavia.autoservice.action;

import com.beltavia.autoservice.cmd.MS_SVBillCommand;
import com.beltavia.autoservice.cmd.MS_SVJCCommand;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.form.MS_SVBillOutMaterialForm;
import com.beltavia.autoservice.objects.po.MS_SVBJItemDetail;
import com.beltavia.autoservice.objects.po.MS_SVBJMaster;
import com.beltavia.autoservice.objects.po.MS_SVBJMaterialDetail;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.autoservice.objects.po.MS_SVJCMaster;
import com.beltavia.autoservice.objects.po.MS_ServiceItemBase;
import com.beltavia.autoservice.objects.po.MS_Vehicle;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.SysSet;
import com.beltavia.basic.action.MS_DetailTableAction;
import com.beltavia.inv.objects.po.MS_INVBillDetail;
import com.beltavia.inv.objects.po.MS_V_INVDetail;
import com.beltavia.sm.cmd.MS_VehicleProductCommand;
import com.beltavia.sm.objects.po.MS_Dept;
import com.beltavia.sm.objects.po.MS_ItemPeculiarity;
import com.beltavia.sm.objects.po.MS_Product;
import com.beltavia.sm.objects.po.MS_Staff_Base;
import com.beltavia.sm.objects.po.MS_Warehouse;
import com.beltavia.util.DateUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Action for service bills. It builds a bill from an MS_SVBJMaster, projects the next maintenance
 * date, picks the desk clerk, pushes totals to the page and raises customer note reminders.
 */
public class MS_SVBillAction extends MS_DetailTableAction {
    static Logger logger = Logger.getLogger(MS_SVBillAction.class);

    /**
     * 构建单据
     */
    public void createNewBill(MS_SVBJMaster svbill, MS_SVBillActionForm form) {
        // Copies header fields and detail rows of an MS_SVBJMaster into the form's MS_SVBill.
        // Source list 0 becomes service items. Source list 1 becomes material rows only when sv030
        // is 1.
        MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
        try {
            // A new bill is built only when the form holds none; otherwise the existing bill is
            // overwritten field by field. fromBj is set before createForm runs.
            if (form.getMetaObject() == null || form.getMetaObject().isEmpty()) {
                form.setFromBj(true);
                this.createForm(form);
            }
            MS_SVBill attachbill = (MS_SVBill) form.getMetaObject();
            attachbill.setVehicle((MS_Vehicle) svbill.getVehicle().colon());
            attachbill.setDept((MS_Dept) svbill.getDept().colon());
            attachbill.setStaff((MS_Staff_Base) svbill.getStaff().colon());
            attachbill.setTax_id(svbill.getTax_id());
            attachbill.setTax_rate(svbill.getTax_rate());
            attachbill.setTax_amt(svbill.getTax_amt());
            attachbill.setLister((MS_Staff_Base) svbill.getLister().colon());
            attachbill.setSv_type_id(svbill.getSv_type_id());
            // The visit time and the bill date take the current time, not the source's.
            attachbill.setIn_date(DateUtil.getTodayTimeFormat());
            attachbill.setIn_milimetre(svbill.getIn_milimetre());
            attachbill.setYb_number(svbill.getYb_number());
            attachbill.setVehicle_status(svbill.getVehicle_status());
            attachbill.setReceive_pay(svbill.getReceive_pay());
            attachbill.setSb_amt(svbill.getSb_amt());
            attachbill.setBx_amt(svbill.getBx_amt());
            attachbill.setCard_amt(svbill.getCard_amt());
            attachbill.setCl_amt(svbill.getCl_amt());
            attachbill.setGs_amt(svbill.getGs_amt());
            attachbill.setGl_pre(svbill.getGl_pre());
            attachbill.setGl_amt(svbill.getGl_amt());
            attachbill.setOrther_cost(svbill.getOrther_cost());
            attachbill.setCust_amt(svbill.getCust_amt());
            attachbill.setAgio_amt(svbill.getAgio_amt());
            attachbill.setAr_amt(svbill.getAr_amt());
            attachbill.setCust(svbill.getCust());
            attachbill.setDesk_clerk(svbill.getDesk_clerk());
            attachbill.setDriver_name(svbill.getDriver_name());
            attachbill.setDriver_mobile_tel(svbill.getDriver_mobile_tel());
            attachbill.setDriver_tel(svbill.getDriver_tel());
            attachbill.setAssociatorl(svbill.getAssociatorl());
            attachbill.setSb_factory(svbill.getSb_factory());
            attachbill.setBill_date(DateUtil.getTodayFormat());

            attachbill.setBilltype(svbill.getBilltype());
            attachbill.setCode(attachbill.getCode());

            // Keeps the source id as bj_bill_id, linking the two bills.
            attachbill.setBj_bill_id(svbill.getId());
            // 自动带钥匙
            if (attachbill.getVehicle().getCode() != null && attachbill.getVehicle().getCode().trim().length() > 0
                    && attachbill.getKey_no().isEmpty()) {
                MS_SVJCMaster svmetaobject = null;
                MS_SVJCCommand svjccmd = new MS_SVJCCommand();
                svmetaobject = svjccmd.getSVJCMasterByVehicle(attachbill);
                // Key number and maintenance staff are copied only for bill type SV001. The lookup
                // runs whenever the vehicle has a code and no key number is set.
                if (svmetaobject != null && !svmetaobject.isEmpty() && "SV001".equals(attachbill.getBilltype())) {
                    svmetaobject.initObjects();
                    attachbill.setKey_no(svmetaobject.getKey_no());
                    attachbill.setSv_maintenance(svmetaobject.getStaff_id());
                    // Appends to any existing refresh script so earlier scripts still run; a null
                    // script counts as empty.
                    form.setRefreshCode((form.getRefreshCode() == null ? "" : form.getRefreshCode())
                            + "\nif(parent.mframeid){parent.mframeid.showKeyColor();}");
                }
            }
            // 服务项目
            MS_SVBJItemDetail oneitemrow = null;
            MS_SVItemDetail attachitemrow = null;
            List itemlist = svbill.getDetailList(0);
            if (itemlist != null && itemlist.size() > 0) {
                List attachitemlist = new ArrayList();
                for (int i = 0; i < itemlist.size(); i++) {
                    oneitemrow = (MS_SVBJItemDetail) itemlist.get(i);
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
                    // Only non-empty rows with no log yet are stamped, with the user's name and
                    // the current time.
                    if (!attachitemrow.isEmpty() && StringUtils.isEmpty(attachitemrow.getM_log())) {
                        attachitemrow.setM_log(form.getCurruser().getStaff_name() + "   "
                                + DateUtil.dateToString(new Date(System.currentTimeMillis()), 0));
                    }
                    attachitemlist.add(attachitemrow);
                }
                attachbill.setSvitemdetaillist(attachitemlist);
            }
            // 出库材料
            if (SysSet.sv030 == 1) {
                MS_SVBJMaterialDetail onematerialrow = null;
                MS_INVBillDetail attachmaterialrow = null;
                List invlist = svbill.getDetailList(1);
                if (invlist != null && invlist.size() > 0) {
                    List attachmateriallist = new ArrayList();
                    for (int i = 0; i < invlist.size(); i++) {
                        onematerialrow = (MS_SVBJMaterialDetail) invlist.get(i);
                        attachmaterialrow = new MS_INVBillDetail();
                        attachmaterialrow.setProduct((MS_Product) onematerialrow.getProduct().colon());
                        attachmaterialrow.setItem_name(onematerialrow.getItem_name());
                        attachmaterialrow.setItemattribute(
                                (MS_ItemPeculiarity) onematerialrow.getItemattribute().colon());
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

                        MS_V_INVDetail pinv = loadProductInvInfo1(
                                ((MS_Product) onematerialrow.getProduct().colon()).getId(), form);
                        // Without an inventory row, the product's attribute and the current user's
                        // warehouse are used. Otherwise both come from the first inventory row,
                        // replacing the attribute set above.
                        if (pinv == null) {
                            attachmaterialrow.setItemattribute(((MS_Product) onematerialrow.getProduct().colon()).getItemattribute());
                            attachmaterialrow.setWh((MS_Warehouse) form.getCurruser().getWhinfo().colon());
                        } else {
                            attachmaterialrow.setItemattribute(pinv.getItemattribute());
                            attachmaterialrow.setWh(pinv.getWh());
                        }
                        attachmaterialrow.setKh_price(onematerialrow.getProduct().getNetstock());
                        attachmaterialrow.setSc_price(onematerialrow.getProduct().getRetail_price());
                        attachmaterialrow.setKcqty(
                                cmd.getProductKCQty(onematerialrow.getProduct(), attachmaterialrow.getCode()));
                        attachmateriallist.add(attachmaterialrow);
                    }
                    attachbill.getOut_materialbill().setBilldetaillist(attachmateriallist);
                }
                form.initDetail();
                form.getMetaObject().updatePageInfo();
            }
        } catch (Exception e) {
            logger.error(e);
            form.setErrmessage(e.getMessage());
        }
    }

    // 当没有仓库物料信息时，则取产品信息
    public MS_V_INVDetail loadProductInvInfo1(Long pid, MetaActionForm form) {
        // Returns null for a null id, for no rows, or for any exception, which is swallowed.
        // Otherwise returns the first row after initMaster.
        MS_V_INVDetail pinv = null;
        try {
            if (pid == null) {
                return pinv;
            }
            List l = getCommand(form).loadProdcutINV(pid);
            if (l == null || l.size() == 0) {
                return pinv;
            }
            pinv = (MS_V_INVDetail) l.get(0);
            pinv.initMaster();
        } catch (Exception e) {
        }
        return pinv;
    }

    // 推算下次保养日期
    public void cacluateNextBY(MS_SVBill metaObject, MetaActionForm form) {
        try {
            // The base reading starts as engine_bxq. It is replaced by vin_bxq when the last visit
            // date has to stand in for the last maintenance date below.
            double preml = metaObject.getVehicle().getEngine_bxq() == null ? 0
                    : metaObject.getVehicle().getEngine_bxq().doubleValue();
            String basedate = metaObject.getVehicle().getLmaintain_date(); // 从上次保养日期计算
            String predate = basedate;
            double cglc = metaObject.getVehicle().getVehicle_frame_bxq() == null ? 0
                    : metaObject.getVehicle().getVehicle_frame_bxq().doubleValue(); // 保养间隔里程
            // The interval falls back from vehicle_frame_bxq to the product's weight, then to
            // 5000.
            if (cglc == 0) {
                cglc = metaObject.getVehicle().getProduct().getWeight() == null ? 0
                        : metaObject.getVehicle().getProduct().getWeight().doubleValue();
            }
            if (cglc == 0) {
                cglc = 5000; // 默认5千公里
            }
            // Only for service types whose f_value1 is 1. The next due mileage becomes this
            // visit's reading plus the interval, and the projection counts from this visit's date
            // instead of the last maintenance date.
            if (metaObject.getSv_type_id() != null && !metaObject.getSv_type_id().isEmpty()
                    && metaObject.getSv_type_id().getF_value1() != null
                    && metaObject.getSv_type_id().getF_value1().doubleValue() == 1) { // 定期保养
                double inmi = metaObject.getIn_milimetre() == null ? 0 : metaObject.getIn_milimetre().doubleValue();
                metaObject.getVehicle().setYl_fee(inmi + cglc); // 推算下次保养公里数
                form.addUpdateList("metaObject.vehicle.yl_fee", metaObject.getVehicle().getYl_fee().toString());
                predate = metaObject.getIn_date();
            }
            // 无上次保养日期时取上次进厂日期
            if (basedate == null || basedate.trim().length() == 0) {
                basedate = metaObject.getVehicle().getLast_come_date();
                preml = metaObject.getVehicle().getVin_bxq() == null ? 0
                        : metaObject.getVehicle().getVin_bxq().doubleValue();
            }
            String nextdate = null;
            String indate = DateUtil.getFormatDate(metaObject.getIn_date());
            // A missing or short in_date is replaced by today, so the day count still has an end
            // point.
            if (indate.length() < 10) {
                indate = DateUtil.getTodayFormat();
            }
            indate = DateUtil.doUseToStdDate(indate, 1, 2);
            // The projection starts from predate if it holds a full date, else from the base date,
            // else from this visit.
            if (predate != null && predate.trim().length() >= 10) {
                predate = DateUtil.doUseToStdDate(predate, 1, 2);
            } else if (basedate != null && basedate.trim().length() > 0) {
                predate = DateUtil.doUseToStdDate(basedate, 1, 2);
            } else {
                predate = indate;
            }
            if (basedate != null && basedate.trim().length() > 0) {
                basedate = DateUtil.doUseToStdDate(basedate, 1, 2);
                // Days from the base date to this visit. A mileage-based date is only estimated
                // when this is positive; otherwise the month rule alone decides.
                int nday = Integer.parseInt(DateUtil.caldate(basedate, indate));
                if (nday > 0) {
                    // Average daily distance since the base reading. Example: 100 days, 12000 at
                    // this visit and 10000 before gives 20 per day, so an interval of 5000 lands
                    // 250 days (truncated) after predate.
                    double pm = metaObject.getIn_milimetre() - preml;
                    pm = pm / (double) nday; // 日均公里数
                    // Zero or falling mileage gives no estimate, so the month rule is used.
                    if (pm > 0) {
                        nday = (int) (cglc / pm);
                        nextdate = DateUtil.getFormatDate(DateUtil.date_plus_day(predate, nday));
                    }
                }
            }
            // 计算下次按月保养日期
            MS_VehicleProductCommand cmd = new MS_VehicleProductCommand();
            Integer by_month = (Integer) cmd.getDAO().selectByQuery(
                    new StringBuilder("select c.by_month from MS_VehicleProduct c where c.id = ")
                            .append(metaObject.getVehicle().getProduct().getId()).toString());
            String nextdate1 = null;
            // The month interval is 3 when the product has no by_month, or when it is zero or
            // negative.
            int bym = 3;
            if (by_month != null && by_month.intValue() > 0) {
                bym = by_month.intValue();
            }
            // 下次按月保养日期
            nextdate1 = DateUtil.getFormatDate(DateUtil.date_plus_month(predate, bym));
            // The earlier of the mileage date and the month date wins. Plain string comparison
            // orders them correctly only while getFormatDate yields a fixed-width, year-first
            // form.
            if (nextdate == null || nextdate1.compareTo(nextdate) < 0) { // 比较哪个时间短
                nextdate = nextdate1;
            }
            metaObject.getVehicle().setQuarter_check_date(nextdate);
            // Marks the vehicle for saving; quarter_check_date is changed on the vehicle, not on
            // the bill.
            metaObject.getVehicle().setNeedsave(true);
            form.addUpdateList("metaObject.vehicle.quarter_check_date", metaObject.getVehicle().getQuarter_check_date());
        } catch (Exception e) {
            // Any failure is only logged. yl_fee may already be updated while quarter_check_date
            // keeps its old value.
            logger.error(e);
        }
    }

    // 根据已选的维修站自动将车辆关联的接待人员或关联的客户接待人员带入接待人员框。若没关联人员则取当前用户。
    public void setCustStaff(MS_SVBill metaObject, MS_SVBillActionForm form) {
        MS_SVBillCommand cmd = (MS_SVBillCommand) this.getCommand(form);
        if (metaObject == null || metaObject.getVehicle() == null || metaObject.getVehicle().isEmpty()) {
            return;
        }
        // Without a sub-company, the desk clerk is the owner's staff, or else the current user.
        if (metaObject.getDept().getSubCom() == null || metaObject.getDept().getSubCom().isEmpty()) {
            if (metaObject.getVehicle().getOwner().getStaff() != null
                    && !metaObject.getVehicle().getOwner().getStaff().isEmpty()) {
                metaObject.setDesk_clerk(metaObject.getVehicle().getOwner().getStaff());
            } else {
                metaObject.setDesk_clerk(form.getCurruser());
            }
        } else {
            String query = " select vo.staff" + " from com.beltavia.sm.objects.po.MS_VehicleDeptInfo vo"
                    + " where vo.dept= " + metaObject.getDept().getSubCom().getId() + " and vo.vehicle= "
                    + metaObject.getVehicle().getId();

            // A vehicle-level assignment for the sub-company wins over a customer-level one. The
            // current user is the last fallback.
            MS_Staff_Base desk_staff = (MS_Staff_Base) cmd.getDAO().selectByQuery(query);
            if (desk_staff == null || desk_staff.isEmpty()) {
                query = " select vo.staff" + " from com.beltavia.sm.objects.po.MS_CustDeptInfo vo" + " where vo.dept= "
                        + metaObject.getDept().getSubCom().getId() + " and vo.customer = "
                        + metaObject.getVehicle().getOwner().getId();
                desk_staff = (MS_Staff_Base) cmd.getDAO().selectByQuery(query);
            }
            if (desk_staff != null && !desk_staff.isEmpty()) {
                metaObject.setDesk_clerk(desk_staff);
            } else {
                metaObject.setDesk_clerk(form.getCurruser());
            }
        }
    }

    /**
     * Pushes bill totals to the page as text. Every amount read here and bx_pay must be non-null,
     * or doubleValue throws.
     */
    public void addUpdateTtl(MetaActionForm form) {
        MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
        form.addUpdateList("metaObject.cust_amt", metaObject.getCust_amt().doubleValue() + "");
        form.addUpdateList("metaObject.ar_amt", metaObject.getAr_amt().doubleValue() + "");
        form.addUpdateList("metaObject.balance_amt", metaObject.getBalance_amt().doubleValue() + "");
        form.addUpdateList("metaObject.ttl_amt", metaObject.getTtl_amt().doubleValue() + "");
        form.addUpdateList("metaObject.ttl_ar_amt", metaObject.getTtl_ar_amt().doubleValue() + "");
        form.addUpdateList("metaObject.ttl_balance_amt", metaObject.getTtl_balance_amt().doubleValue() + "");
        form.addUpdateList("metaObject.agio_amt", metaObject.getAgio_amt().doubleValue() + "");
        form.addUpdateList("total_agio_amt", metaObject.getAgio_amt().doubleValue() + "");
        // The page total receivable includes bx_amt only when bx_pay is set. For example, bx_amt
        // 300 and ar_amt 700 give 1000, or 700 without bx_pay.
        form.addUpdateList("ttl_ar_amt",
                (metaObject.getBx_pay().booleanValue()
                        ? metaObject.getBx_amt().doubleValue() + metaObject.getAr_amt().doubleValue()
                        : metaObject.getAr_amt().doubleValue()) + "");
        form.addUpdateList("ttl_balance_amt", metaObject.getBalance_amt().doubleValue() + "");
        form.addUpdateList("ttl_agio_amt", metaObject.getAgio_amt() + "");

    }

    @Override
    public void openForm(MetaActionForm form, HttpServletRequest request) {
        super.openForm(form, request);
        MS_SVBillActionForm sForm = (MS_SVBillActionForm) form;
        sForm.initHf();
        this.loadCustNote(form);
        MS_SVBill metaObject = (MS_SVBill) sForm.getMetaObject();
        // 查验操作员是否录入了必须到的仓库。
        MS_INVBillDetail invBillDetail = null;
        // Flags material rows that must go to a required warehouse. This applies only for
        // non-admin users with a must_in_wh_code, and only to rows whose old_cl is 1. Rows that do
        // not match keep their existing flag.
        List plist = metaObject.getDetailList(2);
        if (plist != null && plist.size() > 0) {
            for (int i = 0; i < plist.size(); i++) {
                invBillDetail = (MS_INVBillDetail) plist.get(i);
                if (!invBillDetail.isEmpty() && !form.getCurruser().isAdmin()
                        && invBillDetail.getOld_cl().intValue() == 1
                        && StringUtils.isNotEmpty(form.getCurruser().getMust_in_wh_code())) {
                    invBillDetail.setIs_must_in_wh(true);
                }
            }
        }
    }

    @Override
    public void loadBill(MetaActionForm form) {
        // The reminder check runs after the base load so it sees the loaded bill.
        super.loadBill(form);
        this.loadCustNote(form);
    }

    // 加载有无客户通知单
    public void loadCustNote(MetaActionForm form) {
        // Errors are swallowed, so a failed check only means no reminder is shown.
        try {
            MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
            if (metaObject.getVehicle() == null || metaObject.getVehicle().isEmpty()) {
                return;
            }
            // Checked only for status 2, for status 4 when sv0062 is 0, or for status 3 when
            // sv0062 is not 0.
            if (metaObject.getBill_status() == null || !(metaObject.getBill_status().intValue() == 2
                    || (SysSet.sv0062 == 0 && metaObject.getBill_status().intValue() == 4)
                    || (SysSet.sv0062 != 0 && metaObject.getBill_status().intValue() == 3))) {
                return;
            }
            boolean haveCustNote = false;
            MS_SVBillCommand cmd = (MS_SVBillCommand) this.getCommand(form);
            boolean ismaterial = false;
            // 出库材料单
            if (form instanceof MS_SVBillOutMaterialForm) {
                ismaterial = true;
            }
            // The material form is checked first and passes the third flag. Status 2 passes the
            // fourth, and other statuses the fifth. The digits passed to doShowCustNoteByRemind
            // mirror which flag was set.
            if (ismaterial) {
                haveCustNote = cmd.haveCustNote(metaObject.getVehicle().getId(), null, "1", null, null);
                if (haveCustNote) {
                    // Replaces any earlier refresh script, unlike the append in createNewBill.
                    form.setRefreshCode("doShowCustNoteByRemind(" + metaObject.getVehicle().getId() + ",1,0,0)");
                }
            } else if (metaObject.getBill_status() != null && metaObject.getBill_status().intValue() == 2) {
                haveCustNote = cmd.haveCustNote(metaObject.getVehicle().getId(), null, null, "1", null);
                if (haveCustNote) {
                    form.setRefreshCode("doShowCustNoteByRemind(" + metaObject.getVehicle().getId() + ",0,1,0)");
                }
            } else {
                haveCustNote = cmd.haveCustNote(metaObject.getVehicle().getId(), null, null, null, "1");
                if (haveCustNote) {
                    form.setRefreshCode("doShowCustNoteByRemind(" + metaObject.getVehicle().getId() + ",0,0,1)");
                }
            }
        } catch (Exception e) {
        }
    }
}
