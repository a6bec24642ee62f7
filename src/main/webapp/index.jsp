<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>汽车服务前台</title></head><body>
<ul>
	<li><a href="mscustomerAction.do?event=new">客户 (MS_CustomerAction)</a></li>
	<li><a href="mscustomerexpAction.do?event=new">潜在客户 (MS_CustomerExpAction)</a></li>
</ul>
</body></html>
