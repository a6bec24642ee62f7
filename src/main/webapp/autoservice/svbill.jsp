<%@ page contentType="text/html;charset=UTF-8" import="java.util.List,com.beltavia.basic.MetaActionForm,org.apache.struts.Globals,org.apache.struts.action.ActionMapping,org.apache.commons.lang.StringEscapeUtils" %><%
	// 维修单画面: 表头, 四个明细 (项目、领料、退料、费用), 回访项目, 合计, 错误信息和刷新代码
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	MetaActionForm f = (MetaActionForm) session.getAttribute(mapping.getAttribute());
	request.setAttribute("f", f);
	request.setAttribute("m", f.getMetaObject());
	String action = request.getContextPath() + mapping.getPath() + ".do";
%><html><head><title>维修单</title>
<script type="text/javascript">
function send(event, field, value, detail, row) {
	var form = document.forms[0];
	form.event.value = event; form.currentfield.value = field || ''; form.currentfieldvalue.value = value || '';
	form.currentfocusfield.value = field || ''; form.detail_current.value = detail || 0; form.currentrow.value = row == null ? -1 : row;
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
<tr><td>单号</td><td id="code">${m.code}</td><td>ID</td><td id="id">${m.id}</td><td>单据类型</td><td id="billtype">${m.billtype}</td><td>状态</td><td id="bill_status">${m.bill_status}</td></tr>
<tr><td>车牌</td><td><input id="metaObject.vehicle.code" value="${m.vehicle.code}" onchange="send('update','vehicle',this.value)"/></td>
<td>客户</td><td id="cust">${m.cust.code} ${m.cust.cust_name}</td><td>送修人</td><td id="driver_name">${m.driver_name}</td><td>进厂日期</td><td id="in_date">${m.in_date}</td></tr>
<tr><td>工时费</td><td id="gs_amt">${m.gs_amt}</td><td>材料费</td><td id="cl_amt">${m.cl_amt}</td><td>其他费用</td><td id="orther_cost">${m.orther_cost}</td><td>合计</td><td id="ttl_amt">${m.ttl_amt}</td></tr>
<tr><td>客户自付</td><td id="cust_amt">${m.cust_amt}</td><td>保险</td><td id="bx_amt">${m.bx_amt}</td><td>索赔</td><td id="sb_amt">${m.sb_amt}</td><td>应收</td><td id="ar_amt">${m.ar_amt}</td></tr>
<tr><td>税额</td><td id="tax_amt">${m.tax_amt}</td><td>含税</td><td id="tax_flag">${m.tax_flag}</td><td>会员卡</td><td id="associatorl">${m.associatorl.code}</td><td>报价单</td><td id="bj_bill_id">${m.bj_bill_id}</td></tr>
</table>
<%
	String[] names = { "维修项目", "领料", "退料", "费用" };
	for (int ni = 0; ni < names.length; ni++) {
		List list = f.getMetaObject().getDetailList(ni);
		if (list == null) continue;
%><h4><%= names[ni] %></h4><table id="detail<%= ni %>"><%
		for (int r = 0; r < list.size(); r++) {
			pageContext.setAttribute("row", list.get(r));
%><tr><td><%= r %></td><td>${row.id}</td><td><%= StringEscapeUtils.escapeHtml(describe(list.get(r))) %></td></tr><%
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
		if (row instanceof com.beltavia.autoservice.objects.po.MS_SVItemDetail) {
			com.beltavia.autoservice.objects.po.MS_SVItemDetail o = (com.beltavia.autoservice.objects.po.MS_SVItemDetail) row;
			return o.getSv_item().getCode() + " " + o.getSv_item_name() + " " + o.getAmount() + " " + o.getAcct_type();
		}
		if (row instanceof com.beltavia.inv.objects.po.MS_INVBillDetail) {
			com.beltavia.inv.objects.po.MS_INVBillDetail o = (com.beltavia.inv.objects.po.MS_INVBillDetail) row;
			return o.getProduct().getCode() + " " + o.getQty() + " " + o.getAmount();
		}
		if (row instanceof com.beltavia.autoservice.objects.po.MS_SVCostDetail) {
			com.beltavia.autoservice.objects.po.MS_SVCostDetail o = (com.beltavia.autoservice.objects.po.MS_SVCostDetail) row;
			return o.getCost().getDescription() + " " + o.getAmt();
		}
		return "";
	}
%>
