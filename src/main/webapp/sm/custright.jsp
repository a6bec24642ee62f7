<%@ page contentType="text/html;charset=UTF-8" import="java.util.List,com.beltavia.sm.form.MS_CustomerActionForm,com.beltavia.sm.objects.pojo.MS_CustMdlDtl,org.apache.struts.Globals,org.apache.struts.action.ActionMapping,org.apache.commons.lang.StringEscapeUtils" %><%
	// 登录帐号的模块权限
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	MS_CustomerActionForm f = (MS_CustomerActionForm) session.getAttribute(mapping.getAttribute());
	List funs = f.getAllFunList();
%><html><head><title>帐号权限</title></head><body>
<div id="errmessage"><%= f.getErrmessage() == null ? "" : StringEscapeUtils.escapeHtml(f.getErrmessage()) %></div>
<div id="acct"><%= f.getLoginAcct() == null ? "" : StringEscapeUtils.escapeHtml(f.getLoginAcct().getNet_user_id()) %></div>
<table id="funs"><% for (int i = 0; funs != null && i < funs.size(); i++) { MS_CustMdlDtl one = (MS_CustMdlDtl) funs.get(i); %>
<tr><td><%= one.getFun_id() %></td><td><%= StringEscapeUtils.escapeHtml(one.getFun_name()) %></td><td><%= one.getRight() %></td><td><%= one.getSetRight() == null ? "" : one.getSetRight() %></td></tr><% } %>
</table>
<script type="text/javascript"><%= f.getRefreshCode() == null ? "" : f.getRefreshCode() %></script>
</body></html>
