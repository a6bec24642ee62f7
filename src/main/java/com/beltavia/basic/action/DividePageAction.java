/*
 * Base Struts action for single-record screens. execute reads the request into the MetaActionForm,
 * stops when the session has no user, sets that user's rights for this mapping and passes the
 * event name to executeEvent, which picks one of the execute, update or detail methods. Subclasses
 * supply createCommand and override hooks such as updateMaster, doConfirm, isCanPrint and
 * getMapKindDetail, whose defaults here do nothing or return false. Results reach the page through
 * the form: errmessage, refreshCode (JavaScript for the page to run) and updatelist, which doJason
 * writes out as JSON. Database work goes through a command built per use and carrying the current
 * user.
 */
package com.beltavia.basic.action;

import com.beltavia.admin.objects.pojo.UserRight;
import com.beltavia.autoservice.objects.po.MS_ServiceItem;
import com.beltavia.autoservice.objects.po.MS_ServiceItemBase;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.cmd.BaseCommand;
import com.beltavia.basic.form.DividePageForm;
import com.beltavia.basic.form.MS_DetailTableForm;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.basic.meta.MetaRtn;
import com.beltavia.debug.Debuger;
import com.beltavia.sm.objects.po.MS_Dept;
import com.beltavia.sm.objects.po.MS_Product;
import com.beltavia.sm.objects.po.MS_Staff;
import com.beltavia.sm.objects.po.MS_Staff_Base;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 画面的基本 Action: 读入请求参数, 按 event 分派到各画面重写的方法; 档案的查找
 */
public abstract class DividePageAction extends Action {
	static Logger logger = Logger.getLogger(DividePageAction.class);

	/** 旧版画面: 每次都整页刷新 */
	public static final int VERION_OLD = 0;

	/** 新版画面: 栏位修改只回传要刷新的栏位 (updatebyhide) */
	public static final int VERION_NEW = 1;

	/**
	 * Subclasses return VERION_NEW to get the partial refresh in afterUpdate; with this default
	 * every update event forwards to the full page.
	 */
	public int getVerion() {
		return VERION_OLD;
	}

	/**
	 * getCommand calls this on every use, so a subclass that returns a new instance each time
	 * gives each call its own metaobject and user.
	 */
	public abstract BaseCommand createCommand();

	/**
	 * Database work in this class and in MS_DetailTableAction comes through here, so those
	 * commands carry the user that processParameters took from the session.
	 */
	public BaseCommand getCommand(MetaActionForm form) {
		BaseCommand cmd = createCommand();
		cmd.setCurrUser(form.getCurruser());
		return cmd;
	}

	/** 开启时请求中 id 的参数名 */
	public String getIDString() {
		return "ID";
	}

