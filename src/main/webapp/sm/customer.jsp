<%@ page contentType="text/html;charset=UTF-8" import="java.util.List,com.beltavia.basic.MetaActionForm,org.apache.struts.Globals,org.apache.struts.action.ActionMapping,org.apache.commons.lang.StringEscapeUtils" %><%
	// 客户和潜在客户画面: 表头栏位, 各明细表, 错误信息和刷新代码
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	MetaActionForm f = (MetaActionForm) session.getAttribute(mapping.getAttribute());
	request.setAttribute("f", f);
	request.setAttribute("m", f.getMetaObject());
	String action = request.getContextPath() + mapping.getPath() + ".do";
%><html><head><title>客户</title>
<script type="text/javascript">
function send(event, field, value, detail, row) {
	var form = document.forms[0];
	form.event.value = event; form.currentfield.value = field || ''; form.currentfieldvalue.value = value || '';
	form.currentfocusfield.value = field ? 'metaObject.' + field : ''; form.detail_current.value = detail || 0; form.currentrow.value = row == null ? -1 : row;
	form.target = (event == 'update' || event == 'updatedetail') ? 'hideframe' : '_self';
	form.submit();
}
function applyUpdates(updates) {
	for (var i = 0; i < updates.length; i++) { var e = document.getElementById(updates[i][0]); if (e) e.value = updates[i][1]; }
}
function popSelectWin(field, list, filter) {}
function openWin(url, title, list, w, h) { window.open(url, list, 'width=' + w + ',height=' + h); }
</script></head>
<body>
<form method="post" action="<%= action %>">
<input type="hidden" name="event"/><input type="hidden" name="currentfield"/><input type="hidden" name="currentfieldvalue"/>
<input type="hidden" name="currentfocusfield"/><input type="hidden" name="detail_current"/><input type="hidden" name="currentrow"/>
</form>
<div id="errmessage"><%= f.getErrmessage() == null ? "" : StringEscapeUtils.escapeHtml(f.getErrmessage()) %></div>
<% if (f.getMetaObject() != null) { %>
<table id="master">
<tr><td>编号</td><td id="code">${m.code}</td><td>ID</td><td id="id">${m.id}</td><td>类型</td><td id="type">${m.type}</td><td>状态</td><td id="jy_status">${m.jy_status}</td></tr>
<tr><td>名称</td><td><input id="metaObject.cust_name" value="${m.cust_name}" onchange="send('update','cust_name',this.value)"/></td>
<td>移动电话</td><td><input id="metaObject.mobile_tel" value="${m.mobile_tel}" onchange="send('update','mobile_tel',this.value)"/></td>
<td>固定电话</td><td><input id="metaObject.home_tel" value="${m.home_tel}" onchange="send('update','home_tel',this.value)"/></td>
<td>联系人</td><td><input id="metaObject.link_men" value="${m.link_men}" onchange="send('update','link_men',this.value)"/></td></tr>
<tr><td>证件号码</td><td><input id="metaObject.drive_lic_no" value="${m.drive_lic_no}" onchange="send('update','drive_lic_no',this.value)"/></td>
<td>生日</td><td><input id="metaObject.birthday" value="${m.birthday}" onchange="send('update','birthday',this.value)"/></td>
<td>地址</td><td><input id="metaObject.addr" value="${m.addr}" onchange="send('update','addr',this.value)"/></td>
<td>停用</td><td id="status">${m.status}</td></tr>
<tr><td>部门</td><td id="dept">${m.dept.code} ${m.dept.dept_name}</td><td>负责人</td><td id="staff">${m.staff.code} ${m.staff.staff_name}</td>
<td>客户类别</td><td id="cust_dtype">${m.cust_dtype.code} ${m.cust_dtype.description}</td><td>客户级别</td><td id="track_schedule">${m.track_schedule.code} ${m.track_schedule.description}</td></tr>
<tr><td>等级</td><td id="level">${m.level.description}</td><td>忠诚度</td><td id="zc_status">${m.zc_status.description}</td>
<td>区域</td><td id="area">${m.area.description}</td><td>下次回访</td><td id="next_date">${m.next_date}</td></tr>
<tr><td>信用额度</td><td id="credit_amt">${m.credit_amt}</td><td>销售折扣</td><td id="sale_agio">${m.sale_agio}</td>
<td>内部客户</td><td id="inner_cust">${m.inner_cust}</td><td>建档/修改</td><td id="create_m">${m.create_m} / ${m.last_m} ${m.last_m_time}</td></tr>
<tr><td>信息来源</td><td id="info_from">${m.customerexp.info_from.code} ${m.customerexp.info_from.description}</td>
<td>客户来源</td><td id="cust_from">${m.customerexp.cust_from.code} ${m.customerexp.cust_from.description}</td>
<td>意向车型</td><td id="item">${m.customerexp.item.code} ${m.customerexp.item.item_name}</td>
<td>车系/颜色</td><td id="v_series">${m.customerexp.v_series.description} / ${m.customerexp.color.description}</td></tr>
</table>
<%
	String[] names = { "商品价格", "联系人", "需求", "跟进", "改装项目", "登录帐号", "部门" };
	for (int ni = 0; ni < names.length; ni++) {
		List list = f.getMetaObject().getDetailList(ni);
		if (list == null) continue;
%><h4><%= names[ni] %></h4><table id="detail<%= ni %>"><%
		for (int r = 0; r < list.size(); r++) {
			pageContext.setAttribute("row", list.get(r));
%><tr><td><%= r %></td><td>${row.id}</td><td><%= StringEscapeUtils.escapeHtml(String.valueOf(describe(list.get(r)))) %></td></tr><%
		}
%></table><%
	}
} %>
<iframe name="hideframe" style="display:none"></iframe>
<script type="text/javascript"><%= f.getRefreshCode() == null ? "" : f.getRefreshCode() %></script>
</body></html>
<%!
	// 明细行的主要栏位
	static String describe(Object row) {
		if (row instanceof com.beltavia.sm.objects.po.MS_CustLinkInfo) {
			com.beltavia.sm.objects.po.MS_CustLinkInfo o = (com.beltavia.sm.objects.po.MS_CustLinkInfo) row;
			return o.getLink_man() + " " + o.getMobile_tel() + " main=" + o.getMain();
		}
		if (row instanceof com.beltavia.sm.objects.po.MS_CustDeptInfo) {
			com.beltavia.sm.objects.po.MS_CustDeptInfo o = (com.beltavia.sm.objects.po.MS_CustDeptInfo) row;
			return o.getDept().getDept_name() + " " + o.getStaff().getStaff_name() + " " + o.getZy_type_str();
		}
		if (row instanceof com.beltavia.sm.objects.po.MS_CustLoginAcct) {
			com.beltavia.sm.objects.po.MS_CustLoginAcct o = (com.beltavia.sm.objects.po.MS_CustLoginAcct) row;
			return o.getNet_user_id() + " " + o.getName();
		}
		if (row instanceof com.beltavia.sm.objects.po.MS_SupplierItemPrice) {
			com.beltavia.sm.objects.po.MS_SupplierItemPrice o = (com.beltavia.sm.objects.po.MS_SupplierItemPrice) row;
			return o.getItem().getCode() + " " + o.getPrice();
		}
		if (row instanceof com.beltavia.sm.objects.po.MS_CustNeedInfo) {
			com.beltavia.sm.objects.po.MS_CustNeedInfo o = (com.beltavia.sm.objects.po.MS_CustNeedInfo) row;
			return o.getItem().getCode() + " " + o.getV_series().getDescription() + " " + o.getColor().getDescription();
		}
		if (row instanceof com.beltavia.sm.objects.po.MS_CustGZInfo) {
			com.beltavia.sm.objects.po.MS_CustGZInfo o = (com.beltavia.sm.objects.po.MS_CustGZInfo) row;
			return o.getServiceitem_name() + " " + o.getGz_amt();
		}
		if (row instanceof com.beltavia.sm.objects.po.MS_CustTrack) {
			com.beltavia.sm.objects.po.MS_CustTrack o = (com.beltavia.sm.objects.po.MS_CustTrack) row;
			return o.getTrack_date() + " " + o.getRemark();
		}
		return "";
	}
%>
