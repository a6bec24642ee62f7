package com.beltavia.autoservice.action;
import com.beltavia.autoservice.cmd.MS_SVBillCommand;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.SysSet;
import com.beltavia.basic.action.MS_DetailTableAction;
import com.beltavia.basic.meta.MetaRtn;
import com.beltavia.debug.Debuger;
import com.beltavia.inv.objects.po.MS_INVBillDetail;
import com.beltavia.inv.objects.po.MS_V_INVDetail;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Product;
import com.beltavia.sm.objects.po.MS_Staff_Base;
import com.beltavia.sm.objects.po.MS_Warehouse;
import com.beltavia.util.DateUtil;
import java.util.List;
import org.apache.commons.lang.StringUtils;

/**
 * Action for the service bill's detail rows. Each edit must keep the material bill totals, the
 * bill-level totals and the returned-parts bill in step with the rows.
 */
public class MS_SVBillAction extends MS_DetailTableAction {
  /**
   * Applies one edited field of the current detail row and returns an error message, or null when
   * nothing failed. Fields that carry amounts follow one pattern: remove the row's old amounts
   * from the totals, change the input, run calculateAll, then add the new amounts back. This keeps
   * every total equal to the sum of its rows.
   */
  public String updateDetail_1(MetaActionForm form) {
    String errormessage = null;
    try {
      MS_SVBillCommand cmd = (MS_SVBillCommand) this.getCommand(form);
      MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
      List plist = metaObject.getDetailList(form
          .getDetail_current());
      MS_INVBillDetail onemetaObject = (MS_INVBillDetail) plist.get(form
          .getCurrentRealrow());
      MS_SVBillActionForm mform = (MS_SVBillActionForm) form;
      // This is the form path prefix of the current detail tab for this bill type, used to address
      // single cells in the update list.
      String detailListName = this.getDetailListName(form
          .getDetail_current(), metaObject.getBilltype());
      // 材料单必须保存
      (metaObject.getOut_materialbill()).setNeedsave(true);
      if (form.getCurrentfield().equals("item_no")) {
        // When the entry has no separator, arr stays two nulls. With batch codes enabled, such an
        // entry passes the product lookup but is refused at the batch-code check.
        String[] arr = new String[2];
        // indexOf > 0 needs at least one character before the separator, so a separator at the
        // very start is not split. String.split treats the separator setting as a regular
        // expression.
        if (SysSet.msbarcode001 != 0
            && form.getCurrentfieldvalue().indexOf(SysSet.msbarcode001_str) > 0) {
          // 按分隔符拆分为商品编号和批次码
          arr = form.getCurrentfieldvalue().split(SysSet.msbarcode001_str);
          // split drops trailing empty parts, so a code followed by a separator and nothing else
          // gives one part and is refused here. An entry with more than one separator is refused
          // too.
          if (arr.length != 2) {
            throw new GeneralFailureException("商品编号不符合规则!");
          }
        }
        // updatekind is set before throwing because the catch below only records the message.
        if (mform.isClient() && SysSet.sv009 == 0) {
          // 前台不允许使用上料功能
          form.setUpdatekind(2);
      throw new GeneralFailureException("前台不可以上料!");
        }
        if (metaObject.getBill_status().intValue() == 3
            && SysSet.sv019 == 2) {
          // 完工后控制不可增加材料
          form.setUpdatekind(2);
          throw new GeneralFailureException(
              "sv019控制完工后不可添加材料");
        }
        MS_Product newproduct = new MS_Product();
        if (!(onemetaObject.getProduct() == null))
          // 是否代入新的商品
          newproduct.foundkey = (onemetaObject.getProduct().foundkey);
        MetaRtn metartn = null;
        // check barcode
        if (SysSet.msbarcode001 != 0
            && form.getCurrentfieldvalue().indexOf(SysSet.msbarcode001_str) > 0
            && arr.length == 2) {
          // Only the product-code part is looked up; arr[1] is kept for the batch check.
          form.setCurrentfieldvalue(arr[0]);
        }
        metartn = this.loadProductByCode(form, newproduct);
        // foundkey is read before newproduct is replaced by the lookup result, which may be null.
        boolean foundKey = newproduct.foundkey;
        errormessage = metartn.getErrmessage();
        newproduct = (MS_Product) metartn.getMetaObject();
        // The lookup failed. The flag taken from the old product is put back, the row keeps its
        // product, and the typed text is sent back so the field is not cleared.
        if (newproduct == null) {
          if (foundKey)
            onemetaObject.getProduct().foundkey = (foundKey);
          form.setUpdatekind(2);
          form.addUpdateList(form.getCurrentfocusfield(), form
              .getCurrentfieldvalue());
        } else {
          MS_V_INVDetail pinv = null;
          // 启用商品批次码
          if (SysSet.msbarcode001 != 0) {
            // With batch codes enabled, every product entry must carry a non-empty batch part.
            if (arr.length != 2 || !StringUtils.isNotEmpty(arr[1])) {
              form.setUpdatekind(1);
              throw new GeneralFailureException("商品编号不符合规则！");
            }
            // checkINVDetail returns a message in slot 0 and the matching inventory detail in slot
            // 1. Any non-empty message refuses the entry. Slot 0 must not be null, because
            // toString is called on it.
            Object[] obj = cmd.checkINVDetail(arr[1], newproduct, form);
            if (StringUtils.isNotEmpty(obj[0].toString())) {
              form.setUpdatekind(1);
              throw new GeneralFailureException(obj[0].toString());
            }
            pinv = (MS_V_INVDetail) obj[1];
          } else {
            pinv = this.loadProductInvInfo(newproduct.getId(), form);
          }

          // 减掉被上下项目的金额
          if (!onemetaObject.getProduct().isEmpty()) {
            (metaObject.getOut_materialbill()).caculateTTLAmt(
                0, new Double(
                    -onemetaObject.getAmount().doubleValue()),
                new Double(-onemetaObject.getAmount_ntax()
                    .doubleValue()));
            (metaObject.getOut_materialbill()).caculateTTLQty(
                0,
                new Double(-onemetaObject.getQty().doubleValue()));
            // Bill-level totals are grouped by detail tab and account type. The old amounts are
            // removed under the row's current account type before the card or package logic below
            // can change it.
            metaObject.caculateTTLAmt(form.getDetail_current(),
                new Double(-onemetaObject.getAmount().doubleValue()),
                new Double(-onemetaObject.getTax_amt()
                    .doubleValue()), onemetaObject.getAcct_type());
          }
          // 处理价格与打折
          MS_CustomerBase customer = metaObject.getCust();
          mform.initCust(false);
          if (customer != null)
            onemetaObject.setAgio(cmd.loadAssociatorlProductAgio(newproduct,
                customer, metaObject.getAssociatorl()));
          // 设置默认的领用数量
          if (onemetaObject.getJs_qty() == null
              || onemetaObject.getJs_qty().doubleValue() == 0)
            onemetaObject.setJs_qty(new Double(1.00d));

          // The base cost passed to getSCPrice is the attribute's po_price when above 0, otherwise
          // the inventory unit cost. For example, po_price 0 with cunitcost 12.5 gives 12.5.
          if (pinv != null && pinv.getItemattribute() != null) {
            // 价格类型：商品售价级别
            onemetaObject.setO_price(cmd.getSCPrice(newproduct, metaObject
                .getCust(), pinv.getItemattribute().getPo_price() != null
                && pinv.getItemattribute().getPo_price().doubleValue() > 0 ? pinv
                .getItemattribute().getPo_price()
                : pinv.getCunitcost(), pinv.getSc_price()));
          } else {
            // 价格类型：商品售价级别
            onemetaObject.setO_price(cmd.getSCPrice(newproduct, metaObject
                .getCust(), null, null));
          }
          
          Object[] associatorlitem = null;
          Object[] dqbyitem = null;
          if (!metaObject.getAssociatorl().isEmpty()) {
            associatorlitem = cmd.loadAssociatorlProductByID(newproduct
                .getId(), metaObject.getAssociatorl().getId());
          }

          // associatorlitem holds [0] card flag, [1] member discount, [2] card price, [3] card
          // sequence. A card item switches the row to account type 3 with quantity 1 and the card
          // price; otherwise only the member discount applies.
          if (associatorlitem != null) {
            Boolean b = (Boolean) associatorlitem[0];
            if (b != null && b.booleanValue()) {
              // 卡费用，设置消费类型为卡项目
              onemetaObject.setAcct_type(new Integer(3));
              onemetaObject.setCard_seq((Long) associatorlitem[3]);
              // 卡消费数量默认为1
              onemetaObject.setQty(new Double(1));
              onemetaObject.setO_price((Double) associatorlitem[2]); // 卡明细成本设置为消费单价
            } else {
              onemetaObject.setAgio((Double) associatorlitem[1]);
            }
          } else if ((dqbyitem = cmd.loadDqbySVProdByID(newproduct.getId(),
              metaObject.getVehicle().getId())) != null) {
            // 维保定保范围，重置accttype,card_seq,成本
            MS_DataSet dqby = new MS_DataSet(77);
            // The package account class is dataset type 77 with code DBTC, and its f_value1
            // becomes the account type. dqbyitem holds [0] card sequence and [1] price. The
            // package lookup runs only when no membership item matched, and it needs a vehicle on
            // the bill.
            dqby.setCode("DBTC");
            dqby = (MS_DataSet) cmd.loadByCode(dqby);
            onemetaObject.setAcct_type_id(dqby);
            onemetaObject.setAcct_type(dqby.getF_value1().intValue());
            onemetaObject.setCard_seq((Long) dqbyitem[0]);
            onemetaObject.setO_price((Double) dqbyitem[1]);
          }

          // sm028：按商品的vseries设置项目类型
          if (SysSet.sm028) {
            // A vseries of null or 0 leaves the current item type in place.
            if (newproduct.getVseries() != null && newproduct.getVseries().longValue() != 0) {
              MS_DataSet item_type = new MS_DataSet(
                  new Integer(18));
              item_type.setId(newproduct.getVseries());
              MS_DataSet newitem_type = (MS_DataSet) cmd
                  .loadByPK(item_type);
              onemetaObject.setItem_type(newitem_type);                            
            }
          }
          // Item types with f_value3 = 1 may not be discounted. This runs after every discount
          // source above; placed earlier, a member discount would get through.
          if (onemetaObject.getItem_type().getF_value3() != null
              && onemetaObject.getItem_type().getF_value3().intValue() == 1) {
            onemetaObject.setAgio(new Double(0.00d));
          }

          onemetaObject.setKh_price(newproduct.getNetstock());// 客户价取自客户指导价
          onemetaObject.setSc_price(newproduct.getRetail_price());
          onemetaObject.setTax_rate(metaObject.getTax_rate());
          onemetaObject.setJs_type(mform.getJsType());
          // Must run after price, discount, tax rate and settlement type are set, and before the
          // totals are added back.
          onemetaObject.calculateAll(metaObject.getOut_materialbill()
              .getTax_flag());
          // 重新增加被上下项目的金额
          (metaObject.getOut_materialbill()).caculateTTLAmt(
              0, onemetaObject.getAmount(),
              onemetaObject.getAmount_ntax());
          (metaObject.getOut_materialbill()).caculateTTLQty(
              0, onemetaObject.getQty());
          metaObject.caculateTTLAmt(form.getDetail_current(),
              onemetaObject.getAmount(), onemetaObject.getTax_amt(),
              onemetaObject.getAcct_type());
          // isEmpty still describes the row before setProduct below. So the user's default
          // warehouse goes only to a row that was blank.
          if (pinv == null) {
            onemetaObject.setItemattribute(newproduct.getItemattribute());
            // 仓库只有空明细时,才带用户默认仓库
            if (onemetaObject.isEmpty())
              onemetaObject.setWh((MS_Warehouse) (form
                  .getCurruser().getWhinfo()).colon());
            mform.setInv_qty(new Double(0));
          } else {
            onemetaObject.setItemattribute(pinv.getItemattribute());
            onemetaObject.setWh(pinv.getWh());
            mform.setInv_qty(pinv.getCqty());
          }

          onemetaObject.setUnittype(new Integer(0));
          onemetaObject.setModel(newproduct.getModel());
          // 带出产地信息
          onemetaObject.setProducing_area(newproduct.getProducing_area());
          onemetaObject.setItem_desc(newproduct.getItem_desc());
          onemetaObject.setItem_name(newproduct.getItem_name());
          onemetaObject.setIsRecover(newproduct.getIsRecover());
          onemetaObject.setBxq(new Integer(newproduct.getBxq().intValue()));
          // The track date is today plus dhzq days; dhzq 30 gives a date 30 days out. A null or 0
          // sets no date.
          if (!(newproduct.getDhzq() == null)
              && newproduct.getDhzq().intValue() > 0)
            onemetaObject.setTrack_date(DateUtil.date_plus_day(DateUtil
                .getToday(), newproduct.getDhzq()));
          onemetaObject.setPrintitem(true);// 默认为允许打印
          form.setUpdatekind(1);
          form.addUpdateList("inv_qty", new StringBuilder().append(mform.getInv_qty().doubleValue())
              .toString());
          // The product is attached only here. The empty checks above see the previous product,
          // and the ones below see the new one.
          onemetaObject.setProduct(newproduct);
          // 累计毫米
          if (metaObject.getIn_milimetre() == null) {
            metaObject.setIn_milimetre(new Double(0));
          }
          if (newproduct.getBy_milimetre() == null) {
            newproduct.setBy_milimetre(new Double(0));
          }
          // For example, in_milimetre 42000 plus by_milimetre 5000 gives 47000. A null on either
          // side counts as 0 and is written back as 0.
          onemetaObject.setNext_by_milimetre(metaObject.getIn_milimetre()
              + newproduct.getBy_milimetre());
          // On a bill past status 2 (3 is completion), a product placed on a non-empty row is
          // marked issued at once: status 1, the user's warehouse, quantity 0 and settlement type
          // 3.
          if (metaObject.getBill_status() != null
              && metaObject.getBill_status().intValue() > 2
              && !onemetaObject.isEmpty()) {
            onemetaObject
                .setStatus(new Integer(1));
            onemetaObject.setWh(form.getCurruser().getWhinfo());
            onemetaObject.setFunctionary(form.getCurruser()
                .getStaff_name());
            onemetaObject.setFunctionary_id(new Integer(form
                .getCurruser().getId().intValue()));
            onemetaObject.setInout_date(DateUtil.getTodayFormat());
            onemetaObject.setQty(new Double(0));
            onemetaObject
                .setJs_type(new Integer(3));

            // 未设置仓库时取第一个仓库
            if (onemetaObject.getWh() == null
                || onemetaObject.getWh().isEmpty()) {
              // A warehouse is required because the stock lookup below reads its code.
              MS_Warehouse wh = new MS_Warehouse();
              wh = (MS_Warehouse) cmd.getDAO()
                  .selectFirstObject(wh);
              onemetaObject.setWh(wh);
            }
          }
          // 设置商品的库存数量
          onemetaObject.setKcqty(cmd.getProductKCQty(newproduct,
              onemetaObject.getWh().getCode()));
          // detailListName already ends with the list's opening bracket, so only the index and
          // "]." are appended.
          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].kcqty",onemetaObject.getKcqty()+"");
          onemetaObject.setAdd_Cl_Person_id(form.getCurruser());
          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].addClPerson", form.getCurruser()+"");
          onemetaObject.initAcct_type_id(); // 设置账类
          mform.addUpdateField(1);
          // 如果该用户设置了默认仓库也作为不良品
          if (StringUtils.isNotEmpty(form.getCurruser().getMust_in_wh_code())
              && onemetaObject != null
              && !onemetaObject.isEmpty()
              && metaObject.getBadinbill().getBilldetaillist() != null
              && form.getCurrentRealrow() < metaObject.getBadinbill()
                  .getBilldetaillist().size()) {
            onemetaObject.setOld_cl(new Integer(1));// 可以回收

            // The returned-parts list is indexed in step with this detail list, so the row at the
            // same index is reused. The size check above keeps the index in range.
            MS_INVBillDetail backDetail = (MS_INVBillDetail) metaObject
                .getBadinbill().getBilldetaillist().get(
                    form.getCurrentRealrow());
            backDetail.setProduct(onemetaObject.getProduct());
            backDetail.setO_price(new Double(0));// 单价为0元
            backDetail.calculateAll(metaObject.getBadinbill()
                .getTax_flag());
            // 重新增加被上下项目的金额
            (metaObject.getBadinbill()).caculateTTLAmt(
                0, backDetail.getAmount(),
                backDetail.getAmount_ntax());
            // 修改商品
            backDetail.setItemattribute(newproduct.getItemattribute());
            backDetail.setUnittype(new Integer(0));
            backDetail.setProduct(newproduct);
            MS_Warehouse wh = new MS_Warehouse();
            wh.setCode(form.getCurruser().getMust_in_wh_code());
            wh = (MS_Warehouse) cmd.loadWarehouse(wh);
            if (wh != null && !wh.isEmpty()) {
              // Non-admin users are bound to the configured warehouse.
              if (!form.getCurruser().isAdmin())
                backDetail.setIs_must_in_wh(true);
              backDetail.setWh(wh);
              backDetail.setOld_cl(new Integer(1));// 可以回收
            }
            // The view moves to page 3 and its last row so the returned part is visible.
            metaObject.getBadinbill().initDetail();
            metaObject.updatePageInfo(2, metaObject.getBadinbill()
                .getBilldetaillist().size() - 1);
            form.setRefreshCode("document.forms[0].elements['detail_page'].value='3';goDetailTableLast();");
          }

          // 检验商品是否在保修期内
          cmd.checkProductInBxq(mform, onemetaObject.getProduct());
        }
      } else if (form.getCurrentfield().equals("item_type")) {
        if (onemetaObject.isEmpty()) // 必须先输入商品
        {
          errormessage = "请先输入商品,再修改项目类型!";
        } else if (!onemetaObject.isEmpty()
            && StringUtils.isNotEmpty(onemetaObject.getConfirm_date())) {

          errormessage = "该商品已确认,不得修改!";
        } else {
          // The lookup stays within the dataset type of the current item type.
          MS_DataSet dataset = new MS_DataSet(onemetaObject
              .getItem_type().getType());
          MetaRtn metartn = this.loadMetaByCode(form, false, dataset,
              "项目类别", "msdatasetAction.do?TYPE_ID="
                  + dataset.getType().intValue(),
              "001_043_002", "serviceitem_type", 350, 230);
          dataset = (MS_DataSet) metartn.getMetaObject();
          errormessage = metartn.getErrmessage();
          if (!(dataset == null)) {
            onemetaObject.setItem_type(dataset);
            // 处理价格与打折
            MS_CustomerBase customer = metaObject.getCust();
            mform.initCust(false);
            if (customer != null)
              onemetaObject.setAgio(cmd.loadAssociatorlProductAgio(
                  onemetaObject.getProduct(), customer, metaObject
                      .getAssociatorl()));
            Object[] associatorlitem = null;
            if (!metaObject.getAssociatorl().isEmpty()) {
              associatorlitem = cmd.loadAssociatorlProductByID(
                  onemetaObject.getProduct().getId(), metaObject
                      .getAssociatorl().getId());
            }
            if (associatorlitem != null) {
              Boolean b = (Boolean) associatorlitem[0];
              if (b != null && b.booleanValue()) {
                // 卡费用，设置消费类型为卡项目
                onemetaObject.setAcct_type(new Integer(3));
                onemetaObject.setCard_seq((Long) associatorlitem[3]);
                // 卡消费数量默认为1
                onemetaObject.setQty(new Double(1));
                onemetaObject.setO_price((Double) associatorlitem[2]);
              } else {
                onemetaObject.setAgio((Double) associatorlitem[1]);
              }
            }
            // Same no-discount rule, applied after the member and card discounts.
            if (onemetaObject.getItem_type().getF_value3() != null
                && onemetaObject.getItem_type().getF_value3()
                    .intValue() == 1) {
              onemetaObject.setAgio(new Double(0.00d));
            }
            // 减掉被上下项目的金额
            (metaObject.getOut_materialbill()).caculateTTLAmt(
                0, new Double(
                    -onemetaObject.getAmount().doubleValue()),
                new Double(-onemetaObject.getAmount_ntax()
                    .doubleValue()));
            // The discount and card price were already changed above. The amount fields keep their
            // old values until calculateAll runs in the next step, so this subtraction still
            // removes exactly what was added before.
            metaObject.caculateTTLAmt(form.getDetail_current(),
                new Double(-onemetaObject.getAmount().doubleValue()),
                new Double(-onemetaObject.getTax_amt()
                    .doubleValue()), onemetaObject.getAcct_type());
            onemetaObject.calculateAll(metaObject
                .getOut_materialbill().getTax_flag());

            // 重新增加被上下项目的金额
            (metaObject.getOut_materialbill()).caculateTTLAmt(
                0, onemetaObject.getAmount(),
                onemetaObject.getAmount_ntax());
            metaObject.caculateTTLAmt(form.getDetail_current(),
                onemetaObject.getAmount(), onemetaObject.getTax_amt(),
                onemetaObject.getAcct_type());
            form.addUpdateList(detailListName
                + form.getCurrentRealrow() + "].tax_amt",onemetaObject.getTax_amt()+"");
            form.addUpdateList(detailListName
                + form.getCurrentRealrow() + "].amount",onemetaObject.getAmount()+"");
            form.addUpdateList(detailListName
                + form.getCurrentRealrow() + "].agio",onemetaObject.getAgio()+"");
            ((MS_SVBillActionForm) form)
                .addUpdateField(0);
          }
          form.addUpdateList(form.getCurrentfocusfield(), onemetaObject
              .getItem_type().getDescription());
          mform.addUpdateField(1);
        }
      } else if (form.getCurrentfield().equals("js_qty")) {
        // The number is parsed before the empty check. A zero settlement quantity is refused and
        // the old value is sent back.
        Double js_qyt = new Double(form.getDCurrentfieldvalue());
        if (onemetaObject.isEmpty()) {
          errormessage = "请先输入商品，再输数量！";
        } else if (js_qyt.doubleValue() == 0) {
          errormessage = "结算数量不可为0";
          form.addUpdateList(form.getCurrentfocusfield(), onemetaObject
              .getJs_qty()+"");
        } else {
          // 减掉被上下项目的金额
          (metaObject.getOut_materialbill()).caculateTTLAmt(
              0, new Double(-onemetaObject
                  .getAmount().doubleValue()), new Double(
                  -onemetaObject.getAmount_ntax().doubleValue()));
          (metaObject.getOut_materialbill())
              .caculateTTLQty(0, new Double(
                  -onemetaObject.getQty().doubleValue()));
          metaObject.caculateTTLAmt(form.getDetail_current(), new Double(
              -onemetaObject.getAmount().doubleValue()), new Double(
              -onemetaObject.getTax_amt().doubleValue()),
              onemetaObject.getAcct_type());
          onemetaObject.setJs_qty(js_qyt);
          // Rows already issued (status 1) keep their issued quantity; otherwise qty follows the
          // settlement quantity.
          if (!(onemetaObject.getStatus().intValue() == 1)) {
            // 使用结算数量时，领用数量自动等于结算数量
            onemetaObject.setQty(onemetaObject.getJs_qty());
            // 如果该用户设置了默认仓库也作为不良品
            if (StringUtils.isNotEmpty(form.getCurruser()
                .getMust_in_wh_code())
                && onemetaObject != null
                && !onemetaObject.isEmpty()
                && metaObject.getBadinbill().getBilldetaillist() != null
                && form.getCurrentRealrow() < metaObject.getBadinbill()
                    .getBilldetaillist().size()) {

              MS_INVBillDetail backDetail = (MS_INVBillDetail) metaObject
                  .getBadinbill().getBilldetaillist().get(
                      form.getCurrentRealrow());
              // 商品各项对应,则修改数量
              if (backDetail != null
                  && !backDetail.isEmpty()
                  && (backDetail.getProduct().getId().longValue() == onemetaObject
                      .getProduct().getId().longValue())) {
                backDetail.setQty(new Double(form.getDCurrentfieldvalue()));
                // 减掉不良品的金额
                (metaObject.getBadinbill()).caculateTTLAmt(
                    0, new Double(
                        -backDetail.getAmount().doubleValue()),
                    new Double(-backDetail.getAmount_ntax()
                        .doubleValue()));
                // 设置不良品的数量
                backDetail.setQty(new Double(form.getDCurrentfieldvalue()));
                backDetail.calculateAll(metaObject.getBadinbill()
                    .getTax_flag());
                // 重新增加被上下项目的金额
                (metaObject.getBadinbill()).caculateTTLAmt(
                    0, backDetail.getAmount(),
                    backDetail.getAmount_ntax());
                form
                    .addUpdateList(
                        "metaObject.badinbill.billdetaillist["
                            + form.getCurrentRealrow() + "].qty", new StringBuilder().append(backDetail
                        .getQty()).toString());
              }
            }
          }

          onemetaObject.calculateAll(metaObject.getOut_materialbill()
              .getTax_flag());
          (metaObject.getOut_materialbill()).caculateTTLAmt(
              0, onemetaObject.getAmount(),
              onemetaObject.getAmount_ntax());
          (metaObject.getOut_materialbill())
              .caculateTTLQty(0, onemetaObject.getQty());
          metaObject.caculateTTLAmt(form.getDetail_current(),
              onemetaObject.getAmount(), onemetaObject.getTax_amt(),
              onemetaObject.getAcct_type());

          // 设置商品的库存数量
          onemetaObject.setKcqty(cmd.getProductKCQty(onemetaObject
              .getProduct(), onemetaObject.getWh().getCode()));
          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].kcqty",onemetaObject.getKcqty()+"");

          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].tax_amt", onemetaObject
              .getTax_amt()+"");
          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].o_amount",
              onemetaObject.getO_amount()+"");
          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].amount",
              onemetaObject.getAmount()+"");
          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].qty",
              onemetaObject.getQty()+"");
          mform.addUpdateField(1);
        }
      } else if (form.getCurrentfield().equals("qty")) {
        if (onemetaObject.isEmpty()) {
          errormessage = "请先输入商品，再输数量！";
        } else {
          // 减掉被上下项目的数量
          (metaObject.getOut_materialbill())
              .caculateTTLQty(0, new Double(
                  -onemetaObject.getQty().doubleValue()));
          // Only the quantity totals move in this branch; amounts are not recalculated.
          onemetaObject.setQty(new Double(form.getDCurrentfieldvalue()));
          // 重新增加数量
          (metaObject.getOut_materialbill())
              .caculateTTLQty(0, onemetaObject
                  .getQty());
          form.addUpdateList("metaObject.out_materialbill.ttl_qty",
              new StringBuilder().append(metaObject.getOut_materialbill()
                  .getTtl_qty()).toString());

          // 如果该用户设置了默认仓库也作为不良品
          if (StringUtils.isNotEmpty(form.getCurruser()
              .getMust_in_wh_code())
              && onemetaObject != null
              && !onemetaObject.isEmpty()
              && metaObject.getBadinbill().getBilldetaillist() != null
              && form.getCurrentRealrow() < metaObject.getBadinbill()
                  .getBilldetaillist().size()) {

            MS_INVBillDetail backDetail = (MS_INVBillDetail) metaObject
                .getBadinbill().getBilldetaillist().get(
                    form.getCurrentRealrow());
            // 商品各项对应,则修改数量
            if (backDetail != null
                && !backDetail.isEmpty()
                && backDetail.getProduct().getId().longValue() == onemetaObject
                    .getProduct().getId().longValue()) {
              backDetail.setQty(new Double(form.getDCurrentfieldvalue()));
              // 减掉不良品的金额
              (metaObject.getBadinbill()).caculateTTLAmt(
                  0, new Double(
                      -backDetail.getAmount().doubleValue()), new Double(
                      -backDetail.getAmount_ntax().doubleValue()));
              // 设置不良品的数量
              backDetail.setQty(new Double(form.getDCurrentfieldvalue()));
              backDetail.calculateAll(metaObject.getBadinbill().getTax_flag());
              // 重新增加被上下项目的金额
              (metaObject.getBadinbill()).caculateTTLAmt(
                  0, backDetail.getAmount(),
                  backDetail.getAmount_ntax());
              form.addUpdateList("metaObject.badinbill.billdetaillist["
                  + form.getCurrentRealrow() + "].qty", new StringBuilder()
                  .append(backDetail.getQty()).toString());
            }
          }
        }
      } else if (form.getCurrentfield().equals("price")) {
        if (onemetaObject.isEmpty()) {
          errormessage = "请先输入商品，再输单价！";
        } else if (onemetaObject.getStatus().intValue() == 1
            && onemetaObject.getJs_type().intValue() != 3
            && !SysSet.sv011) // 仓库已经确认,不得修改
        {
          errormessage = "价格已经仓库确认，不可以修改！";
        } else {
          // 减掉被上下项目的金额
          (metaObject.getOut_materialbill()).caculateTTLAmt(
              0, new Double(-onemetaObject
                  .getAmount().doubleValue()), new Double(
                  -onemetaObject.getAmount_ntax().doubleValue()));
          metaObject.caculateTTLAmt(form.getDetail_current(), new Double(
              -onemetaObject.getAmount().doubleValue()), new Double(
              -onemetaObject.getTax_amt().doubleValue()),
              onemetaObject.getAcct_type());
          onemetaObject.setO_price(new Double(form.getDCurrentfieldvalue()));
          onemetaObject.calculateAll(metaObject.getOut_materialbill()
              .getTax_flag());
          (metaObject.getOut_materialbill()).caculateTTLAmt(
              0, onemetaObject.getAmount(),
              onemetaObject.getAmount_ntax());
          metaObject.caculateTTLAmt(form.getDetail_current(),
              onemetaObject.getAmount(), onemetaObject.getTax_amt(),
              onemetaObject.getAcct_type());

          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].tax_amt", onemetaObject
              .getTax_amt()+"");
          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].o_amount",
              onemetaObject.getO_amount()+"");
          form.addUpdateList(detailListName
              + form.getCurrentRealrow() + "].amount",
              onemetaObject.getAmount()+"");
          mform.addUpdateField(1);
        }
      } else if (form.getCurrentfield().equals("agio")) {
        if (onemetaObject.isEmpty()) {
          errormessage = "请先输入商品，再输折扣！";
        } else if (!(onemetaObject.getItem_type().getF_value3() == null)
            && onemetaObject.getItem_type().getF_value3().intValue() == 1) {
          errormessage = "该项目不可打折！";
        } else {
          // Above the user's limit nothing changes. A confirm dialog is shown, and agiotype 2, the
          // row and the requested value are kept on the form for the follow-up. With a limit of
          // 10, entering 15 prompts.
          if (form.getDCurrentfieldvalue() > form.getCurruser()
              .getItem_agio_limit()) {

            form.setRefreshCode("showAgioConfirm(2,'您只有"
                + form.getCurruser().getItem_agio_limit() + "%的折扣权限,不可折扣："
                + form.getDCurrentfieldvalue() + "%');");
            ((MS_SVBillActionForm) form).setAgiotype(2); // 处理商品打折
            ((MS_SVBillActionForm) form).setAgiorow(form
                .getCurrentrow());
            ((MS_SVBillActionForm) form).setCagio(form
                .getDCurrentfieldvalue());
          } else {
            // 如果sy105为0则不允许 负折扣
            if ((form.getDCurrentfieldvalue() < 0) && SysSet.sy105 == 0) {
              errormessage = "不允许负折扣，请输入正确的折扣！";
            } else {
              onemetaObject.setAgio(new Double(form.getDCurrentfieldvalue()));
              // 减掉被上下项目的金额
              (metaObject.getOut_materialbill()).caculateTTLAmt(
                  0, new Double(-onemetaObject
                      .getAmount().doubleValue()), new Double(
                      -onemetaObject.getAmount_ntax().doubleValue()));
              metaObject.caculateTTLAmt(form.getDetail_current(), new Double(
                  -onemetaObject.getAmount().doubleValue()), new Double(
                  -onemetaObject.getTax_amt().doubleValue()),
                  onemetaObject.getAcct_type());
              onemetaObject.calculateAll(metaObject.getOut_materialbill()
                  .getTax_flag());
              (metaObject.getOut_materialbill()).caculateTTLAmt(
                  0,
                  onemetaObject.getAmount(), onemetaObject
                      .getAmount_ntax());
              metaObject.caculateTTLAmt(form.getDetail_current(),
                  onemetaObject.getAmount(), onemetaObject.getTax_amt(),
                  onemetaObject.getAcct_type());
              form.addUpdateList(detailListName
                  + form.getCurrentRealrow() + "].tax_amt",onemetaObject.getTax_amt()+"");
              form.addUpdateList(detailListName
                  + form.getCurrentRealrow() + "].amount",onemetaObject.getAmount()+"");
              mform.addUpdateField(1);
            }
          }
        }
        // Runs on every path, so a refused value is replaced on screen by the row's current
        // discount.
        form.addUpdateList(form.getCurrentfocusfield(), onemetaObject
            .getAgio().doubleValue()+"");
      } else if (form.getCurrentfield().equals("acct_type")) {
        if (onemetaObject.isEmpty()) {
          errormessage = "请先输入商品，再修改账款类型！";
        } else {
          MS_DataSet dataset = new MS_DataSet(
              new Integer(77));
          MetaRtn metartn = this
              .loadMetaByCode(
                  form,
                  true,
                  dataset,
                  "账类",
                  "msdatasetAction.do?TYPE_ID="
                      + dataset.getType().intValue(),
                  "001_043_007", "sv_accttypelist", 350, 230);
          dataset = (MS_DataSet) metartn.getMetaObject();
          errormessage = metartn.getErrmessage();
          if (!(dataset == null)) {
            if (!dataset.isEmpty()) {
              // f_value1 is the account class: 1 insurance, 2 claim, 3 card, 4 and 5 free. Each
              // class is refused to users holding the matching user type.
              if (dataset.getF_value1().intValue() == 1
                  && form.getCurruser().isHaveUserType("1")) {
                errormessage = "你无权设置保险帐类!";
              } else if (dataset.getF_value1().intValue() == 2
                  && form.getCurruser().isHaveUserType("2")) {
                errormessage = "你无权设置索赔帐类!";
              } else if ((dataset.getF_value1().intValue() == 4 || dataset
                  .getF_value1().intValue() == 5)
                  && form.getCurruser().isHaveUserType("3")) {
                errormessage = "你无权设置免费帐类!";
              } else {
                // 减掉被上下项目的金额
                metaObject.caculateTTLAmt(form.getDetail_current(),
                    new Double(-onemetaObject.getAmount()
                        .doubleValue()), new Double(
                        -onemetaObject.getTax_amt().doubleValue()),
                    onemetaObject.getAcct_type());

                // Class 3 needs a membership card and the product among its card items. Otherwise
                // the row keeps its account type.
                if (dataset.getF_value1().intValue() == 3) {
                  if (metaObject.getAssociatorl().isEmpty()) {
                    errormessage = "请先选择会员卡";
                  } else {
                    Object[] associatorlitem = null;
                    if (!metaObject.getAssociatorl().isEmpty()) {
                      associatorlitem = cmd
                          .loadAssociatorlProductByID(onemetaObject
                              .getProduct().getId(), metaObject
                              .getAssociatorl().getId());
                    }
                    if (associatorlitem != null) {
                      onemetaObject.setAcct_type_id(dataset);
                      onemetaObject.setAcct_type(new Integer(dataset
                          .getF_value1().intValue()));
                      Boolean b = (Boolean) associatorlitem[0];
                      if (b != null && b.booleanValue()) {
                        onemetaObject.setAcct_type_id(dataset);
                        onemetaObject.setAcct_type(new Integer(dataset
                            .getF_value1().intValue()));
                        // 卡费用，设置消费类型为卡项目
                        onemetaObject.setAcct_type(new Integer(3));
                        onemetaObject.setCard_seq((Long) associatorlitem[3]);
                        onemetaObject.setO_price((Double) associatorlitem[2]);
                      } else {
                        onemetaObject.setAgio((Double) associatorlitem[1]);
                      }
                    } else {
                      errormessage = "该材料不在卡消费材料中";
                    }
                  }
                } else {
                  // The DBTC class needs the product in the vehicle's maintenance package; the
                  // package's card sequence and price replace the row's.
                  if (dataset.getCode().equals("DBTC")) {
                    Object[] dqbyProd = cmd.loadDqbySVProdByID(
                        onemetaObject.getProduct().getId(),
                        metaObject.getVehicle().getId());
                    if (dqbyProd == null) {
                      errormessage = "该材料不在定保套餐中！";
                    } else {
                      onemetaObject.setAcct_type_id(dataset);
                      onemetaObject.setAcct_type(new Integer(dataset
                          .getF_value1().intValue()));
                      onemetaObject.setCard_seq((Long) dqbyProd[0]);
                      onemetaObject.setO_price((Double) dqbyProd[1]);
                    }
                  } else {
                    onemetaObject.setAcct_type_id(dataset);
                    onemetaObject.setAcct_type(new Integer(dataset
                        .getF_value1().intValue()));

                    // 是否使用保险协议单价，0－不使用，1－使用
                    if (dataset.getF_value1().intValue() == 1) {
                      if (SysSet.sy014 == 1
                          && onemetaObject.getProduct().getBx_price() != null
                          && onemetaObject.getProduct().getBx_price() > 0) {
                        onemetaObject.setO_price(onemetaObject.getProduct()
                            .getBx_price());
                      }

                      onemetaObject.setAgio(new Double(0.00d));
                    } else if (dataset.getF_value1().intValue() == 2) {
                      // 是否使用索赔协议单价，0－不使用，1－使用
                      if (SysSet.sy015 == 1
                          && onemetaObject.getProduct().getSb_price() != null
                          && onemetaObject.getProduct().getSb_price() > 0) {
                        onemetaObject.setO_price(onemetaObject.getProduct()
                            .getSb_price());
                      }

                      // Claim rows get no discount, and the bill gets the default claim supplier.
                      onemetaObject.setAgio(new Double(0.00d));
                      // 设置默认的索赔单据供应商
                      this.setSP_Supplier(metaObject, form);
                    } else if (dataset.getF_value1().intValue() == 0) {
                      // 价格类型：商品售价级别
                      Double p = cmd.getSCPrice(onemetaObject.getProduct(),
                          metaObject.getCust(), onemetaObject
                              .getItemattribute().getPo_price(), null);
                      // The sale price is applied only when positive; otherwise the row keeps its
                      // price.
                      if (p != null && p > 0d) {
                        onemetaObject.setO_price(p);
                      }
                    }
                  }
                }

                onemetaObject.calculateAll(metaObject
                    .getOut_materialbill().getTax_flag());
                metaObject.caculateTTLAmt(form.getDetail_current(),
                    onemetaObject.getAmount(), onemetaObject
                        .getTax_amt(), onemetaObject.getAcct_type());

                form.addUpdateList(detailListName
                    + form.getCurrentRealrow() + "].o_price",
                    onemetaObject.getO_price().toString());
                form.addUpdateList(detailListName
                    + form.getCurrentRealrow() + "].o_amount",
                    onemetaObject.getO_amount().toString());
                form.addUpdateList(detailListName
                    + form.getCurrentRealrow() + "].amount",
                    onemetaObject.getAmount().toString());
                form.addUpdateList(detailListName
                    + form.getCurrentRealrow() + "].tax_amt",
                    onemetaObject.getTax_amt().toString());
                form.addUpdateList(detailListName
                    + form.getCurrentRealrow() + "].agio",
                    onemetaObject.getAgio().toString());
                mform.addUpdateField(1);
              }
            }

          }
        }
        // Sends back the row's account description even after an error, so a refused choice
        // reverts on screen.
        form.addUpdateList(form.getCurrentfocusfield(), onemetaObject
            .getAcct_type_id().getDescription());
      } else if (form.getCurrentfield().equals("tax_rate")) {
        // 减掉被上下项目的金额
        metaObject.caculateTTLAmt(form.getDetail_current(), new Double(
            -onemetaObject.getAmount().doubleValue()), new Double(
            -onemetaObject.getTax_amt().doubleValue()), onemetaObject
            .getAcct_type());
        onemetaObject.setTax_rate(new Double(form.getDCurrentfieldvalue()));
        onemetaObject.calculateAll(metaObject.getOut_materialbill()
            .getTax_flag());
        metaObject.caculateTTLAmt(form.getDetail_current(), onemetaObject
            .getAmount(), onemetaObject.getTax_amt(), onemetaObject
            .getAcct_type());

        form.addUpdateList(detailListName
            + form.getCurrentRealrow() + "].tax_amt",onemetaObject.getTax_amt()+"");
        mform.addUpdateField(1);
      }
      else if (form.getCurrentfield().equals("functionary")) {
        MS_Staff_Base staff = new MS_Staff_Base();
        MetaRtn metartn = this.loadStaffByMatch(form, staff);
        staff = (MS_Staff_Base) metartn.getMetaObject();
        errormessage = metartn.getErrmessage();
        if (staff == null) {
          // When no staff record matches, the user may be offered to create one. The typed name is
          // kept on the row either way.
          if (!setConfirmNeedCreate("领用人员档案不存在，是否增加新员工",
              "msstaffAction.do?", "999_002", "新增员工", "userlist", form, 660,
              600)) {
            errormessage = "领用人员档案不存在，请双击或按F2查询或新增";
          }
          onemetaObject.setFunctionary(form.getCurrentfieldvalue());
        } else {
          onemetaObject.setFunctionary(staff.getStaff_name());
          onemetaObject.setFunctionary_id(new Integer(staff.getId()
              .intValue()));
        }
        form.addUpdateList(form.getCurrentfocusfield(), onemetaObject
            .getFunctionary());
      } else if (form.getCurrentfield().equals("inout_date")) {
        // Issued rows keep their date, and the stored value is sent back.
        if (onemetaObject.getStatus().intValue() == 1) {
          errormessage = "已经确认，不可修改出入库日期！";
          form.addUpdateList(form.getCurrentfocusfield(), onemetaObject
              .getInout_date());
        } else {
          // 处理面板更新
          onemetaObject.setInout_date(form.getCurrentfieldvalue());
        }
      } else if (form.getCurrentfield().equals("track_date")) {
        // 处理面板更新
        onemetaObject.setTrack_date(form.getCurrentfieldvalue());
      } else if (form.getCurrentfield().equals("model")) {
        // 处理面板更新
        onemetaObject.setModel(form.getCurrentfieldvalue());
      } else if (form.getCurrentfield().equals("producing_area")) {
        // 处理面板更新
        onemetaObject.setProducing_area(form.getCurrentfieldvalue());
      } else if (form.getCurrentfield().equals("item_desc")) {
        // 处理面板更新
        onemetaObject.setItem_desc(form.getCurrentfieldvalue());
      } else if (form.getCurrentfield().equals("item_name")) {
        // 处理面板更新
        onemetaObject.setItem_name(form.getCurrentfieldvalue());
      } else if (form.getCurrentfield().equals("js_unit")) {
        onemetaObject.setJs_unit(form.getCurrentfieldvalue());
        // A differing settlement unit is only reported; the entered value is kept.
        if (!onemetaObject.getJs_unit().equals(onemetaObject.getUnit()))
          errormessage = ("结算单位：" + onemetaObject.getJs_unit()
              + ";领用单位：" + onemetaObject.getUnit());
      } else if (form.getCurrentfield().equals("bxq")) {
        // 处理面板更新
        onemetaObject.setBxq(new Integer((int) form.getDCurrentfieldvalue()));
      } else if (form.getCurrentfield().equals("next_by_milimetre")) {

        onemetaObject.setNext_by_milimetre(new Double(form
            .getDCurrentfieldvalue()));
      }
      // SysSet.sv038 只限制维修领料单选择急件,用formType区分
      else if (form.getCurrentfield().equals("js_type")) {
        // sv038 applies only to the form type ms_svbillom, and value 3 is the rush type.
        if (SysSet.sv038 != 0 && StringUtils.isNotEmpty(mform.getFormType())
            && mform.getFormType().equals("ms_svbillom")
            && mform.getCurrentfieldvalue().equals("3"))
          errormessage = "维修领料禁止选择急件项目!";
        else {
          // The value is truncated to int. An issued row may not become settlement type 3.
          int i = (int) form.getDCurrentfieldvalue();
          if (onemetaObject.getStatus() != null
              && onemetaObject.getStatus().intValue() == 1
              && i == 3) {
            errormessage = "商品已出库,不可修改成急件";
          } else {
            errormessage = onemetaObject.doUpdateJs_Type(form
                .getCurrentfieldvalue());
          }
        }
        form.addUpdateList(form.getCurrentfocusfield(), onemetaObject
            .getJs_type_src());
      } else if (form.getCurrentfield().equals("printitem")) {
        // 处理面板更新
        onemetaObject.setPrintitem(new Boolean(form.getCurrentfieldvalue()));
      } else if (form.getCurrentfield().equals("isRecover")) {
        // 处理面板更新
        onemetaObject.setIsRecover(new Boolean(
            form.getCurrentfieldvalue()).booleanValue());
      } else if (form.getCurrentfield().equals("old_cl")) {
        if (onemetaObject.isEmpty()) {
          errormessage = "请输入商品";
          form.setUpdatekind(2);
        } else {
          try {
            int n = Integer.parseInt(form.getCurrentfieldvalue());
            // Valid codes are 0 to 4. A non-numeric entry is caught below and gets the same
            // message.
            if (n > 4 || n < 0) {
              errormessage = " 请正确输入旧件处理 -- 0-报废,1-回收,2-索赔,3-领走,4-无 ";
            } else {
              onemetaObject.setOld_cl(new Integer(n));
              // 回收或索赔时增加一行返回件明细
              if (n == 1 || n == 2) {
                form.setDetail_page("3");
                // Codes 1 (recover) and 2 (claim) append a copy of the row as a returned part. The
                // copy has zero price, sale price, discount and account type, an empty warehouse
                // and today's date. Each such entry adds another row.
                MS_INVBillDetail newIndetail = (MS_INVBillDetail) onemetaObject
                    .colon();
                newIndetail
                    .setStatus(new Integer(0));
                newIndetail.setFunctionary("");
                newIndetail.setO_price(new Double(0)); // 价格置为0
                newIndetail.setAcct_type(new Integer(0));
                newIndetail
                    .setJs_type(new Integer(0));
                newIndetail.setSc_price(new Double(0)); // 售价为0
                newIndetail.setAgio(new Double(0));
                newIndetail.setInout_date(DateUtil.getTodayFormat());
                newIndetail.setWh(new MS_Warehouse());
                // Empty rows are dropped first so the copy lands after the real rows, where
                // goDetailTableLast shows it.
                metaObject.removeEmptyDetail(form.getDetail_current());
                metaObject.getDetailList(form.getDetail_current()).add(
                    newIndetail);
                form.initDetail(form.getDetail_current());
                form
                    .setRefreshCode("document.forms[0].elements['detail_page'].value='3';goDetailTableLast();");
              }
              form.addUpdateList(form.getCurrentfocusfield(),
                  onemetaObject.getStrold_cl());
            }

          } catch (NumberFormatException e) {
            errormessage = " 请正确输入旧件处理 -- 0-报废,1-回收,2-索赔,3-领走,4-无 ";
            form.setUpdatekind(2);
          }
        }
      } else if (form.getCurrentfield().equals("unit")) {
        // 处理面板更新
        errormessage = onemetaObject.doUpdateUnit(form
            .getCurrentfieldvalue());
        // The settlement unit is reset to follow the unit.
        onemetaObject.setJs_unit(onemetaObject.getUnit());
        form.addUpdateList(detailListName
            + form.getCurrentRealrow() + "].js_unit", onemetaObject
            .getJs_unit());
        form.addUpdateList(form.getCurrentfocusfield(), onemetaObject
            .getUnit());
        
      } else if (form.getCurrentfield().equals("sugg_sb")) {
    	  onemetaObject.setSugg_sb(new Boolean(form.getCurrentfieldvalue()));
      } else {
        // Fields not handled here go to the shared inventory handler.
        errormessage = updateINVCommon(form);
      }

    } catch (GeneralFailureException e) {
      Debuger.handle(e);
      errormessage = e.getMessage();
    } catch (Exception e) {
      Debuger.handle(e);
      errormessage = e.getMessage();
    }
    return errormessage;
  }

}
