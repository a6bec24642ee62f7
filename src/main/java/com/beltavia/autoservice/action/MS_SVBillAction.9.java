package com.beltavia.autoservice.action;
import com.beltavia.autoservice.cmd.MS_SVBillCommand;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVCostDetail;
import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.action.MS_DetailTableAction;
import com.beltavia.inv.objects.po.MS_INVBill;
import com.beltavia.inv.objects.po.MS_INVBillDetail;
import com.beltavia.inv.objects.po.MS_INVSCBill;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang.StringUtils;

public class MS_SVBillAction extends MS_DetailTableAction {
    /**
     * 创建差异单
     */
    @SuppressWarnings("unchecked")
    public void differSvBill(MS_SVBillActionForm actionForm) {
        try {
            MS_SVBill bill = (MS_SVBill)actionForm.getMetaObject();
            MS_SVBillCommand command = (MS_SVBillCommand) this.getCommand((MetaActionForm)actionForm);
            MS_SVBill differ_bill = null;
            boolean needUpdate = false;
            
            if (actionForm.differ_bx) {
                differ_bill = getOneDifferSvBill(actionForm, 1);
            }

            // differ_bill is non-null even when nothing matched. Checking bill.differ_bx keeps a
            // copy with empty detail lists from being inserted.
            if (differ_bill!=null && bill.differ_bx) {
                differ_bill.setCode(command.getDifferBillCode(bill, 1));
                command.setMetaobject(differ_bill);
                differ_bill.do_event = "update_detail";
                command.insertObject();
                
                // The link is written only when the out-material bill has rows and no origin id
                // yet. The SQL joins the INV016 master row to the service master by origin bill
                // type and number, and copies its SV_ID.
                if (differ_bill.getOut_materialbill() != null && !differ_bill.getOut_materialbill().isEmpty() && differ_bill.getOut_materialbill().getOrg_bill_id()==null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("update t set ");
                    sb.append("t.ORG_BILL_ID = a.SV_ID ");
                    sb.append("from MS_INVBillMaster t,MS_SVMaster a ");
                    sb.append("where t.BILL_ID = ");
                    sb.append(differ_bill.getOut_materialbill().getId());
                    sb.append(" and t.BILL_TYPE = 'INV016' ");
                    sb.append("and t.ORG_BILL_TYPE = a.BILL_TYPE ");
                    sb.append("and t.ORG_BILL_NO = a.SV_NO");
                    command.getDAO().executeSQL(sb.toString());
                    // Setting the id in memory makes the null check above false for this object,
                    // so the update is not repeated on it.
                    differ_bill.getOut_materialbill().setOrg_bill_id(differ_bill.getId());
                }
            }
            
            // This must run before the second getOneDifferSvBill call. That call resets
            // bill.differ_bx to false, so the flag set by the first pass is lost after line 61.
            if (bill.differ_bx) {
                needUpdate = true;
            }     
            
            differ_bill = null;
            if (actionForm.differ_sb) {
                differ_bill = getOneDifferSvBill(actionForm, 2);
            }

            if (differ_bill!=null && bill.differ_sb) {
                differ_bill.setCode(command.getDifferBillCode(bill, 2));
                command.setMetaobject(differ_bill);
                differ_bill.do_event = "update_detail";
                command.insertObject();
                if (differ_bill.getOut_materialbill() != null && !differ_bill.getOut_materialbill().isEmpty() && differ_bill.getOut_materialbill().getOrg_bill_id()==null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("update t set ");
                    sb.append("t.ORG_BILL_ID = a.SV_ID ");
                    sb.append("from MS_INVBillMaster t,MS_SVMaster a ");
                    sb.append("where t.BILL_ID = ");
                    sb.append(differ_bill.getOut_materialbill().getId());
                    sb.append(" and t.BILL_TYPE = 'INV016' ");
                    sb.append("and t.ORG_BILL_TYPE = a.BILL_TYPE ");
                    sb.append("and t.ORG_BILL_NO = a.SV_NO");
                    command.getDAO().executeSQL(sb.toString());
                    differ_bill.getOut_materialbill().setOrg_bill_id(differ_bill.getId());
                }
            }
            
            if (bill.differ_sb) {
                needUpdate = true;
            }
            
            if (needUpdate) {
                // A null or zero differ_kind is set to 3 on the source bill. Copies get 1 or 2
                // from getOneDifferSvBill.
                if (bill.getDiffer_kind()==null || bill.getDiffer_kind().intValue()==0) {
                    bill.setDiffer_kind(new Integer(3));
                }
                command.setMetaobject(bill);
                bill.do_event = "update_detail";
                command.updateObject();
            }
            
        } catch (Exception e) {
             
        }
    }
    
