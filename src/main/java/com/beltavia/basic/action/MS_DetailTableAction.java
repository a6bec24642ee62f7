/*
 * Extends the base screen action for records with detail tables. Each request records which page
 * table the current detail kind uses, and the generic updateMaster turns a changed header field
 * into a property write on the meta object. Field names may be nested paths: a linked record is
 * looked up by code, any other property is set from the text, and a change inside an already-saved
 * linked record marks that record for saving too. loadAssoByCust finds the membership card for a
 * vehicle or, failing that, for its customer.
 */
package com.beltavia.basic.action;

import com.beltavia.associatorl.objects.po.MS_AssociatorlBase;
import com.beltavia.autoservice.objects.po.MS_Vehicle;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.form.MS_DetailTableForm;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.basic.meta.MetaRtn;
import com.beltavia.debug.Debuger;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import com.beltavia.sm.objects.po.MS_VehicleProduct;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * 有明细表格的单据画面: 告诉页面当前明细的表格, 表头栏位的修改, 载入车辆或客户的会员卡
 */
public abstract class MS_DetailTableAction extends DividePageAction {

	/** 当前明细在页面上的表格, 由画面重写 */
	public String getDetailTableId(MS_DetailTableForm form) {
		// For example detail_current 1 gives detailTable1.
		return "detailTable" + form.getDetail_current();
	}

	public void processParameters(MetaActionForm form, HttpServletRequest request) {
		// Runs after the parent so that this request's detail_current is already read.
		super.processParameters(form, request);
		((MS_DetailTableForm) form).setDetailTableId(getDetailTableId((MS_DetailTableForm) form));
	}

	/**
	 * 修改表头的一个栏位: billcode 按单号载入单据; 档案栏位按编号查找 (车型按车型查找); 其它栏位按名称直接赋值
	 */
	public void updateMaster(MetaActionForm form) {
		MetaObject metaObject = form.getMetaObject();
		String field = form.getCurrentfield();
		try {
			// Only screens whose isINVBillOrSvBill returns true take this path; the bill loaded by
			// code gets initObjects as after an open, and updatekind 1 makes afterUpdate send the
			// full page.
			if ("billcode".equals(field) && isINVBillOrSvBill()) {
				MetaObject bill = form.createMetaObject();
				bill.setCode(form.getCurrentfieldvalue());
				bill = getCommand(form).loadByCode(bill);
				if (bill == null) {
					form.setErrmessage("单据不存在");
					return;
				}
				bill.initObjects();
				form.setMetaObject(bill);
				form.setEvent_bak("update");
				form.setUpdatekind(1);
				return;
			}
			// A null type means the meta object has no such property, and the screen's own code
			// handles that field.
			Class type = PropertyUtils.getPropertyType(metaObject, field);
			if (type == null)
				return; // 画面自己的栏位, 由画面处理
			// A linked record is looked up by code, with vehicle models going through
			// loadVehicleProductByCode; any other property gets the text through BeanUtils, which
			// converts it to the property's type.
			if (MetaObject.class.isAssignableFrom(type)) {
				MetaObject old = (MetaObject) PropertyUtils.getProperty(metaObject, field);
				// The lookup works on a copy, or a new instance, with id cleared, so the setCode
				// inside loadMetaByCode never changes the record currently linked.
				MetaObject empty = old == null ? (MetaObject) type.newInstance() : old.colon();
				empty.id = null;
				MetaRtn metartn = MS_VehicleProduct.class.isAssignableFrom(type) ? loadVehicleProductByCode(form, (MS_VehicleProduct) empty)
						: loadMetaByCode(form, false, empty, field, "", "", field + "list", 400, 300);
				// On a miss the old value stays and only the error is shown; an empty input sets
				// the cleared empty object.
				if (metartn.getMetaObject() != null)
					PropertyUtils.setProperty(metaObject, field, metartn.getMetaObject());
				form.setErrmessage(metartn.getErrmessage());
			} else
				BeanUtils.setProperty(metaObject, field, form.getCurrentfieldvalue());
			metaObject.setNeedsave(true);
			// For a path like customer.name the holder is the customer object.
			Object holder = field.indexOf('.') < 0 ? null : PropertyUtils.getProperty(metaObject, field.substring(0, field.lastIndexOf('.')));
			if (holder instanceof MetaObject && !((MetaObject) holder).isEmpty()) // 单据上已存档的客户或车辆的栏位, 随单据存档
				((MetaObject) holder).setNeedsave(true);
		} catch (Exception e) {
			Debuger.handle(e);
			form.setErrmessage("栏位[" + field + "]不能修改");
		}
	}

	/**
	 * 车辆的会员卡, 没有则用车主的; [0] 为找到的卡 (没有为空, 有多张时给出错误请页面选择), [1] 为它的主卡 (没有主卡的卡为 null)
	 */
	public MetaRtn[] loadAssoByCust(MetaActionForm form, MS_Vehicle vehicle, MS_CustomerBase cust) {
		// Cards on the vehicle come first, and the customer is queried only when the vehicle has
		// none; an empty vehicle or customer counts as absent. With several cards the lowest id is
		// still returned, together with the error.
		MetaRtn[] rtn = new MetaRtn[2];
		rtn[0] = new MetaRtn();
		List list = vehicle == null || vehicle.isEmpty() ? null
				: getCommand(form).getDAO().queryByParams("from MS_AssociatorlBase vo where vo.vehicleid = ?1 order by vo.id", vehicle.getId());
		if ((list == null || list.isEmpty()) && cust != null && !cust.isEmpty())
			list = getCommand(form).getDAO().queryByParams("from MS_AssociatorlBase vo where vo.customer = ?1 order by vo.id", cust.getId());
		if (list == null || list.isEmpty())
			return rtn;
		if (list.size() > 1)
			rtn[0].setErrmessage("有多张会员卡，请选择!");
		MS_AssociatorlBase card = (MS_AssociatorlBase) list.get(0);
		card.initMaster();
		rtn[0].setMetaObject(card);
		return rtn;
	}
}
