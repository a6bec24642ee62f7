/*
 * Reads and checks customer records through the inherited DAO: loading with the department rows,
 * guards against stopping a customer who still has a balance or reusing a licence number or online
 * account, removal of a replaced supplier price row, and the module permission list for a login
 * account.
 */
package com.beltavia.sm.cmd;

import com.beltavia.basic.cmd.BaseCommand;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_CustLoginAcct;
import com.beltavia.sm.objects.po.MS_Customer;
import com.beltavia.sm.objects.po.MS_SupplierItemPrice;
import com.beltavia.sm.objects.pojo.MS_CustMdlDtl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户档案的存取
 */
public class MS_CustomerCommand extends BaseCommand {

	/** 客户和开启时一样带上部门列表, 各明细表有空行可以输入 (重新载入也用) */
	public MetaObject load(MetaObject obj) {
		MetaObject one = super.load(obj);
		// Only MS_Customer results get the department rows in detail list 6; any other type, or
		// null, is returned as loaded.
		if (one instanceof MS_Customer) {
			one.setDetailList(6, getCustDeptList(one.getId()));
			one.initDetail(6);
		}
		return one;
	}

	/** 有挂账余额的客户不能停用 */
	public boolean checkCanStopObj(MS_Customer customer) {
		if (customer.isEmpty())
			return true;
		Number amt = (Number) getDAO().selectFirstByParams("select vo.acct_amt from MS_Customer vo where vo.id = ?1", customer.getId());
		// A missing or zero balance allows stopping; any nonzero amount, e.g. 12.5 or -5.0, blocks
		// it.
		return amt == null || amt.doubleValue() == 0;
	}

	/** 别的客户已用了这个证件号码时返回提示 */
	public String checkExistsLicNO(String lic_no, Long id) {
		// A null or blank number is never reported as a duplicate and no query runs.
		if (lic_no == null || lic_no.trim().length() == 0)
			return null;
		// For an unsaved customer (id null) every match counts; otherwise the customer's own row
		// is excluded so saving it again is not flagged.
		List list = id == null
				? getDAO().queryByParams("select vo.cust_name from MS_Customer vo where vo.drive_lic_no = ?1", lic_no)
				: getDAO().queryByParams("select vo.cust_name from MS_Customer vo where vo.drive_lic_no = ?1 and vo.id <> ?2", lic_no, id);
		// Only the first matching customer name goes into the message.
		return list.isEmpty() ? null : "客户[" + list.get(0) + "]已使用相同的证件号码,请检查";
	}

	/** 别的登录帐号已用了这个网上帐号时返回提示 */
	public String checkExistsNetUserId(String net_user_id, MS_CustLoginAcct acct) {
		// acct is dereferenced, so it must be non-null; an unsaved account (id null) is compared
		// against all accounts, a saved one against all but itself.
		List list = acct.getId() == null
				? getDAO().queryByParams("select vo.id from MS_CustLoginAcct vo where vo.net_user_id = ?1", net_user_id)
				: getDAO().queryByParams("select vo.id from MS_CustLoginAcct vo where vo.net_user_id = ?1 and vo.id <> ?2", net_user_id, acct.getId());
		return list.isEmpty() ? null : "网上帐号已被使用,请检查";
	}

	/** 换了商品的价格行: 删除原商品的那一行 */
	public void deleteSupplierItemPrice_bak(MS_SupplierItemPrice object) {
		// Both the row id and the backed-up item id must match, so a row whose item id no longer
		// equals the backup is left in place.
		getDAO().executeHQL("delete from MS_SupplierItemPrice vo where vo.id = ?1 and vo.item.id = ?2", object.getId(), object.getItem_id_bak());
	}

	/** 客户登录帐号可用的所有模块, 带上这个帐号已设的权限 */
	public List getAllCustFunList(MS_Customer customer, Long cust_acct_id) throws SQLException {
		// The left join keeps every module even when the account has no right set for it; such
		// rows get null from column 4, so their set right is null.
		ResultSet rs = getDAO().selectBySQL("select m.FUN_ID, m.FUN_NAME, m.USER_RIGHT, r.USER_RIGHT from CUST_MDL m"
				+ " left join CUST_MDL_RGT r on r.FUN_ID = m.FUN_ID and r.CUST_ACCT_ID = ? order by m.FUN_ID", cust_acct_id);
		List list = new ArrayList();
		// Rows are read in FUN_ID order into one MS_CustMdlDtl per module.
		while (rs.next()) {
			MS_CustMdlDtl one = new MS_CustMdlDtl();
			one.setFun_id(rs.getString(1));
			one.setFun_name(rs.getString(2));
			one.setRight(rs.getString(3));
			one.setSetRight(rs.getString(4));
			list.add(one);
		}
		return list;
	}

	/** 客户的部门列表 */
	public List getCustDeptList(Long cust_id) {
		return getDAO().queryByParams("from MS_CustDeptInfo vo where vo.customer = ?1 order by vo.id", cust_id);
	}
}