    /**
     * 生成差异单：把指定账类的明细从原单移到复制出的新单中
     */
    @SuppressWarnings("unchecked")
    public MS_SVBill getOneDifferSvBill(MS_SVBillActionForm actionForm, int idffer_type) {
        MS_SVBill differ_bill = null;
        try {
            MS_SVBill bill = (MS_SVBill)actionForm.getMetaObject();
            // Both flags are cleared before scanning. Afterwards they are true only if this pass
            // moved at least one row of the requested account type into the copy.
            bill.differ_bx = false;
            bill.differ_sb = false;
            // The copy starts from the whole bill. Its id, discount amount, balance date and
            // detail lists are reset below, so it carries only the rows moved into it.
            differ_bill = (MS_SVBill)bill.colon();
            
            differ_bill.id = null;
            differ_bill.setAgio_amt(new Double(0.00));
            differ_bill.setBalance_date("");
            differ_bill.setDiffer_kind(new Integer(idffer_type));
            differ_bill.setSvitemdetaillist(new ArrayList());
            differ_bill.setSvcostdetaillist(new ArrayList());
            
            if (differ_bill.getOut_materialbill() != null) {
                // The attached inventory bills are cloned too, each with its id cleared and an
                // empty detail list. Otherwise the copy would share them with the original bill.
                differ_bill.setOut_materialbill((MS_INVSCBill)differ_bill.getOut_materialbill().colon());
                differ_bill.getOut_materialbill().id = null;
                differ_bill.getOut_materialbill().setBilldetaillist(new ArrayList());
            }
            
            if (differ_bill.getBadinbill() != null) {
                differ_bill.setBadinbill((MS_INVBill)differ_bill.getBadinbill().colon());
                differ_bill.getBadinbill().id = null;
                differ_bill.getBadinbill().setBilldetaillist(new ArrayList());
            }
            
            MS_SVItemDetail detail_0 = null;
            MS_INVBillDetail detail_1 = null;
            MS_SVCostDetail detail_2 = null;
            int a = 0, b = 0;
            // Lists 0 to 3 are items, out-material rows, recycled rows and costs. Item and
            // inventory rows must be print items to move. Cost rows must be new items instead.
            for (a=0; a<4; a++) {
                if (bill.getDetailList(a)!=null && bill.getDetailList(a).size()>0) {
                    
                    b=0;
                    // The index only advances when a row stays. Removing a row shifts the next one
                    // into position b, so incrementing after a removal would skip it.
                    while (b<bill.getDetailList(a).size()) {
                        if (a == 0) {//项目明细
                            detail_0 = (MS_SVItemDetail)bill.getDetailList(a).get(b);
                            if (detail_0!=null && !detail_0.isEmpty() && detail_0.getAcct_type()!=null && detail_0.getAcct_type().intValue()==idffer_type && detail_0.isPrintitem()) {
                                bill.getDetailList(a).remove(b);
                                differ_bill.getDetailList(a).add(detail_0);
                                if (idffer_type==1) {
                                    bill.differ_bx = true;
                                } else if (idffer_type==2) {
                                    bill.differ_sb = true;
                                }
                            } else {
                                b++;
                            }
                        }else if (a == 1 || a==2) {//库存单明细
                            detail_1 = (MS_INVBillDetail)bill.getDetailList(a).get(b);
                            if (detail_1!=null && !detail_1.isEmpty() && detail_1.getAcct_type()!=null && detail_1.getAcct_type().intValue()==idffer_type && detail_1.isPrintitem()) {
                                bill.getDetailList(a).remove(b);
                                differ_bill.getDetailList(a).add(detail_1);
                                if (idffer_type==1) {
                                    bill.differ_bx = true;
                                } else if (idffer_type==2) {
                                    bill.differ_sb = true;
                                }
                            } else {
                                b++;
                            }
                        }else if (a == 3) {//费用明细
                        	detail_2 = (MS_SVCostDetail)bill.getDetailList(a).get(b);
                            if (detail_2!=null && !detail_2.isEmpty() && detail_2.getAcct_type()!=null && detail_2.getAcct_type().intValue()==idffer_type && detail_2.isNewitem() ) {
                                bill.getDetailList(a).remove(b);
                                differ_bill.getDetailList(a).add(detail_2);
                                if (idffer_type==1) {
                                    bill.differ_bx = true;
                                } else if (idffer_type==2) {
                                    bill.differ_sb = true;
                                }
                            } else {
                                b++;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception makes this return null. differSvBill then skips that account type.
            differ_bill = null;
        }
        return differ_bill;

    }
    /**
     * 耗材单改含税标志后重新计算金额
     */
    public void changeTaxFlag(MetaActionForm actionForm) {
        MS_SVBill bill = (MS_SVBill)actionForm.getMetaObject();
        try {
            List temp = bill.getOut_materialbill().getBilldetaillist();
            MS_INVBillDetail onemetaObject = null;
            for (int i=0; i<temp.size(); i++) {
                onemetaObject = (MS_INVBillDetail)temp.get(i);
                if (!onemetaObject.isEmpty()) {
                    // Each row is first taken out of both totals with negated values, then
                    // recalculated and added back. The totals therefore change only by the
                    // difference. For example, an amount going from 100 to 113 raises the total by
                    // 13.
                    bill.getOut_materialbill().caculateTTLAmt(0, new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getAmount_ntax().doubleValue()));
                    // The bill total is keyed by account type and uses tax_amt. The material bill
                    // total above uses amount_ntax instead.
                    bill.caculateTTLAmt(actionForm.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());

                    onemetaObject.calculateAll(bill.getOut_materialbill().getTax_flag());
                    //上面代码中是把金额都调正了
                    bill.getOut_materialbill().caculateTTLAmt(0, onemetaObject.getAmount(), onemetaObject.getAmount_ntax());
                    bill.caculateTTLAmt(actionForm.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(), onemetaObject.getAcct_type());

                }
            }
        } catch (GeneralFailureException gfe) {
            actionForm.setErrmessage(gfe.getMessage());
        } catch (Exception e) {
            
        }
    }
    
    public void changeSVItemTaxFlag(MetaActionForm actionForm) {
        MS_SVBill bill = (MS_SVBill)actionForm.getMetaObject();
        try {
            List temp = bill.getDetailList(0);

            MS_SVItemDetail onemetaitem = null;
            for (int i=0; i<temp.size(); i++) {
                onemetaitem = (MS_SVItemDetail)temp.get(i);
                if (!onemetaitem.isEmpty()) {
                    // As in changeTaxFlag, the row is subtracted before calculateAll and added
                    // back after, so the bill totals stay equal to the sum of the rows.
                    bill.caculateTTLAmt(actionForm.getDetail_current(), new Double(-onemetaitem.getAmount().doubleValue()), new Double(-onemetaitem.getTax_amt().doubleValue()), onemetaitem.getAcct_type());

                    onemetaitem.calculateAll(bill.getTax_flag());
                    //上面代码中是把金额都调正了
                    bill.caculateTTLAmt(actionForm.getDetail_current(), onemetaitem.getAmount(), onemetaitem.getTax_amt(), onemetaitem.getAcct_type());

                }
            }
        } catch (GeneralFailureException gfe) {
            actionForm.setErrmessage(gfe.getMessage());
        } catch (Exception e) {
            
        }
    }
    
    
    public void doItemAgio(MS_SVBillActionForm actionForm) {
        MS_SVBill metaObject = ((MS_SVBill)actionForm.getMetaObject());
        List temp = metaObject.getDetailList(0);
        if ((temp == null) || (temp.size()==0)) {
            return;
        }
        actionForm.setItem_agio(new Double(actionForm.getDCurrentfieldvalue()));
        MS_SVItemDetail onemetaObject = null;
        for (int i=0; i<temp.size(); i++) {
            onemetaObject = (MS_SVItemDetail)temp.get(i);
            //账类1的明细只在保险支付时打折，账类2的明细不打折
            if (!onemetaObject.isEmpty() && (metaObject.getBx_pay() || (onemetaObject.getAcct_type()==null || onemetaObject.getAcct_type().intValue()!=1)) && (onemetaObject.getAcct_type()==null || onemetaObject.getAcct_type().intValue()!=2)) {
                onemetaObject.setAgio(actionForm.getItem_agio());
                if (onemetaObject.getItem_type().getF_value3()!=null && onemetaObject.getItem_type().getF_value3().intValue()==1) { //该类项目不打折
                    onemetaObject.setAgio(new Double(0d));
                }

                metaObject.caculateTTLAmt(actionForm.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());

                if (onemetaObject.sv001()) {
                    onemetaObject.calculateAmount(metaObject.getTax_flag());
                } else {
                    //使用总金额反算出单价
                    onemetaObject.calculateAmountByOAmt(metaObject.getTax_flag());
                }
                //上面代码中是把金额都调正了
                metaObject.caculateTTLAmt(actionForm.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(), onemetaObject.getAcct_type());

            }
        }
    }
    
    
    public void doItemTax(MS_SVBillActionForm actionForm) {
        MS_SVBill metaObject = ((MS_SVBill)actionForm.getMetaObject());
        List temp = metaObject.getDetailList(0);
        if ((temp == null) || (temp.size()==0)) {
            return;
        }
        actionForm.setItem_tax_rate(new Double(actionForm.getDCurrentfieldvalue()));
        MS_SVItemDetail onemetaObject = null;
        for (int i=0; i<temp.size(); i++) {
            onemetaObject = (MS_SVItemDetail)temp.get(i);
            if (!onemetaObject.isEmpty()) {
            
                metaObject.caculateTTLAmt(actionForm.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());

                // The new totals are read after setTax_rate, so they pick up whatever amounts the
                // detail holds once the rate changes.
                onemetaObject.setTax_rate(actionForm.getItem_tax_rate());
                //上面代码中是把金额都调正了
                metaObject.caculateTTLAmt(actionForm.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(), onemetaObject.getAcct_type());

            }
        }
    }
    
       
    public void doMaterialTax(MS_SVBillActionForm actionForm) {
        MS_SVBill metaObject = ((MS_SVBill)actionForm.getMetaObject());
        List temp = metaObject.getDetailList(1);
        if ((temp == null) || (temp.size()==0)) {
            return;
        }
        // An empty list returns before this point. The material bill is marked for saving only
        // when there are rows to change.
        metaObject.getOut_materialbill().setNeedsave(true);
        actionForm.setMaterial_tax_rate(new Double(actionForm.getDCurrentfieldvalue()));
        MS_INVBillDetail onemetaObject = null;
        for (int i=0; i<temp.size(); i++) {
            onemetaObject = (MS_INVBillDetail)temp.get(i);
            if (!onemetaObject.isEmpty()) {
            
                metaObject.caculateTTLAmt(actionForm.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());

                onemetaObject.setTax_rate(actionForm.getMaterial_tax_rate());
                //上面代码中是把金额都调正了
                metaObject.caculateTTLAmt(actionForm.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(), onemetaObject.getAcct_type());
            }
        }
    }
    
    
    
    public void doMaterialAgio(MS_SVBillActionForm actionForm) {
        MS_SVBill metaObject = ((MS_SVBill)actionForm.getMetaObject());
        List temp = metaObject.getDetailList(1);
        if ((temp == null) || (temp.size()==0)) {
            return;
        }
        metaObject.getOut_materialbill().setNeedsave(true);
        actionForm.setMaterial_agio(new Double(actionForm.getDCurrentfieldvalue()));
        MS_INVBillDetail onemetaObject = null;
        for (int i=0; i<temp.size(); i++) {
            onemetaObject = (MS_INVBillDetail)temp.get(i);
            if (!onemetaObject.isEmpty() && (metaObject.getBx_pay() || (onemetaObject.getAcct_type()==null || onemetaObject.getAcct_type().intValue()!=1)) && (onemetaObject.getAcct_type()==null || onemetaObject.getAcct_type().intValue()!=2)) {
                onemetaObject.setAgio(actionForm.getMaterial_agio());
                
                //销售金额也重新反算出来
                metaObject.caculateTTLAmt(actionForm.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
                onemetaObject.calculateAll(metaObject.getOut_materialbill().getTax_flag());
                //上面代码中是把金额都调正了
                metaObject.caculateTTLAmt(actionForm.getDetail_current(), onemetaObject.getAmount(), onemetaObject.getTax_amt(), onemetaObject.getAcct_type());

            }
        }
    }
    
    
    public void deleteDetail(MetaActionForm actionForm) {
        int ni = actionForm.getDetail_current();
        try {
            List temp = actionForm.getMetaObject().getDetailList(ni);
            // A row index past the end deletes nothing. The finally block still refreshes paging
            // and clears the current row.
            if (temp.size() <= actionForm.getCurrentRealrow()) {
                return;
            }
            MS_SVBill metaObject = ((MS_SVBill)actionForm.getMetaObject());
            if (ni == 1) {
                MS_INVBillDetail detail = null;
                MS_INVBillDetail onemetaObject = (MS_INVBillDetail)temp.get(actionForm.getCurrentRealrow());
                // A confirmed material row, with status 1, is blocked only when its js_type is set
                // and not 3 and its quantity is non-zero. A js_type of 3 or a zero quantity allows
                // deletion.
                if (((onemetaObject.getStatus()!=null) && (onemetaObject.getStatus().intValue()==1))&&(onemetaObject.getJs_type()!=null)&&(onemetaObject.getJs_type().intValue()!=3)&&(onemetaObject.getQty()!=null)&&(onemetaObject.getQty().doubleValue()!=0)) {
                    throw new GeneralFailureException("已经确认,不可删除！");
                } else if (StringUtils.isNotEmpty(actionForm.getCurruser().getMust_in_wh_code()) &&
                            metaObject.getBadinbill().getBilldetaillist()!=null &&
                            actionForm.getCurrentRealrow()<metaObject.getBadinbill().getBilldetaillist().size() &&
                            (onemetaObject!=null) &&
                            (!onemetaObject.isEmpty()) &&
                            (detail=(MS_INVBillDetail)metaObject.getBadinbill().getBilldetaillist().get(actionForm.getCurrentRealrow())) !=null &&
                            (!detail.isEmpty()) &&
                            onemetaObject.getProduct().getId().longValue()==detail.getProduct().getId().longValue()) {
                    // This branch runs only when the user has a must-in warehouse code and the
                    // recycled row at the same index holds the same product. That paired row is
                    // removed along with the material row unless it is confirmed.
                    if ((detail.getStatus()!=null) && (detail.getStatus().intValue()==1)) {
                        throw new GeneralFailureException("回收件已经确认，不可删除！");
                    }
                    metaObject.getBadinbill().caculateTTLAmt(0, new Double(-detail.getAmount().doubleValue()), new Double(-detail.getAmount_ntax().doubleValue()));
                    metaObject.getBadinbill().getBilldetaillist().remove(actionForm.getCurrentRealrow());
                    // Paging for list 2 is refreshed because its row count just dropped.
                    metaObject.updatePageInfo(2, actionForm.getCurrentRealrow());
                    actionForm.setRefreshCode("document.forms[0].elements['detail_page'].value='3';"+
                                          "goDetailTableLast();");
                }
                // Empty rows were never added to the totals, so nothing is subtracted for them.
                // The row itself is still removed.
                if (!onemetaObject.isEmpty()) {
                    metaObject.getOut_materialbill().caculateTTLAmt(0, new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getAmount_ntax().doubleValue()));
                    metaObject.getOut_materialbill().caculateTTLQty(0, new Double(-onemetaObject.getQty().doubleValue()));

                    metaObject.caculateTTLAmt(actionForm.getDetail_current(), new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
                }
                // This removes by object, unlike lists 2 and 3, which remove by index.
                temp.remove(onemetaObject);
                metaObject.getOut_materialbill().setNeedsave(true);

            } else if (ni == 2) {

                if (actionForm.getCurruser().getCanEditHx()!=null && actionForm.getCurruser().getCanEditHx()) {
                	throw new GeneralFailureException("禁止修改回收项目");
                }
            	
                MS_INVBillDetail onemetaObject = (MS_INVBillDetail)temp.get(actionForm.getCurrentRealrow());
                if ((onemetaObject.getStatus()!=null) && (onemetaObject.getStatus().intValue()==1)) {
                    throw new GeneralFailureException("已经确认，不可删除！");
                }
                if (!onemetaObject.isEmpty()) {
                    metaObject.getBadinbill().caculateTTLAmt(0, new Double(-onemetaObject.getAmount().doubleValue()), new Double(-onemetaObject.getAmount_ntax().doubleValue()));
                }
                temp.remove(actionForm.getCurrentRealrow());
            } else if (ni == 0) {
            	MS_SVItemDetail detail0 = (MS_SVItemDetail) temp.get(actionForm.getCurrentRealrow());
                int status = metaObject.getBill_status();
                if (detail0 != null  && !detail0.isEmpty() && StringUtils.isNotEmpty(detail0.getConfirm_date())) {
                	throw new GeneralFailureException("已经确认，不可删除！");
                }
                // A bill status above 3 blocks deleting any item row, empty ones included.
                if (status > 3 && detail0 != null) {
                    throw new GeneralFailureException("已结算,不可删除！");
                }
                Long sv_item_seq = detail0.getSv_item_seq();
           	 	// Only saved rows have a sequence number. Those are checked through the command
           	 	// for linked rows, and the message asks the user to delete those first.
           	 	if (sv_item_seq != null) {
           	 		MS_SVBillCommand command = (MS_SVBillCommand) getCommand(actionForm);
	           	 	if (command.haveDWDetail(sv_item_seq)) {
	           	 		throw new GeneralFailureException("请删除派工明细，再删除项目！");
	                } 
           	 	}

                if (!detail0.isEmpty()) {
                    metaObject.caculateTTLAmt(actionForm.getDetail_current(), new Double(-detail0.getAmount().doubleValue()), new Double(-detail0.getTax_amt().doubleValue()), detail0.getAcct_type());
                }
                temp.remove(detail0);
                
            } else if (ni == 3) {
                MS_SVCostDetail onemetaObject = (MS_SVCostDetail)temp.get(actionForm.getCurrentRealrow());
                if (!onemetaObject.isEmpty()) {
                    // Cost rows keep their amount in amt, not amount.
                    metaObject.caculateTTLAmt(actionForm.getDetail_current(), new Double(-onemetaObject.getAmt().doubleValue()), new Double(-onemetaObject.getTax_amt().doubleValue()), onemetaObject.getAcct_type());
                }
                temp.remove(actionForm.getCurrentRealrow());
            }
            // The current list is reset, marked as updated and edit rights are rechecked only
            // after a successful removal. An exception skips all three.
            actionForm.initDetail(ni);
            ((MS_SVBillActionForm)actionForm).addUpdateField(ni);
            canNotEdit(actionForm);
            
        } catch (GeneralFailureException gfe) {
            actionForm.setErrmessage(gfe.getMessage());
        } catch (Exception e) {
            
        } finally {
            // This runs after errors and early returns as well. It always leaves the current row
            // at -1.
            if (actionForm.getCurrentRealrow() > 0) {
                actionForm.getMetaObject().updatePageInfo(ni, actionForm.getCurrentRealrow());
            } else {
                actionForm.getMetaObject().updatePageInfo(ni, 0);
            }
            actionForm.setCurrentrow(-1);
        }
    }
}
