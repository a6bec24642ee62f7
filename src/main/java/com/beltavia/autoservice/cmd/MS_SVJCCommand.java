/*
 * Finds the check-in inspection sheet for a repair bill's vehicle, matched on the trimmed vehicle
 * code and taking the highest id. The sheet comes back initialized, or null when none is found.
 */
package com.beltavia.autoservice.cmd;

import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVJCMaster;
import com.beltavia.basic.cmd.BaseCommand;

/**
 * 接车检查单的存取
 */
public class MS_SVJCCommand extends BaseCommand {

	/** 工单车辆 (按车牌) 最近录入的一张接车检查单, 没有则为 null */
	public MS_SVJCMaster getSVJCMasterByVehicle(MS_SVBill bill) {
		// A missing vehicle, a null code or a blank code returns null before any query runs.
		if (bill.getVehicle() == null || bill.getVehicle().getCode() == null || bill.getVehicle().getCode().trim().length() == 0)
			return null;
		MS_SVJCMaster one = (MS_SVJCMaster) getDAO().selectFirstByParams(
				"select vo from com.beltavia.autoservice.objects.po.MS_SVJCMaster vo where vo.vehicle.code = ?1 order by vo.id desc",
				bill.getVehicle().getCode().trim());
		// initMaster runs only on a found sheet, so a null result passes straight through.
		if (one != null)
			one.initMaster();
		return one;
	}
}