	/**
	 * processParameters has to run first because it is what fills curruser from the session.
	 */
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		MetaActionForm form = (MetaActionForm) actionForm;
		processParameters(form, request);
		// With no logged-in user only the alert is sent and no event runs.
		if (form.getCurruser() == null) {
			form.setErrmessage("请先登录!");
			form.setRefreshCode(form.getAlertJS());
			return actionMapping.findForward("next");
		}
		// Rights come from the user's module detail map, keyed by this mapping's parameter
		// attribute.
		form.setUright(new UserRight((String) form.getCurruser().getModuledetail().get(actionMapping.getParameter())));
		// A form with no record yet gets an empty one here so later events find a meta object; new
		// is left out because executeNew builds its own.
		if (form.getMetaObject() == null && !"new".equals(form.getEvent()))
			createForm(form);
		// 反审核要有反审核权限 (画面重写 executeUnConfirm 时也要检查)
		if ("unconfirm".equals(form.getEvent()) && !form.getCurruser().isAdmin() && !form.getUright().canUnConfirm()) {
			form.setErrmessage("你无权做此操作!");
			form.setRefreshCode(form.getAlertJS());
			return findForward(actionMapping, form);
		}
		return executeEvent(actionMapping, form, request, response);
	}

	/** 读入这次请求的参数, 清掉上次请求的结果 */
	public void processParameters(MetaActionForm form, HttpServletRequest request) {
		// The four current* values name the field the page changed and its new value; they are set
		// on every request, and are null when the parameter is absent.
		form.setEvent(request.getParameter("event"));
		form.setCurrentfield(request.getParameter("currentfield"));
		form.setCurrentfieldvalue(request.getParameter("currentfieldvalue"));
		form.setCurrentfocusfield(request.getParameter("currentfocusfield"));
		// detail_current and currentrow keep their values from the previous request when the
		// parameter is missing or empty, and a non-numeric value throws NumberFormatException out
		// of execute.
		if (StringUtils.isNotEmpty(request.getParameter("detail_current")))
			form.setDetail_current(Integer.parseInt(request.getParameter("detail_current")));
		if (StringUtils.isNotEmpty(request.getParameter("currentrow")))
			form.setCurrentrow(Integer.parseInt(request.getParameter("currentrow")));
		// Clearing these keeps an earlier request's message, refresh script, update list or update
		// kind from going out again with this response.
		form.setRefreshCode("");
		form.setErrmessage(null);
		form.setUpdatekind(0);
		form.getUpdatelist().clear();
		form.setNo_update_bill_status(false);
		// A missing session attribute leaves curruser null, which execute checks next.
		form.setCurruser((MS_Staff) request.getSession().getAttribute("user"));
	}

	/**
	 * A plain chain on the event name; an unknown or null event, and reloadbill after its reload,
	 * fall through to the full-page forward.
	 */
	public ActionForward executeEvent(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String event = form.getEvent();
		if ("new".equals(event))
			return executeNew(actionMapping, form, request, response);
		if ("open".equals(event))
			return executeOpen(actionMapping, form, request, response);
		if ("save".equals(event))
			return executeSave(actionMapping, form, request, response);
		if ("copy".equals(event))
			return executeCopy(actionMapping, form, request, response);
		// update and updatedetail share afterUpdate, which may send only the changed fields, while
		// insertdetail and deletedetail always send the full page.
		if ("update".equals(event)) {
			updateMaster(actionMapping, form, request, response);
			return afterUpdate(actionMapping, form);
		}
		if ("updatedetail".equals(event)) {
			updateDetail(form);
			return afterUpdate(actionMapping, form);
		}
		if ("insertdetail".equals(event) || "deletedetail".equals(event)) {
			// 明细行数变了, 整页刷新
			if ("insertdetail".equals(event)) {
				String errmessage = insertDetail(form); // 画面的 insertDetail 也可能自己设了错误信息
				if (errmessage != null)
					form.setErrmessage(errmessage);
			} else
				deleteDetail(form);
			// The alert shows an error from either branch.
			if (StringUtils.isNotEmpty(form.getErrmessage()))
				form.setRefreshCode(form.getAlertJS());
			return findForward(actionMapping, form);
		}
		if ("confirm".equals(event))
			return executeConfirm(actionMapping, form, request, response);
		if ("unconfirm".equals(event))
			return executeUnConfirm(actionMapping, form, request, response);
		if ("print".equals(event))
			return executePrint(actionMapping, form, request, response);
		if ("reloadbill".equals(event))
			loadBill(form);
		return findForward(actionMapping, form);
	}

	/**
	 * An error alert is appended to the refresh script the update produced instead of replacing
	 * it. updatekind 1 means the update replaced the whole record, as when MS_DetailTableAction
	 * loads a bill by code, so even a new-style screen falls back to the full page; for example
	 * VERION_NEW with updatekind 0 forwards to updatebyhide.
	 */
	private ActionForward afterUpdate(ActionMapping actionMapping, MetaActionForm form) {
		if (StringUtils.isNotEmpty(form.getErrmessage()))
			form.setRefreshCode(form.getRefreshCode() + form.getAlertJS());
		if (getVerion() == VERION_NEW && form.getUpdatekind() != 1)
			return actionMapping.findForward("updatebyhide");
		return findForward(actionMapping, form);
	}

	/**
	 * Subclasses may override this to choose another forward; the base always returns next.
	 */
	public ActionForward findForward(ActionMapping actionMapping, ActionForm actionForm) {
		return actionMapping.findForward("next");
	}

	/** 建空的画面对象 */
	public void createForm(MetaActionForm form) {
		form.initForm();
		MetaObject metaObject = form.createMetaObject();
		metaObject.initObjects();
		form.setMetaObject(metaObject);
		// event_bak records how the page was opened: new here, update once a record is loaded or
		// saved.
		form.setEvent_bak("new");
	}

	public ActionForward executeNew(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
		createForm(form);
		// Open, new, a successful save and a successful confirm set currbillstatus to 0, while
		// executeCopy sets 1.
		form.setCurrbillstatus("0");
		return findForward(actionMapping, form);
	}

	public ActionForward executeOpen(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
		openForm(form, request);
		if (form.getErrmessage() != null)
			form.setRefreshCode(form.getAlertJS());
		form.setCurrbillstatus("0");
		return findForward(actionMapping, form);
	}

	/** 按请求中的 id 载入 */
	public void openForm(MetaActionForm form, HttpServletRequest request) {
		// A missing or non-numeric id throws inside new Long and is reported as the open error; a
		// record that no longer exists gets its own message and no meta object is set on the form.
		try {
			form.initForm();
			MetaObject metaObject = form.createMetaObject();
			metaObject.setId(new Long(request.getParameter(getIDString())));
			metaObject = getCommand(form).load(metaObject);
			if (metaObject == null) {
				form.setErrmessage("资料已不存在，请重新查询");
				return;
			}
			form.setMetaObject(metaObject);
			form.setEvent_bak("update");
		} catch (Exception e) {
			logger.error(e);
			form.setErrmessage("资料开启错误");
			Debuger.handle(e);
		}
	}

	/** 从数据库重新载入当前单据, 放弃没存的修改 */
	public void loadBill(MetaActionForm form) {
		// A record for which isEmpty is true is skipped, since saveForm inserts such objects and
		// they have nothing in the database to reload; on an error the unsaved object stays on the
		// form.
		MetaObject metaObject = form.getMetaObject();
		if (metaObject == null || metaObject.isEmpty())
			return;
		try {
			metaObject = getCommand(form).load(metaObject);
			if (metaObject == null) {
				form.setErrmessage("资料已不存在，请重新查询");
				return;
			}
			form.setMetaObject(metaObject);
		} catch (Exception e) {
			Debuger.handle(e);
			form.setErrmessage(e.getMessage());
		}
	}

	public ActionForward executeSave(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// The alert always runs, showing either the saveForm error or the success message.
		saveForm(form, request);
		if (form.getErrmessage() == null) {
			form.setErrmessage("存档完成!");
			form.setCurrbillstatus("0");
		}
		form.setRefreshCode(form.getAlertJS());
		return findForward(actionMapping, form);
	}

	/** 存进数据库: 新的新增, 已有的修改, 再存关联的明细 */
	public void saveForm(MetaActionForm form, HttpServletRequest request) {
		// Rights are checked first, admins excepted. A GeneralFailureException passes its own
		// message to the page, while any other failure shows a generic one.
		try {
			if (!form.getCurruser().isAdmin() && !form.getUright().canEdit())
				throw new GeneralFailureException("你无权做此操作!");
			BaseCommand cmd = getCommand(form);
			MetaObject metaObject = form.getMetaObject();
			cmd.setMetaobject(metaObject);
			// isEmpty picks insert for a new record and update for a saved one.
			if (metaObject.isEmpty())
				cmd.insertObject();
			else
				cmd.updateObject();
			// Linked details are saved only for DividePageForm forms, and only after the main
			// record has been written.
			if (form instanceof DividePageForm)
				saveLinkMetaObject((DividePageForm) form);
			metaObject.initObjects();
			form.setEvent_bak("update");
		} catch (GeneralFailureException e) {
			logger.error(e);
			form.setErrmessage(e.getMessage());
			Debuger.handle(e);
		} catch (Exception e) {
			logger.error(e);
			form.setErrmessage("无法保存资料!");
			Debuger.handle(e);
		}
	}

	/** 存档后另外存的明细, 由画面重写 */
	public void saveLinkMetaObject(DividePageForm form) {
	}

	/** 复制: 新的单据, 明细作为新行 */
	public ActionForward executeCopy(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// The copy comes from colon and colondetail; its code is set to null, so insertObject
		// generates a new one when it is saved.
		MetaObject orgobj = form.getMetaObject().colon();
		orgobj.colondetail();
		orgobj.id = null;
		orgobj.setCode(null);
		orgobj.initObjects();
		form.setMetaObject(orgobj);
		form.setCurrbillstatus("1");
		return findForward(actionMapping, form);
	}

	/**
	 * Subclasses that need the request override this overload; the others override
	 * updateMaster(form).
	 */
	public void updateMaster(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
		updateMaster(form);
	}

	/** 修改表头的一个栏位, 由画面重写 */
	public void updateMaster(MetaActionForm form) {
	}

	/** 修改明细的一个栏位, 由画面重写; 这里保证明细最后有一个空行 */
	public void updateDetail(MetaActionForm form) {
		initDetail(form);
	}

	public void initDetail(MetaActionForm form) {
		form.initDetail(form.getDetail_current());
	}

	/** 在当前行前插入一个空行 */
	public String insertDetail(MetaActionForm form) {
		// Returning null means no error; a subclass may return a message, which executeEvent shows
		// as an alert.
		int ni = form.getDetail_current();
		List list = form.getMetaObject().getDetailList(ni);
		// The position is clamped into 0..size, so a negative row inserts at the top and a row
		// past the end appends; for example size 3 and real row 7 give row 3.
		int row = Math.max(0, Math.min(form.getCurrentRealrow(), list.size()));
		list.add(row, form.getMetaObject().createDetailMetaObject(ni));
		form.getMetaObject().updatePageInfo(ni, row);
		return null;
	}

	/** 删除当前行; 单独存档的明细交给 deleteMapDetail */
	public void deleteDetail(MetaActionForm form) {
		// Detail kinds listed by getMapKindDetail go to deleteMapDetail, which also deletes from
		// the database; other kinds are only removed from the list held on the form.
		int ni = form.getDetail_current();
		int[] kinds = getMapKindDetail();
		for (int i = 0; kinds != null && i < kinds.length; i++) {
			if (kinds[i] == ni) {
				deleteMapDetail(form);
				return;
			}
		}
		List list = form.getMetaObject().getDetailList(ni);
		// An out-of-range row deletes nothing, but the list is still re-initialised, the page
		// position reset and currentrow set to -1.
		if (form.getCurrentRealrow() >= 0 && form.getCurrentRealrow() < list.size())
			list.remove(form.getCurrentRealrow());
		form.initDetail(ni);
		// Paging stays near the deleted row, with a floor of 0.
		form.getMetaObject().updatePageInfo(ni, Math.max(form.getCurrentRealrow(), 0));
		form.setCurrentrow(-1);
	}

	/** 单独存档的明细: 删除当前行, 已存的从数据库删除 */
	public void deleteMapDetail(MetaActionForm form) {
		// The row leaves the list first, and only a row already saved, not empty and with an id,
		// is then deleted from the database; clearMaster runs before the delete, as prepareSave
		// does before a save.
		int ni = form.getDetail_current();
		List list = form.getMetaObject().getDetailList(ni);
		if (form.getCurrentRealrow() >= 0 && form.getCurrentRealrow() < list.size()) {
			MetaObject one = (MetaObject) list.remove(form.getCurrentRealrow());
			if (!one.isEmpty() && one.getId() != null) {
				one.clearMaster();
				getCommand(form).getDAO().delete(one);
			}
		}
		form.initDetail(ni);
		// Unlike deleteDetail, paging goes back to the first row.
		form.getMetaObject().updatePageInfo(ni, 0);
		form.setCurrentrow(-1);
	}

	/** 单独存档的明细的序号, 由画面重写 */
	public int[] getMapKindDetail() {
		return null;
	}

	public ActionForward executeConfirm(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Admins skip the right check. currbillstatus is reset only when doConfirm returns true,
		// and the base doConfirm returns false, so a screen that does not override it changes
		// nothing.
		if (!form.getCurruser().isAdmin() && !form.getUright().canConfirm())
			form.setErrmessage("你无权做此操作!");
		else if (doConfirm(form))
			form.setCurrbillstatus("0");
		if (form.getErrmessage() != null)
			form.setRefreshCode(form.getAlertJS());
		return findForward(actionMapping, form);
	}

	public ActionForward executeUnConfirm(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// The unconfirm right was already checked in execute before this runs.
		if (doUnConfirm(form))
			form.setCurrbillstatus("0");
		if (form.getErrmessage() != null)
			form.setRefreshCode(form.getAlertJS());
		return findForward(actionMapping, form);
	}

	/** 审核前要先存档: 还没存过的单据 */
	public boolean needSaveBefConfirm(MetaActionForm form) {
		return form.getMetaObject().isEmpty();
	}

	/** 审核, 由单据画面重写 */
	public boolean doConfirm(MetaActionForm form) {
		return false;
	}

	/** 反审核, 由单据画面重写 */
	public boolean doUnConfirm(MetaActionForm form) {
		return false;
	}

	/** 打印: 单据状态可以打印时, 请页面按打印类型 (PRINT_TYPE) 打印所选的明细行 */
	public ActionForward executePrint(ActionMapping actionMapping, MetaActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Both values are escaped for a JavaScript string before going into the doPrint call; on
		// an error the alert below replaces that script.
		String printtype = request.getParameter("PRINT_TYPE");
		if (!isCanPrint(form, request))
			form.setErrmessage("单据尚未审核到可以打印的状态!");
		else
			form.setRefreshCode("doPrint('" + StringEscapeUtils.escapeJavaScript(printtype) + "','"
					+ StringEscapeUtils.escapeJavaScript(getBillPrintSeqs(form, request.getParameter("BILL_TYPE"), printtype)) + "');");
		if (form.getErrmessage() != null)
			form.setRefreshCode(form.getAlertJS());
		return findForward(actionMapping, form);
	}

	/** 单据的状态是否可以按这种类型打印, 由单据画面重写 */
	public boolean isCanPrint(MetaActionForm form, HttpServletRequest request) {
		return true;
	}

	/** 打印时要带的明细行参数, 由单据画面重写 */
	public String getBillPrintSeqs(MetaActionForm form, String billtype, String printtype) {
		return "";
	}

	/** 是库存单据或维修单, 可以按单号载入 */
	public boolean isINVBillOrSvBill() {
		return false;
	}

	/**
	 * 按当前栏位值(编号)查档案: 空值得空档案, 找不到时弹出选择窗口并给出错误信息
	 */
	public MetaRtn loadMetaByCode(MetaActionForm form, boolean isdetail, MetaObject emptyobj, String title, String url, String funid, String listname, int width, int height) {
		// Three outcomes: an empty value returns emptyobj after initMaster so the caller can set
		// an empty record; a code with no match returns a null object with an error and a popup
		// filtered by the typed text; a match comes back from loadByCode with its linked records
		// initialised. The value is trimmed first, so " A01 " looks up A01.
		MetaRtn metartn = new MetaRtn();
		try {
			String value = form.getCurrentfieldvalue() == null ? "" : form.getCurrentfieldvalue().trim();
			if (value.length() == 0) {
				emptyobj.initMaster();
				metartn.setMetaObject(emptyobj);
				return metartn;
			}
			emptyobj.setCode(value);
			MetaObject obj = getCommand(form).loadByCode(emptyobj);
			if (obj == null) {
				// The popup is opened on the field that had focus, with the typed text as its
				// filter.
				setPopSelectWin(form.getCurrentfocusfield(), listname, "mfilter=" + value, form);
				metartn.setErrmessage(title + "不存在，请双击或按F2查询!");
			}
			metartn.setMetaObject(obj);
		} catch (Exception e) {
			Debuger.handle(e);
			metartn.setErrmessage("读取" + title + "资料发生错误!");
		}
		return metartn;
	}

	/**
	 * 按当前栏位值找员工: 编号相同的, 否则名字相同的; 找不到时对象为 null (提示由调用者决定)
	 */
	public MetaRtn loadStaffByMatch(MetaActionForm form, MS_Staff_Base emptyobj) {
		// The code is tried before the name, and among several staff with the same name the lowest
		// id wins. Unlike loadMetaByCode there is no popup or message, and database errors are not
		// caught here.
		MetaRtn metartn = new MetaRtn();
		String value = form.getCurrentfieldvalue() == null ? "" : form.getCurrentfieldvalue().trim();
		if (value.length() == 0)
			return metartn;
		emptyobj.setCode(value);
		MetaObject staff = getCommand(form).loadByCode(emptyobj);
		if (staff == null)
			staff = (MetaObject) getCommand(form).getDAO().selectFirstByParams("from MS_Staff_Base vo where vo.staff_name = ?1 order by vo.id", value);
		metartn.setMetaObject(staff);
		return metartn;
	}

	public MetaRtn loadDept(MetaActionForm form, boolean isdetail) {
		return loadMetaByCode(form, isdetail, new MS_Dept(), "部门", "msdeptAction.do?", "999_001", "deptlist", 400, 300);
	}

	public MetaRtn loadProductByCode(MetaActionForm form, MS_Product emptyobj) {
		return loadMetaByCode(form, true, emptyobj, "商品", "msproductAction.do?", "001_021", "productlist", 800, 600);
	}

	public MetaRtn loadVehicleProductByCode(MetaActionForm form, MS_Product emptyobj) {
		return loadMetaByCode(form, true, emptyobj, "车型", "vehicleproductAction.do?", "001_040_003", "vehicleproductlist", 800, 600);
	}

	public MetaRtn loadServiceItemByCode(MetaActionForm form, MS_ServiceItem emptyobj) {
		return loadSVItemByCode(form, emptyobj);
	}

	public MetaRtn loadSVItemByCode(MetaActionForm form, MS_ServiceItemBase emptyobj) {
		return loadMetaByCode(form, true, emptyobj, "维修项目", "msserviceitemAction.do?", "001_041", "serviceitemlist", 800, 600);
	}

	/**
	 * 档案不存在时: 有维护权限的用户请页面确认是否新增, 返回 true; 否则返回 false
	 */
	public boolean setConfirmNeedCreate(String message, String url, String funid, String title, String listname, MetaActionForm form, int width, int height) {
		// The right is checked against funid, the module of the screen that would create the
		// record, not this screen's own right. The script asks for confirmation, then opens url
		// with event=new and the typed value as parentinputvalue.
		if (!form.getCurruser().isAdmin() && !new UserRight((String) form.getCurruser().getModuledetail().get(funid)).canEdit())
			return false;
		form.setRefreshCode(new StringBuilder("if(confirm('").append(StringEscapeUtils.escapeJavaScript(message)).append("')){openWin('")
				.append(StringEscapeUtils.escapeJavaScript(url)).append("&event=new&parentinputvalue=")
				.append(StringEscapeUtils.escapeJavaScript(form.getCurrentfieldvalue())).append("','").append(title).append("','").append(listname)
				.append("',").append(width).append(",").append(height).append(");}").toString());
		return true;
	}

	/** 请页面弹出选择窗口 */
	public void setPopSelectWin(String field, String listname, String filter, MetaActionForm form) {
		// Replaces any refresh script already set on the form.
		form.setRefreshCode(new StringBuilder("popSelectWin('").append(field).append("','").append(listname).append("','")
				.append(StringEscapeUtils.escapeJavaScript(filter)).append("');").toString());
	}

	/** 以 JSON 回传刷新代码、要刷新的栏位和错误信息 */
	public void doJason(MetaActionForm form, HttpServletResponse response) {
		// The object is built by hand: refreshCode, errmessage (empty when null), updatelist as an
		// array of field and value pairs with null values written as empty strings, and
		// detailTableId for detail-table forms. For example one pair gives
		// {"refreshCode":"","errmessage":"","updatelist":[["f","v"]]}.
		StringBuilder json = new StringBuilder("{\"refreshCode\":\"").append(StringEscapeUtils.escapeJavaScript(form.getRefreshCode()))
				.append("\",\"errmessage\":\"").append(StringEscapeUtils.escapeJavaScript(StringUtils.defaultString(form.getErrmessage()))).append("\",\"updatelist\":[");
		for (int i = 0; i < form.getUpdatelist().size(); i++) {
			String[] one = form.getUpdatelist().get(i);
			json.append(i == 0 ? "" : ",").append("[\"").append(StringEscapeUtils.escapeJavaScript(one[0])).append("\",\"")
					.append(StringEscapeUtils.escapeJavaScript(StringUtils.defaultString(one[1]))).append("\"]");
		}
		json.append("]");
		if (form instanceof MS_DetailTableForm)
			json.append(",\"detailTableId\":\"").append(((MS_DetailTableForm) form).getDetailTableId()).append("\"");
		// The content type is set before getWriter so that the writer uses UTF-8.
		response.setContentType("application/json;charset=UTF-8");
		try {
			PrintWriter out = response.getWriter();
			out.print(json.append("}"));
			out.flush();
		} catch (IOException e) {
			Debuger.handle(e);
		}
	}

	/**
	 * Subclasses may override this; the base writes doJason's JSON.
	 */
	public void doRespondAjax(MetaActionForm form, HttpServletResponse response) {
		doJason(form, response);
	}
}
