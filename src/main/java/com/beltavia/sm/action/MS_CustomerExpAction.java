/*
 * Handles web requests that create and edit an MS_Customer record together with its customerexp
 * part, building on MS_CustomerAction and doing persistence and lookups through the
 * MS_CustomerExpCommand obtained with getCommand. executeEvent routes the trans_b, revokeCust and
 * readno events to their handlers and passes every other non-null event to the superclass.
 * updateMaster and updateDetail each react to one edited field, named by getCurrentfield, and send
 * changed display values back through addUpdateList and setUpdatekind. The handlers share state
 * only through the form: its metaObject is the customer being edited, and errors are reported
 * through errmessage and, in most handlers, an alert refresh script. New records are prepared
 * either by executeNew, which fills default lookup values, or by executeNewByCall, which copies
 * them from a stored call record.
 */
package com.beltavia.sm.action;

import com.beltavia.autoservice.objects.po.MS_ServiceItem;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.cmd.BaseCommand;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.basic.meta.MetaRtn;
import com.beltavia.sm.cmd.MS_CustomerExpCommand;
import com.beltavia.sm.form.MS_CustomerExpForm;
import com.beltavia.sm.objects.po.MS_CallDetail;
import com.beltavia.sm.objects.po.MS_CustGZInfo;
import com.beltavia.sm.objects.po.MS_CustLinkInfo;
import com.beltavia.sm.objects.po.MS_CustNeedInfo;
import com.beltavia.sm.objects.po.MS_Customer;
import com.beltavia.sm.objects.po.MS_CustomerExp;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Dept;
import com.beltavia.sm.objects.po.MS_Product;
import com.beltavia.sm.objects.po.MS_Staff_Base;
import com.beltavia.sm.objects.po.MS_VehicleProduct;
import com.beltavia.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MS_CustomerExpAction extends MS_CustomerAction {

    /**
     * Shared by all handlers. Each caught exception is logged here before its message is copied to
     * the form.
     */
    static Logger logger = Logger.getLogger(MS_CustomerExpAction.class);

    /**
     * Every handler below casts the result of getCommand(form) to MS_CustomerExpCommand, so the
     * command in use must be of this type.
     */
    public BaseCommand createCommand() {
        return new MS_CustomerExpCommand();
    }

    /**
     * Stamps a new customer with the current user's staff record and department, each taken
     * through colon(), and sets init_from to 1. A failure is logged and its message shown on the
     * form instead of being thrown.
     */
    public void createForm(MetaActionForm form) {
        try {
            // Called first so that the values set below override the superclass setup, not the
            // other way round.
            super.createForm(form);
            ((MS_Customer) form.getMetaObject()).setStaff((MS_Staff_Base) form.getCurruser().colon());
            ((MS_Customer) form.getMetaObject()).setDept((MS_Dept) form.getCurruser().getDeptinfo().colon());
            ((MS_Customer) form.getMetaObject()).setInit_from(new Integer(1));
        } catch (Exception ex) {
            logger.error(ex);
            form.setErrmessage(ex.getMessage());
        }
    }

    /**
     * Dispatches on the form's event string. A null event matches no branch and goes straight to
     * the default forward at the end. If a handler throws, the exception is logged, its message is
     * stored as errmessage and the alert script becomes the refresh code, so the page shows the
     * error instead of failing.
     */
    public ActionForward executeEvent(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        try {
            String event = form.getEvent();
            if (event != null) {
                if (event.equals("trans_b")) {
                    return executeTransB(actionMapping, form, request, response);
                } else if (event.equals("revokeCust")) {
                    return executeRevokeCust(actionMapping, form, request, response);
                } else if (event.equals("readno")) {
                    return executeReadno(actionMapping, form, request, response);
                } else {
                    return super.executeEvent(actionMapping, form, request, response);
                }
            }
        } catch (Exception ex) {
            logger.error(ex);
            form.setErrmessage(ex.getMessage());
            if (form != null) {
                form.setRefreshCode(form.getAlertJS());
            }
        }
        return findForward(actionMapping, form);
    }

    /**
     * Toggles the customer's revoked state. The database row is changed first with a direct SQL
     * update and the in-memory jy_status second, so the form matches what was written. Example:
     * jy_status 1 becomes -1 and -1 becomes 0; any value other than -1 goes to -1.
     */
    public ActionForward executeRevokeCust(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        try {
            MS_Customer metaObject = (MS_Customer) form.getMetaObject();
            // Refuses when the user lacks the canUnConfirm right or there is no customer data. The
            // refusal is also a message, so the check at the end turns it into an alert.
            if (!form.getUright().canUnConfirm() || metaObject == null || metaObject.isEmpty()) {
                form.setErrmessage("客户不存在或你无权操作");
            } else {
                MS_CustomerExpCommand cmd = (MS_CustomerExpCommand) getCommand(form);
                // A null jy_status throws NullPointerException here, and the generic handler below
                // reports the fixed save-failure text.
                if (metaObject.getJy_status().intValue() != -1) {
                    cmd.getDAO().executeSQL(
                            "update MS_Customer set JY_STATUS = -1 where CUST_ID = " + metaObject.getId());
                    metaObject.setJy_status(new Integer(-1));
                    // Success text goes into errmessage as well. The check at the end of this method
                    // turns any message into an alert, so the user sees the result either way.
                    form.setErrmessage("客户已作废");
                } else {
                    cmd.getDAO().executeSQL(
                            "update MS_Customer set JY_STATUS = 0 where CUST_ID = " + metaObject.getId());
                    metaObject.setJy_status(new Integer(0));
                    form.setErrmessage("客户已取消作废");
                }
            }
        } catch (GeneralFailureException ex) {
            logger.error(ex);
            form.setErrmessage(ex.getMessage());
        } catch (Exception e) {
            logger.error(e);
            form.setErrmessage("无法保存资料!");
        }
        if (form.getErrmessage() != null) {
            form.setRefreshCode(form.getAlertJS());
        }
        return findForward(actionMapping, form);
    }

    /**
     * Copies personal data from request parameters into the customer on the form without saving
     * it. It returns the "next" forward directly instead of going through findForward. The address
     * is read from the parameter named "adress", so a sender must use that exact name.
     */
    public ActionForward executeReadno(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request,
            HttpServletResponse response) {

        final String name = request.getParameter("name");
        final String idcard = request.getParameter("idcard");
        final String address = request.getParameter("adress");
        final String birth = request.getParameter("birth");
        final String sex = request.getParameter("sex");
        // The sex parameter must be present, since this method catches nothing. Only the exact
        // value 男 gives 0, and any other value gives 1.
        int xsex = 0;
        if (sex.equals("男")) {
            xsex = 0;
        } else {
            xsex = 1;
        }
        // name goes into both cust_name and link_men, and idcard is stored in drive_lic_no.
        MetaObject orgobj = form.getMetaObject();
        ((MS_Customer) orgobj).setCust_name(name);
        ((MS_Customer) orgobj).setLink_men(name);
        ((MS_Customer) orgobj).setBirthday(birth);
        ((MS_Customer) orgobj).setAddr(address);
        ((MS_Customer) orgobj).setDrive_lic_no(idcard);
        ((MS_Customer) orgobj).setXsex(xsex);
        form.setMetaObject(orgobj);

        return actionMapping.findForward("next");
    }

    /**
     * Rewrites the current record with type 0, jy_status 1 and an init_from derived from its old
     * type. It then saves the record and, on success, starts a new record through executeNew.
     */
    public ActionForward executeTransB(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        MS_Customer metaObject = null;
        try {
            MS_CustomerExpCommand cmd = (MS_CustomerExpCommand) getCommand(form);
            metaObject = (MS_Customer) form.getMetaObject();
            // Type 5 gives init_from 2 and every other type gives 1. This test must come before
            // the setType call below, which overwrites type with 0.
            if (metaObject.getType().intValue() == 5) {
                metaObject.setInit_from(new Integer(2));
            } else {
                metaObject.setInit_from(new Integer(1));
            }
            metaObject.setType(new Integer(0));
            metaObject.setJy_status(new Integer(1));
            // Hands the changed customer to the command before the save calls, so the insert or
            // update writes the values set above.
            cmd.setMetaobject(metaObject);
            try {
                if (metaObject.isEmpty()) {
                    cmd.insertObject();
                } else {
                    cmd.updateObject();
                }
            } catch (Exception e) {
                // retry once with the code cleared
                metaObject.setCode("");
                // The insert-or-update choice is made again after the failed attempt, using the
                // object's state at that point. A second failure is not caught here. It goes to
                // the outer handlers, which report it; initObjects runs after them.
                if (metaObject.isEmpty()) {
                    cmd.insertObject();
                } else {
                    cmd.updateObject();
                }
            }
            // On success the form is re-initialised as a new record and its forward is returned.
            // The code after the catch blocks therefore runs only after a failure.
            return executeNew(actionMapping, form, request, response);
        } catch (GeneralFailureException ex) {
            logger.error(ex);
            form.setErrmessage(ex.getMessage());
        } catch (Exception e) {
            logger.error(e);
            form.setErrmessage("无法保存资料!");
        }
        // Reached only after a failure. The alert is set only when the caught exception left a
        // non-null message.
        form.getMetaObject().initObjects();
        if (form.getErrmessage() != null) {
            form.setRefreshCode(form.getAlertJS());
        }
        return findForward(actionMapping, form);
    }

    /**
     * Starts a new record through the superclass, then fills defaults on the new customer:
     * first_date from the bill date, and track schedule, info_from and cust_from from fixed
     * data-set lookups.
     */
    public ActionForward executeNew(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        super.executeNew(actionMapping, form, request, response);

        MS_CustomerExpForm cform = (MS_CustomerExpForm) form;
        MS_Customer cust = (MS_Customer) cform.getMetaObject();
        MS_CustomerExpCommand cmd = (MS_CustomerExpCommand) getCommand(form);
        // The form's bill date becomes first_date only for type 3 and only when it is not blank. A
        // value of spaces alone is ignored because of the trim.
        if (cform.getBillDate() != null && cform.getBillDate().trim().length() > 0 && cust.getType().intValue() == 3) {
            cust.setFirst_date(cform.getBillDate());
        }
        // The lookups below run only when the customer has a name after super.executeNew. With a
        // null or empty name, nothing else changes.
        if (cust.getCust_name() != null && cust.getCust_name().length() != 0) {
            if (cust.getType().intValue() == 3) {
                // Looks up code S99 in the same data-set type as the current track_schedule. When
                // it is found, it replaces track_schedule, next_date becomes today, and the new
                // date is pushed to the page.
                MS_DataSet dataset = new MS_DataSet(cust.getTrack_schedule().getType());
                dataset.setCode("S99");
                dataset = (MS_DataSet) cmd.getDAO().selectByCode(dataset);
                if (dataset != null) {
                    cust.setTrack_schedule(dataset);
                    cust.setNext_date(DateUtil.getToday());
                    form.addUpdateList("metaObject.next_date", cust.getNext_date());
                }
            }

            // 初始化客户所需信息
            MS_DataSet dataSet = new MS_DataSet(new Integer(45));
            dataSet.setCode("06");
            dataSet = (MS_DataSet) cmd.getDAO().selectByCode(dataSet);
            // A failed lookup leaves info_from as the superclass set it. cust_from below follows
            // the same rule.
            if (dataSet != null) {
                cust.getCustomerexp().setInfo_from(dataSet);
            }

            MS_DataSet dataSet1 = new MS_DataSet(new Integer(82));
            dataSet1.setCode("000001");
            dataSet1 = (MS_DataSet) cmd.getDAO().selectByCode(dataSet1);
            if (dataSet1 != null) {
                cust.getCustomerexp().setCust_from(dataSet1);
            }
        }
        // Returns the forward for the form as set up here. The forward returned by
        // super.executeNew is ignored.
        return findForward(actionMapping, form);
    }

    public void updateDetail(MetaActionForm form) {
        String errormessage = null;

        // Details 1, 2, 4 and 6 delegate. Detail 3 is handled inline. Any other number changes
        // nothing, but the error is still cleared at the end and initDetail still runs.
        int currentdetail = form.getDetail_current();
        if (currentdetail == 1) {
            errormessage = updateDetail_1(form);
        } else if (currentdetail == 2) {
            errormessage = updateDetail_2(form);
        } else if (currentdetail == 3) {
            // Detail 3 is not edited cell by cell. It reloads the list through getTrackList(id, 0)
            // and replaces a null result with an empty list, so setCustHfList always gets a list.
            // It also sets no_update_bill_status.
            MS_CustomerExpCommand cmd = (MS_CustomerExpCommand) getCommand(form);
            MS_Customer metaObject = (MS_Customer) form.getMetaObject();
            if (metaObject == null || metaObject.isEmpty()) {
                errormessage = "潜在客户未保存!!!";
            } else {
                List list = cmd.getTrackList(metaObject.getId(), 0);
                if (list == null) {
                    list = new ArrayList();
                }
                metaObject.setCustHfList(list);
                form.setNo_update_bill_status(true);
            }
            // Set in both branches, including when the customer is not saved.
            form.setUpdatekind(1);
        } else if (currentdetail == 4) {
            errormessage = updateDetail_4(form);
        } else if (currentdetail == 6) {
            errormessage = updateDetail_6(form);
        }
        // Runs for every detail number. A null errormessage therefore clears any message left from
        // an earlier request before initDetail runs.
        form.setErrmessage(errormessage);
        initDetail(form);
    }

    /**
     * Writes one edited cell of an MS_CustLinkInfo row in the current detail list and returns an
     * error message or null. The row is chosen by getCurrentRealrow and the column by
     * getCurrentfield. Only a link_man edit sets updatekind 1. An unknown field name changes
     * nothing.
     */
    public String updateDetail_1(MetaActionForm form) {
        String errormessage = null;
        try {
            MS_Customer metaObject = (MS_Customer) form.getMetaObject();
            List plist = metaObject.getDetailList(form.getDetail_current());
            // A row index outside the list throws IndexOutOfBoundsException. The generic handler
            // returns its message as the error text.
            MS_CustLinkInfo onemetaObject = (MS_CustLinkInfo) plist.get(form.getCurrentRealrow());
            if (form.getCurrentfield().equals("link_man")) {
                onemetaObject.setLink_man(form.getCurrentfieldvalue());
                form.setUpdatekind(1);
            } else if (form.getCurrentfield().equals("main")) {
                // new Boolean(String) is true only for "true" in any letter case. Any other text,
                // or null, gives false.
                onemetaObject.setMain(new Boolean(form.getCurrentfieldvalue()));
            } else if (form.getCurrentfield().equals("home_tel")) {
                onemetaObject.setHome_tel(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("mobile_tel")) {
                onemetaObject.setMobile_tel(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("email")) {
                onemetaObject.setEmail(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("qq_msn")) {
                onemetaObject.setQq_msn(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("zip_code")) {
                onemetaObject.setZip_code(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("addr")) {
                onemetaObject.setAddr(form.getCurrentfieldvalue());
            }
        } catch (GeneralFailureException ex) {
            logger.error(ex);
            errormessage = ex.getMessage();
        } catch (Exception e) {
            logger.error(e);
            errormessage = e.getMessage();
        }
        return errormessage;
    }

    /**
     * Applies one edited cell to an MS_CustNeedInfo row. Then, if that row is the main one, it
     * copies the row's vehicle series, item, colour and equipment up to the customerexp part.
     * Lookups go through loadVehicleProductByCode or loadMetaByCode, whose MetaRtn carries both
     * the chosen object and any error text.
     */
    public String updateDetail_2(MetaActionForm form) {
        String errormessage = null;
        try {
            MS_CustomerExpCommand cmd = (MS_CustomerExpCommand) getCommand(form);
            MS_Customer metaObject = (MS_Customer) form.getMetaObject();
            List plist = metaObject.getDetailList(form.getDetail_current());
            MS_CustNeedInfo onemetaObject = (MS_CustNeedInfo) plist.get(form.getCurrentRealrow());
            // For item, a null product means no match: updatekind 2 is set and the row keeps its
            // old item. A match also copies the product's vehicle series when that series is
            // non-empty.
            if (form.getCurrentfield().equals("item")) {
                MS_VehicleProduct product = new MS_VehicleProduct();
                MetaRtn metartn = loadVehicleProductByCode(form, product);
                product = (MS_VehicleProduct) metartn.getMetaObject();
                errormessage = metartn.getErrmessage();
                if (product != null) {
                    product.initMaster();
                    onemetaObject.setItem(product);
                    if (product.getVehicle_series() != null && !product.getVehicle_series().isEmpty()) {
                        onemetaObject.setV_series(product.getVehicle_series());
                    }
                    form.setUpdatekind(1);
                } else {
                    form.setUpdatekind(2);
                }
            } else if (form.getCurrentfield().equals("v_series")) {
                // The search template takes its data-set type from the row's current v_series, so
                // the row must already hold a v_series object. The same type is passed to the
                // lookup page as TYPE_ID.
                MS_DataSet dataset = new MS_DataSet(onemetaObject.getV_series().getType());
                MetaRtn metartn = loadMetaByCode(form, false, dataset, "车系",
                        "msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "001_040_006", "v_serieslist",
                        350, 230);
                dataset = (MS_DataSet) metartn.getMetaObject();
                errormessage = metartn.getErrmessage();
                if (dataset != null) {
                    onemetaObject.setV_series(dataset);
                }
                form.setUpdatekind(1);
            } else if (form.getCurrentfield().equals("color")) {
                MS_DataSet dataset = new MS_DataSet(onemetaObject.getColor().getType());
                MetaRtn metartn = loadMetaByCode(form, false, dataset, "颜色",
                        "msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "001_021_006",
                        "itemattribute1list", 350, 230);
                dataset = (MS_DataSet) metartn.getMetaObject();
                errormessage = metartn.getErrmessage();
                if (dataset != null) {
                    onemetaObject.setColor(dataset);
                }
                // The colour description is pushed to the focused field in every case. After a
                // failed lookup this sends back the old colour's text.
                form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getColor().getDescription());
            } else if (form.getCurrentfield().equals("equipment")) {
                onemetaObject.setEquipment(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("remark")) {
                onemetaObject.setRemark(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("main")) {
                onemetaObject.setMain(new Boolean(form.getCurrentfieldvalue()));
            } else if (form.getCurrentfield().equals("buy_count")) {
                // Numeric fields parse the raw text. A non-number throws NumberFormatException,
                // which is caught below and returned as the message, and the row keeps its old
                // value.
                onemetaObject.setBuy_count(new Integer(form.getCurrentfieldvalue()));
            } else if (form.getCurrentfield().equals("l_price")) {
                onemetaObject.setL_price(new Double(form.getCurrentfieldvalue()));
            } else if (form.getCurrentfield().equals("h_price")) {
                onemetaObject.setH_price(new Double(form.getCurrentfieldvalue()));
            }
            // copy the main need row into the customer's master data where it differs
            if (onemetaObject != null && !onemetaObject.isEmpty() && onemetaObject.getMain()) {
                // This sync runs after every edit of a main row, not only after edits of these
                // four fields. Each value is copied only when the row's value is non-empty and the
                // customerexp value is missing, empty or has a different id. Example: row v_series
                // id 7 and customerexp v_series id 3 copy the row's value through colon() and push
                // its description. Equal ids push nothing.
                if (onemetaObject.getV_series() != null
                        && !onemetaObject.getV_series().isEmpty()
                        && (metaObject.getCustomerexp().getV_series() == null
                        || metaObject.getCustomerexp().getV_series().isEmpty() || metaObject.getCustomerexp()
                        .getV_series().getId().longValue() != onemetaObject.getV_series().getId().longValue())) {
                    metaObject.getCustomerexp().setV_series((MS_DataSet) onemetaObject.getV_series().colon());
                    form.addUpdateList("metaObject.customerexp.v_series.description", metaObject.getCustomerexp()
                            .getV_series().getDescription());
                }
                if (onemetaObject.getItem() != null
                        && !onemetaObject.getItem().isEmpty()
                        && (metaObject.getCustomerexp().getItem() == null
                        || metaObject.getCustomerexp().getItem().isEmpty() || metaObject.getCustomerexp()
                        .getItem().getId().longValue() != onemetaObject.getItem().getId().longValue())) {
                    // The item is not copied from the row. A fresh MS_Product is loaded by the row
                    // item's id through the command, and only a non-empty result replaces the
                    // customerexp item.
                    MS_Product product = new MS_Product();
                    product.setId(onemetaObject.getItem().getId());
                    product = (MS_Product) cmd.load(product);
                    if (product != null && !product.isEmpty()) {
                        product.initMaster();
                        metaObject.getCustomerexp().setItem(product);
                        form.addUpdateList("metaObject.customerexp.item.item_name", metaObject.getCustomerexp()
                                .getItem().getItem_name());
                    }
                }
                if (onemetaObject.getColor() != null
                        && !onemetaObject.getColor().isEmpty()
                        && (metaObject.getCustomerexp().getColor() == null
                        || metaObject.getCustomerexp().getColor().isEmpty() || metaObject.getCustomerexp()
                        .getColor().getId().longValue() != onemetaObject.getColor().getId().longValue())) {
                    metaObject.getCustomerexp().setColor((MS_DataSet) onemetaObject.getColor().colon());
                    form.addUpdateList("metaObject.customerexp.color.description", metaObject.getCustomerexp()
                            .getColor().getDescription());
                }
                // Equipment is compared as exact text with equals, so any difference in case or
                // spacing counts as a change.
                if (onemetaObject.getEquipment() != null
                        && onemetaObject.getEquipment().trim().length() > 0
                        && (metaObject.getCustomerexp().getEquipment() == null
                        || metaObject.getCustomerexp().getEquipment().trim().length() == 0 || !metaObject
                        .getCustomerexp().getEquipment().equals(onemetaObject.getEquipment()))) {
                    metaObject.getCustomerexp().setEquipment(onemetaObject.getEquipment());
                    form.addUpdateList("metaObject.customerexp.equipment", metaObject.getCustomerexp().getEquipment());
                }
            }

        } catch (GeneralFailureException ex) {
            logger.error(ex);
            errormessage = ex.getMessage();
        } catch (Exception e) {
            logger.error(e);
            errormessage = e.getMessage();
        }
        return errormessage;
    }

    /**
     * Applies one edited cell to an MS_CustGZInfo row. Choosing a serviceitem also writes its name
     * and its std_amt into serviceitem_name and gz_amt, replacing what was there. A failed lookup
     * sets updatekind 2 and leaves the row unchanged.
     */
    public String updateDetail_4(MetaActionForm form) {
        String errormessage = null;
        try {
            MS_Customer metaObject = (MS_Customer) form.getMetaObject();
            List plist = metaObject.getDetailList(form.getDetail_current());
            MS_CustGZInfo onemetaObject = (MS_CustGZInfo) plist.get(form.getCurrentRealrow());
            if (form.getCurrentfield().equals("serviceitem")) {
                MS_ServiceItem serviceitem = new MS_ServiceItem();
                MetaRtn metartn = loadServiceItemByCode(form, serviceitem);
                serviceitem = (MS_ServiceItem) metartn.getMetaObject();
                errormessage = metartn.getErrmessage();
                if (serviceitem != null) {
                    serviceitem.initMaster();
                    onemetaObject.setServiceitem(serviceitem);
                    onemetaObject.setServiceitem_name(serviceitem.getServiceitem_name());
                    onemetaObject.setGz_amt(serviceitem.getStd_amt());
                    form.setUpdatekind(1);
                } else {
                    form.setUpdatekind(2);
                }
            } else if (form.getCurrentfield().equals("serviceitem_name")) {
                onemetaObject.setServiceitem_name(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("gz_amt")) {
                // gz_amt is parsed from the raw text. Bad input is returned as the parse
                // exception's message.
                onemetaObject.setGz_amt(new Double(form.getCurrentfieldvalue()));
            } else if (form.getCurrentfield().equals("gz_c")) {
                onemetaObject.setGz_c(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("gz_pz")) {
                onemetaObject.setGz_pz(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("gz_yq")) {
                onemetaObject.setGz_yq(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("remark")) {
                onemetaObject.setRemark(form.getCurrentfieldvalue());
            }

        } catch (GeneralFailureException ex) {
            logger.error(ex);
            errormessage = ex.getMessage();
        } catch (Exception e) {
            logger.error(e);
            errormessage = e.getMessage();
        }
        return errormessage;
    }

    /**
     * Applies one edited master field. Most fields belong to customerexp. cust_name and mobile_tel
     * are written to the MS_Customer itself and trigger a duplicate check. Fields not listed here
     * go to the superclass.
     */
    public void updateMaster(MetaActionForm form) {
        String errormessage = null;
        try {
            MS_CustomerExp metaObject = ((MS_Customer) form.getMetaObject()).getCustomerexp();
            MS_CustomerExpCommand cmd = (MS_CustomerExpCommand) getCommand(form);
            MS_CustomerExpForm mform = (MS_CustomerExpForm) form;
            // The template is limited to item_type 1 before the lookup. On a match, the item and,
            // when present, its vehicle series are taken over. The item name and code are pushed
            // in either case, so a failed lookup sends the previous item back.
            if (form.getCurrentfield().equals("product")) {
                MS_VehicleProduct product = new MS_VehicleProduct();
                product.setItem_type(new Integer(1));
                MetaRtn metartn = loadVehicleProductByCode(form, product);
                product = (MS_VehicleProduct) metartn.getMetaObject();
                errormessage = metartn.getErrmessage();
                if (product != null) {
                    metaObject.setItem(product);
                    MS_DataSet v_series = product.getVehicle_series();
                    if (v_series != null && !v_series.isEmpty()) {
                        metaObject.setV_series(v_series);
                        form.addUpdateList("metaObject.customerexp.v_series.description", v_series.getDescription());
                    }
                }
                form.addUpdateList(form.getCurrentfocusfield(), metaObject.getItem().getItem_name());
                // Concatenating with "" turns the code into text. A null code is sent as the text
                // "null".
                form.addUpdateList("metaObject.customerexp.item.code", metaObject.getItem().getCode() + "");
            } else if (form.getCurrentfield().equals("color")) {
                // The data-set fields below share one pattern. A template of the current value's
                // type goes to loadMetaByCode with a title, the lookup page for that TYPE_ID, a
                // code and a list name, and the new value is taken when one is found. The
                // description is pushed afterwards either way, so the current value must not be
                // null.
                MS_DataSet dataset = new MS_DataSet(metaObject.getColor().getType());
                MetaRtn metartn = loadMetaByCode(form, false, dataset, "颜色",
                        "msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "001_021_006",
                        "itemattribute1list", 350, 230);
                dataset = (MS_DataSet) metartn.getMetaObject();
                errormessage = metartn.getErrmessage();
                if (dataset != null) {
                    metaObject.setColor(dataset);
                }
                form.addUpdateList(form.getCurrentfocusfield(), metaObject.getColor().getDescription());
            } else if (form.getCurrentfield().equals("used_type")) {
                MS_DataSet dataset = new MS_DataSet(metaObject.getUsed_type().getType());
                MetaRtn metartn = loadMetaByCode(form, false, dataset, "购置用途",
                        "msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "00101_00_55",
                        "used_typelist", 350, 230);
                dataset = (MS_DataSet) metartn.getMetaObject();
                errormessage = metartn.getErrmessage();
                if (dataset != null) {
                    metaObject.setUsed_type(dataset);
                }
                form.addUpdateList(form.getCurrentfocusfield(), metaObject.getUsed_type().getDescription());
            } else if (form.getCurrentfield().equals("v_type")) {
                MS_DataSet dataset = new MS_DataSet(metaObject.getV_type().getType());
                MetaRtn metartn = loadMetaByCode(form, false, dataset, "信息来源",
                        "msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "001_040_005", "v_typelist",
                        350, 230);
                dataset = (MS_DataSet) metartn.getMetaObject();
                errormessage = metartn.getErrmessage();
                if (dataset != null) {
                    metaObject.setV_type(dataset);
                }
                form.addUpdateList(form.getCurrentfocusfield(), metaObject.getV_type().getDescription());
            } else if (form.getCurrentfield().equals("info_from")) {
                MS_DataSet dataset = new MS_DataSet(metaObject.getInfo_from().getType());
                MetaRtn metartn = loadMetaByCode(form, false, dataset, "信息来源",
                        "msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "00101_00_54", "info_fromlist",
                        350, 230);
                dataset = (MS_DataSet) metartn.getMetaObject();
                errormessage = metartn.getErrmessage();
                if (dataset != null) {
                    metaObject.setInfo_from(dataset);
                }
                form.addUpdateList(form.getCurrentfocusfield(), metaObject.getInfo_from().getDescription());
            } else if (form.getCurrentfield().equals("buy_reason")) {
                MS_DataSet dataset = new MS_DataSet(metaObject.getBuy_reason().getType());
                MetaRtn metartn = loadMetaByCode(form, false, dataset, "购置原因",
                        "msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "00101_00_56", "buy_reasonlist",
                        350, 230);
                dataset = (MS_DataSet) metartn.getMetaObject();
                errormessage = metartn.getErrmessage();
                if (dataset != null) {
                    metaObject.setBuy_reason(dataset);
                }
                form.addUpdateList(form.getCurrentfocusfield(), metaObject.getBuy_reason().getDescription());
            } else if (form.getCurrentfield().equals("license_plate_code")) {
                metaObject.setLicense_plate_code(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("plate_date")) {
                metaObject.setPlate_date(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("emission_mete")) {
                metaObject.setEmission_mete(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("insurance_end_date")) {
                metaObject.setInsurance_end_date(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("yl_fee_date")) {
                metaObject.setYl_fee_date(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("lq_fee_date")) {
                metaObject.setLq_fee_date(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("relate_time")) {
                metaObject.setRelate_time(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("equipment")) {
                metaObject.setEquipment(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("buy_factor")) {
                metaObject.setBuy_factor(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("in_milimetre")) {
                metaObject.setIn_milimetre(new Double(form.getDCurrentfieldvalue()));
            } else if (form.getCurrentfield().equals("gear_box")) {
                // For Integer fields, the cast of getDCurrentfieldvalue truncates toward zero, so
                // 3.9 becomes 3 and -2.5 becomes -2.
                metaObject.setGear_box(new Integer((int) form.getDCurrentfieldvalue()));
            } else if (form.getCurrentfield().equals("sale_price")) {
                metaObject.setSale_price(new Double(form.getDCurrentfieldvalue()));
            } else if (form.getCurrentfield().equals("customerexp_remark")) {
                // The remark is pushed back under the metaObject.customerexp.remark path, not
                // under the focused field name.
                metaObject.setRemark(form.getCurrentfieldvalue());
                form.addUpdateList("metaObject.customerexp.remark", metaObject.getRemark());
            } else if (form.getCurrentfield().equals("cust_name")) {
                // Sets the name first, then checks through the command for an existing customer
                // using mobile_tel and cust_name. The check runs only when both are non-empty, so
                // whichever of the two is entered second triggers it.
                MS_Customer pobj = ((MS_Customer) form.getMetaObject());
                pobj.setCust_name(form.getCurrentfieldvalue());
                if (StringUtils.isNotEmpty(pobj.getCust_name()) && StringUtils.isNotEmpty(pobj.getMobile_tel())) {
                    MS_Customer tempC = cmd.loadMS_CustomerFromCurruserSubcompany(mform, pobj.getMobile_tel(),
                            pobj.getCust_name());
                    // A match in the user's own department (equal dept codes) gets a script that
                    // shows a tip and closes the window. A match elsewhere gets a script asking
                    // whether to open that customer, passing its code. No match leaves
                    // errormessage null.
                    if (tempC != null) {
                        MS_Dept dept = form.getCurruser().getDept();
                        if (dept.getCode().equals(tempC.getDept().getCode())) {
                            errormessage = "该潜客已在本部建卡,请勿重复建卡!";
                            errormessage = "parent.mframeid.closeWinAfterTip('" + errormessage + "')";
                            form.setRefreshCode(errormessage);
                            // The message travels only through the refresh script. Clearing
                            // errormessage stops the setErrmessage call at the end of this method from
                            // showing it a second time as a plain error.
                            errormessage = null;
                        } else {
                            errormessage = "具有相同移动电话的客户已经存在,是否载入已有资料！";
                            errormessage = " parent.mframeid.doConfirmOpenOldBill('" + tempC.getCode() + "','"
                                    + errormessage + "');";
                            form.setRefreshCode(errormessage);
                            errormessage = null;
                        }
                    }
                }
            } else if (form.getCurrentfield().equals("salary")) {
                metaObject.setSalary(new Double(form.getDCurrentfieldvalue()));
            } else if (form.getCurrentfield().equals("mobile_tel")) {
                // Mirrors the cust_name branch, with the mobile number set first. The two branches
                // must be kept in step.
                MS_Customer pobj = ((MS_Customer) form.getMetaObject());
                pobj.setMobile_tel(form.getCurrentfieldvalue());
                if (StringUtils.isNotEmpty(pobj.getCust_name()) && StringUtils.isNotEmpty(pobj.getMobile_tel())) {
                    MS_Customer tempC = cmd.loadMS_CustomerFromCurruserSubcompany(mform, pobj.getMobile_tel(),
                            pobj.getCust_name());
                    if (tempC != null) {
                        MS_Dept dept = form.getCurruser().getDept();
                        if (dept.getCode().equals(tempC.getDept().getCode())) {
                            errormessage = "该潜客已在本部建卡,请勿重复建卡!";
                            errormessage = "parent.mframeid.closeWinAfterTip('" + errormessage + "')";
                            form.setRefreshCode(errormessage);
                            errormessage = null;
                        } else {
                            errormessage = "具有相同移动电话的客户已经存在,是否载入已有资料！";
                            errormessage = " parent.mframeid.doConfirmOpenOldBill('" + tempC.getCode() + "','"
                                    + errormessage + "');";
                            form.setRefreshCode(errormessage);
                            errormessage = null;
                        }
                    }
                }
            } else if (form.getCurrentfield().equals("age")) {
                metaObject.setAge(new Integer((int) form.getDCurrentfieldvalue()));
            } else if (form.getCurrentfield().equals("degree")) {
                MS_DataSet dataset = new MS_DataSet(metaObject.getDegree().getType());
                MetaRtn metartn = loadMetaByCode(form, false, dataset, "学历",
                        "msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "999_001_005", "degreelist",
                        350, 230);
                dataset = (MS_DataSet) metartn.getMetaObject();
                errormessage = metartn.getErrmessage();
                if (dataset != null) {
                    metaObject.setDegree(dataset);
                }
                form.addUpdateList(form.getCurrentfocusfield(), metaObject.getDegree().getDescription());
            } else if (form.getCurrentfield().equals("work_type")) {
                MS_DataSet dataset = new MS_DataSet(metaObject.getWork_type().getType());
                MetaRtn metartn = loadMetaByCode(form, false, dataset, "职业",
                        "msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "00101_00_58", "work_typelist",
                        350, 230);
                dataset = (MS_DataSet) metartn.getMetaObject();
                errormessage = metartn.getErrmessage();
                if (dataset != null) {
                    metaObject.setWork_type(dataset);
                }
                form.addUpdateList(form.getCurrentfocusfield(), metaObject.getWork_type().getDescription());
            } else if (form.getCurrentfield().equals("hy_status")) {
                metaObject.setHy_status(new Integer((int) form.getDCurrentfieldvalue()));
            } else if (form.getCurrentfield().equals("spending_habits")) {
                metaObject.setSpending_habits(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("personal_liking")) {
                metaObject.setPersonal_liking(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("introduced")) {
                metaObject.setIntroduced(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("impression")) {
                metaObject.setImpression(new Integer((int) form.getDCurrentfieldvalue()));
            } else if (form.getCurrentfield().equals("v_series")) {
                // Changing the series also drops the item. The page gets an empty item name and
                // the new series code, and customerexp gets a fresh MS_Product.
                MS_DataSet dataset = new MS_DataSet(metaObject.getV_series().getType());
                MetaRtn metartn = loadMetaByCode(form, false, dataset, "车系",
                        "msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "001_040_006", "v_serieslist",
                        350, 230);
                dataset = (MS_DataSet) metartn.getMetaObject();
                errormessage = metartn.getErrmessage();
                if (dataset != null) {
                    metaObject.setV_series(dataset);
                }
                form.addUpdateList(form.getCurrentfocusfield(), metaObject.getV_series().getDescription());
                form.addUpdateList("metaObject.customerexp.item.item_name", "");
                form.addUpdateList("metaObject.customerexp.v_series.code", metaObject.getV_series().getCode());
                metaObject.setItem(new MS_Product());
            } else if (form.getCurrentfield().equals("equipment")) {
                metaObject.setEquipment(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("jc_person")) {
                metaObject.setJc_person(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("c_time")) {
                metaObject.setC_time(form.getCurrentfieldvalue());
            } else if (form.getCurrentfield().equals("company_type")) {
                MS_DataSet dataset = new MS_DataSet(metaObject.getCompany_type().getType());
                MetaRtn metartn = loadMetaByCode(form, false, dataset, "公司性质",
                        "msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "001_031_002", "paymentlist",
                        350, 230);
                dataset = (MS_DataSet) metartn.getMetaObject();
                errormessage = metartn.getErrmessage();
                if (dataset != null) {
                    metaObject.setCompany_type(dataset);
                }
                form.addUpdateList(form.getCurrentfocusfield(), metaObject.getCompany_type().getDescription());
            } else if (form.getCurrentfield().equals("cust_from")) {
                MS_DataSet dataset = new MS_DataSet(metaObject.getCust_from().getType());
                MetaRtn metartn = loadMetaByCode(form, false, dataset, "公司性质",
                        "msdatasetAction.do?TYPE_ID=" + dataset.getType().intValue(), "001_031_002", "paymentlist",
                        350, 230);
                dataset = (MS_DataSet) metartn.getMetaObject();
                errormessage = metartn.getErrmessage();
                if (dataset != null) {
                    metaObject.setCust_from(dataset);
                }
                form.addUpdateList(form.getCurrentfocusfield(), metaObject.getCust_from().getDescription());
            } else if (form.getCurrentfield().equals("trans_cust")) {
                // Parsed by the same Boolean rule: only "true", in any case, gives true.
                metaObject.setTrans_cust(new Boolean(form.getCurrentfieldvalue()));
            } else if (form.getCurrentfield().equals("buy_count")) {
                // buy_count, l_price and h_price parse the raw text instead of using
                // getDCurrentfieldvalue. A non-number throws NumberFormatException, and its
                // message becomes errmessage.
                metaObject.setBuy_count(new Integer(form.getCurrentfieldvalue()));
            } else if (form.getCurrentfield().equals("l_price")) {
                metaObject.setL_price(new Double(form.getCurrentfieldvalue()));
            } else if (form.getCurrentfield().equals("h_price")) {
                metaObject.setH_price(new Double(form.getCurrentfieldvalue()));
            } else {
                // The return skips the setErrmessage call below, so the superclass's own result
                // for the message stands.
                super.updateMaster(form);
                return;
            }
        } catch (GeneralFailureException ex) {
            logger.error(ex);
            errormessage = ex.getMessage();
        } catch (Exception e) {
            logger.error(e);
            errormessage = e.getMessage();
        }
        // Always overwrites errmessage, so a successful edit clears a message left from before.
        form.setErrmessage(errormessage);
    }

    /**
     * Starts a new record from the stored call record named by the callid request parameter. It
     * calls super.executeNew directly, not this class's executeNew, so the S99, info_from and
     * cust_from defaults are not applied; the call record supplies those values instead.
     */
    public ActionForward executeNewByCall(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request,
                                          HttpServletResponse response) {
        super.executeNew(actionMapping, form, request, response);
        try {
            String callid = request.getParameter("callid");
            // Without callid, the form keeps the blank record from the superclass. A callid that
            // is not a number throws NumberFormatException, which is caught below.
            if (callid != null) {
                MS_CallDetail callbill = new MS_CallDetail();
                callbill.setId(new Long(callid));
                BaseCommand cmd = getCommand(form);
                callbill = (MS_CallDetail) cmd.load(callbill);
                // A call record that cannot be loaded leaves the blank record and sets no message.
                if (callbill != null) {
                    MS_Customer cust = (MS_Customer) form.getMetaObject();
                    // The call's getObjName value serves as both customer name and link_men. Its
                    // getGd_call value fills both home_tel and link_men_tel.
                    cust.setCust_name(callbill.getObjName());
                    cust.setCust_dtype(callbill.getCust_type());
                    cust.setHome_tel(callbill.getGd_call());
                    cust.setMobile_tel(callbill.getTel());
                    cust.setFirst_date(callbill.getBill_date());
                    cust.setClass_resean(callbill.getClass_resean());
                    cust.setDept(callbill.getDept());
                    cust.setStaff(callbill.getGj_staff_id());
                    cust.setLink_men(callbill.getObjName());
                    cust.setLink_men_tel(callbill.getGd_call());

                    cust.setTrack_schedule(callbill.getCust_class());
                    cust.getCustomerexp().setColor(callbill.getColor());
                    cust.getCustomerexp().setInfo_from(callbill.getInfo_from());
                    // The item is reloaded as an MS_Product by id only when the call's v_item is
                    // non-empty. If that load returns null, the item is set to null.
                    if (!callbill.getV_item().isEmpty()) {
                        MS_Product product = new MS_Product();
                        product.setId(callbill.getV_item().getId());
                        product = (MS_Product) cmd.load(product);
                        cust.getCustomerexp().setItem(product);
                    }
                    cust.getCustomerexp().setV_series(callbill.getV_series());
                    cust.getCustomerexp().setEquipment(callbill.getEquipment());
                    cust.getCustomerexp().setIntroduced(callbill.getIntrducer());
                    cust.getCustomerexp().setCust_from(callbill.getCall_kind());
                    // Keeps the call record's id on the new customer.
                    cust.setCallbillid(callbill.getId());
                }
            }

        } catch (Exception ex) {
            // Shows the exception message, or its toString when the message is null.
            form.setErrmessage(StringUtils.defaultString(ex.getMessage(), ex.toString()));
        }

        return findForward(actionMapping, form);
    }

}
