<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>汽车服务前台</title></head><body>
<ul>
	<li><a href="mscustomerAction.do?event=new">客户 (MS_CustomerAction)</a></li>
	<li><a href="mscustomerexpAction.do?event=new">潜在客户 (MS_CustomerExpAction)</a></li>
	<li><a href="mssvbillAction.do?event=new">维修单 (MS_SVBillAction)</a></li>
	<li><a href="mssvbilloutmaterialAction.do?event=new">维修领料 (MS_SVBillAction, MS_SVBillOutMaterialForm)</a></li>
</ul>
</body></html>
