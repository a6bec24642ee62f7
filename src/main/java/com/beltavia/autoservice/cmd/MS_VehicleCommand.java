/*
 * Looks up a vehicle record by its trimmed VIN. When several share the VIN, the lowest id wins.
 */
package com.beltavia.autoservice.cmd;

import com.beltavia.autoservice.objects.po.MS_Vehicle;
import com.beltavia.basic.cmd.BaseCommand;

/**
 * 车辆档案的存取
 */
public class MS_VehicleCommand extends BaseCommand {

	/** 车架号 (VIN) 相同的车辆, 有多辆时取最早建档的; 没有或 VIN 为空时为 null */
	public MS_Vehicle getVehicleByVinNo(String vin_no) {
		// A null or blank VIN returns null without touching the database.
		if (vin_no == null || vin_no.trim().length() == 0)
			return null;
		return (MS_Vehicle) getDAO().selectFirstByParams(
				"select vo from com.beltavia.autoservice.objects.po.MS_Vehicle vo where vo.vin_no = ?1 order by vo.id", vin_no.trim());
	}
}
