<%@ page contentType="text/html;charset=UTF-8" import="com.beltavia.basic.MetaActionForm,org.apache.struts.Globals,org.apache.struts.action.ActionMapping,org.apache.commons.lang.StringEscapeUtils" %><%
	// 栏位修改的回应: 只回传要刷新的栏位和刷新代码, 由隐藏框架交给画面
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	MetaActionForm f = (MetaActionForm) session.getAttribute(mapping.getAttribute());
%><html><body><script type="text/javascript">
var updates = [<% for (int i = 0; i < f.getUpdatelist().size(); i++) { String[] one = f.getUpdatelist().get(i); %><%= i == 0 ? "" : "," %>["<%= StringEscapeUtils.escapeJavaScript(one[0]) %>", "<%= one[1] == null ? "" : StringEscapeUtils.escapeJavaScript(one[1]) %>"]<% } %>];
if (parent && parent.applyUpdates) parent.applyUpdates(updates);
<%= f.getRefreshCode() == null ? "" : f.getRefreshCode() %>
</script>
<div id="errmessage"><%= f.getErrmessage() == null ? "" : StringEscapeUtils.escapeHtml(f.getErrmessage()) %></div>
<ul id="updatelist"><% for (String[] one : f.getUpdatelist()) { %><li><%= StringEscapeUtils.escapeHtml(one[0]) %>=<%= StringEscapeUtils.escapeHtml(one[1]) %></li><% } %></ul>
</body></html>
