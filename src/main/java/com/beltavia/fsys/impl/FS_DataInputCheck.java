/*
 * Checks a service bill imported from another system before settlement. The bill must carry an
 * external bill number, and each header total must match the sum of its detail rows. Any failure
 * is reported by throwing GeneralFailureException with a message for the user.
 */
package com.beltavia.fsys.impl;

import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVCostDetail;
import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.inv.objects.po.MS_INVBillDetail;

import java.util.List;

/**
 * 从其他系统导入的单据在结算前的数据检查
 */
public class FS_DataInputCheck {

	/**
	 * 其他系统来的工单: 必须带系统外单号; 表头的工时费、材料费、其它费用和总金额必须等于明细之和
	 * (相差 0.01 以内), 不符时抛出提示
	 */
	public static void checkSvbillFromOtherSys(MS_SVBill bill) {
		if (bill.getF_bill_no() == null || bill.getF_bill_no().trim().length() == 0)
			throw new GeneralFailureException("其他系统导入的单据没有系统外单号，不可结算!");
		// Detail lists 0, 1 and 3 feed the three amounts; list 2 is not summed.
		double gs = sum(bill.getDetailList(0));
		double cl = sum(bill.getDetailList(1));
		double other = sum(bill.getDetailList(3));
		check("工时费", bill.getGs_amt(), gs);
		check("材料费", bill.getCl_amt(), cl);
		check("其它费用", bill.getOrther_cost(), other);
		// The grand total is compared with the sum of the three row sums, not with the three
		// header amounts.
		check("总金额", bill.getTtl_amt(), gs + cl + other);
	}

	private static void check(String name, Double ttl, double rows) {
		double t = ttl == null ? 0 : ttl.doubleValue();
		// The tolerance is 0.005: a header of 100.00 passes against rows of 100.004 but fails
		// against 100.01, and a null header counts as 0. The message rounds the row sum to two
		// places, so 123.456 shows as 12346 / 100.0 = 123.46.
		if (Math.abs(t - rows) > 0.005)
			throw new GeneralFailureException("其他系统导入的单据" + name + "合计(" + t + ")与明细之和(" + Math.round(rows * 100) / 100.0 + ")不符，不可结算!");
	}

	/** 明细非空行的金额之和 (其它费用行的金额在 amt) */
	private static double sum(List list) {
		double s = 0;
		for (int i = 0; list != null && i < list.size(); i++) {
			MetaObject one = (MetaObject) list.get(i);
			if (one.isEmpty())
				continue;
			// A row that is neither an item nor an inventory detail must be an MS_SVCostDetail, or
			// the cast throws; a null amount adds 0.
			Double a = one instanceof MS_SVItemDetail ? ((MS_SVItemDetail) one).getAmount()
					: one instanceof MS_INVBillDetail ? ((MS_INVBillDetail) one).getAmount() : ((MS_SVCostDetail) one).getAmt();
			s += a == null ? 0 : a.doubleValue();
		}
		return s;
	}
}
