/*
 * Extends the customer command for prospective customers with their follow-up list and a duplicate
 * check by name and mobile number, limited to the current user's branch when one exists.
 */
package com.beltavia.sm.cmd;

import com.beltavia.sm.form.MS_CustomerExpForm;
import com.beltavia.sm.objects.po.MS_Customer;
import com.beltavia.sm.objects.po.MS_Dept;

import java.util.List;

/**
 * 潜在客户的存取
 */
public class MS_CustomerExpCommand extends MS_CustomerCommand {

	/** 潜在客户的跟进列表; kind 0 为全部, 其它为该状态的 */
	public List getTrackList(Long cust_id, int kind) {
		// kind 0 returns every plan of the customer; any other value returns only plans whose
		// status equals kind.
		if (kind == 0)
			return getDAO().queryByParams("from MS_CustTrack vo where vo.customer = ?1 order by vo.id", cust_id);
		return getDAO().queryByParams("from MS_CustTrack vo where vo.customer = ?1 and vo.status = ?2 order by vo.id", cust_id, kind);
	}

	/**
	 * 当前用户所在分公司(没有则全部)中同名同移动电话的客户, 没有则为 null
	 */
	public MS_Customer loadMS_CustomerFromCurruserSubcompany(MS_CustomerExpForm form, String mobile_tel, String cust_name) {
		MS_Dept subdept = form.getCurruser().getParentsubdept();
		// 不算正在编辑的这个客户
		Long id = form.getMetaObject().isEmpty() ? new Long(-1) : form.getMetaObject().getId();
		String hql = "from MS_Customer vo where vo.mobile_tel = ?1 and vo.cust_name = ?2 and vo.id <> ?3";
		List list = subdept == null || subdept.isEmpty()
				? getDAO().queryByParams(hql + " order by vo.id", mobile_tel, cust_name, id)
				: getDAO().queryByParams(hql + " and vo.dept.code like ?4 order by vo.id", mobile_tel, cust_name, id, subdept.getCode() + "%");
		if (list.isEmpty())
			return null;
		MS_Customer customer = (MS_Customer) list.get(0);
		// The first match by ascending id is initialised before being returned.
		customer.initMaster();
		return customer;
	}
}
