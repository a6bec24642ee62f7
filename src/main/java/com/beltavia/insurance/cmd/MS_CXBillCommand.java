/*
 * Finds the one claim record for a service bill. The form's bill id is trimmed and parsed, and the
 * first MS_CXBillMaster whose svbill has that id is loaded (lowest id first) and has its
 * associations filled.
 */
package com.beltavia.insurance.cmd;

import com.beltavia.basic.cmd.BaseCommand;
import com.beltavia.insurance.form.MS_CXBillForm;
import com.beltavia.insurance.objects.po.MS_CXBillMaster;

/**
 * 出险档案的存取; 一张工单最多一份出险档案
 */
public class MS_CXBillCommand extends BaseCommand {

	/** 表单所指工单 (sv_bill_id) 的出险档案, 没有则为 null */
	public MS_CXBillMaster loadBySvBill(MS_CXBillForm form) {
		String id = form.getSv_bill_id();
		if (id == null || id.trim().length() == 0)
			return null;
		// Text that is not a number makes Long.valueOf throw NumberFormatException.
		return executeBySVid(Long.valueOf(id.trim()));
	}

	/** 工单 svid 的出险档案, 没有则为 null */
	public MS_CXBillMaster executeBySVid(Long svid) {
		if (svid == null)
			return null;
		MS_CXBillMaster one = (MS_CXBillMaster) getDAO().selectFirstByParams(
				"select vo from com.beltavia.insurance.objects.po.MS_CXBillMaster vo where vo.svbill.id = ?1 order by vo.id", svid);
		if (one != null)
			one.initMaster();
		return one;
	}
}
