/*
 * Holds the state every screen form needs between requests. This covers the business object, the
 * event and field being edited with its raw value, the current detail table, page and row, and the
 * list of name/value pairs to send back for refresh. It also keeps an error text that getAlertJS
 * turns into an alert script, and the current user and rights. initForm resets the detail position
 * before a bill is created or opened; initDetail passes detail setup on to the business object
 * when one is set.
 */
package com.beltavia.basic;

import com.beltavia.admin.objects.pojo.UserRight;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_Staff;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForm;

/**
 * 所有画面表单的基类: 事件, 当前栏位和值, 当前明细和行, 要刷新的栏位, 错误信息, 当前用户和权限
 */
public abstract class MetaActionForm extends ActionForm {
	private static final long serialVersionUID = 1L;

	private MetaObject metaObject;

	private String event;
	private String event_bak;
	private String currentfield;
	private String currentfieldvalue;
	private String currentfocusfield;
	private String nextfocusfield;
	private int detail_current;
	/**
	 * -1 means no row is selected; initForm resets to the same value.
	 */
	private int currentrow = -1;
	/**
	 * Detail page is kept as a string, starting at "0".
	 */
	private String detail_page = "0";
	private String currbillstatus;
	private boolean no_update_bill_status;

	/** 1: 整个明细要刷新, 2: 栏位值还原 */
	private int updatekind;
	/**
	 * Each entry is a name/value pair added through addUpdateList, in call order.
	 */
	private List<String[]> updatelist = new ArrayList<String[]>();
	private String refreshCode;
	private String errmessage;

	private MS_Staff curruser;
	private UserRight uright;

	/** 画面的空对象 */
	public abstract MetaObject createMetaObject();

	/** 新建或开启前 */
	public void initForm() {
		// Resets only the detail position; the event, field values and update list keep their old
		// contents.
		detail_current = 0;
		currentrow = -1;
		detail_page = "0";
	}

	public void initDetail() {
		if (metaObject != null)
			metaObject.initDetail();
	}

	/** 当前用户在某个模块的权限 */
	public String getUserModuleRight(String funid) {
		// Returns null when no user is set; otherwise it reads the user's module map by funid and
		// casts the value to String.
		return curruser == null ? null : (String) curruser.getModuledetail().get(funid);
	}

	public void initDetail(int ni) {
		if (metaObject != null)
			metaObject.initDetail(ni);
	}

	public String getAlertJS() {
		if (errmessage == null || errmessage.length() == 0)
			return "";
		// The message is escaped for JavaScript so quotes or line breaks in it cannot end the
		// string early; an empty message gives no script.
		return "alert('" + StringEscapeUtils.escapeJavaScript(errmessage) + "');";
	}

	public void addUpdateList(String name, String value) {
		// Pairs are only added here; duplicate names are kept as separate entries.
		updatelist.add(new String[] { name, value });
	}

	public List<String[]> getUpdatelist() {
		return updatelist;
	}

	/** 当前行在明细表中的序号 */
	public int getCurrentRealrow() {
		// Example: page start 20 and currentrow 3 give 23; with no business object the page start
		// counts as 0, so no selected row gives -1.
		return (metaObject == null ? 0 : metaObject.getPageStart(detail_current)) + currentrow;
	}

	public double getDCurrentfieldvalue() {
		// A blank or null value reads as 0, and text that is not a number makes Double.parseDouble
		// throw NumberFormatException.
		if (currentfieldvalue == null || currentfieldvalue.trim().length() == 0)
			return 0;
		return Double.parseDouble(currentfieldvalue.trim());
	}

	public MetaObject getMetaObject() {
		return metaObject;
	}

	public void setMetaObject(MetaObject metaObject) {
		this.metaObject = metaObject;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getEvent_bak() {
		return event_bak;
	}

	public void setEvent_bak(String event_bak) {
		this.event_bak = event_bak;
	}

	public String getCurrentfield() {
		return currentfield;
	}

	public void setCurrentfield(String currentfield) {
		this.currentfield = currentfield;
	}

	public String getCurrentfieldvalue() {
		return currentfieldvalue;
	}

	public void setCurrentfieldvalue(String currentfieldvalue) {
		this.currentfieldvalue = currentfieldvalue;
	}

	public String getCurrentfocusfield() {
		return currentfocusfield;
	}

	public void setCurrentfocusfield(String currentfocusfield) {
		this.currentfocusfield = currentfocusfield;
	}

	public String getNextfocusfield() {
		return nextfocusfield;
	}

	public void setNextfocusfield(String nextfocusfield) {
		this.nextfocusfield = nextfocusfield;
	}

	public int getDetail_current() {
		return detail_current;
	}

	public void setDetail_current(int detail_current) {
		this.detail_current = detail_current;
	}

	public int getCurrentrow() {
		return currentrow;
	}

	public void setCurrentrow(int currentrow) {
		this.currentrow = currentrow;
	}

	public String getDetail_page() {
		return detail_page;
	}

	public void setDetail_page(String detail_page) {
		this.detail_page = detail_page;
	}

	public String getCurrbillstatus() {
		return currbillstatus;
	}

	public void setCurrbillstatus(String currbillstatus) {
		this.currbillstatus = currbillstatus;
	}

	public boolean isNo_update_bill_status() {
		return no_update_bill_status;
	}

	public void setNo_update_bill_status(boolean no_update_bill_status) {
		this.no_update_bill_status = no_update_bill_status;
	}

	public int getUpdatekind() {
		return updatekind;
	}

	public void setUpdatekind(int updatekind) {
		this.updatekind = updatekind;
	}

	public String getRefreshCode() {
		return refreshCode;
	}

	public void setRefreshCode(String refreshCode) {
		this.refreshCode = refreshCode;
	}

	public String getErrmessage() {
		return errmessage;
	}

	public void setErrmessage(String errmessage) {
		this.errmessage = errmessage;
	}

	public MS_Staff getCurruser() {
		return curruser;
	}

	public void setCurruser(MS_Staff curruser) {
		this.curruser = curruser;
	}

	public UserRight getUright() {
		return uright;
	}

	public void setUright(UserRight uright) {
		this.uright = uright;
	}
}
