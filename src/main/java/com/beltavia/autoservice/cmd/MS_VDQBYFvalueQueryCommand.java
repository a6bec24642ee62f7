/*
 * Tells whether a vehicle has a usable periodic-maintenance package by querying for the id of any
 * matching row.
 */
package com.beltavia.autoservice.cmd;

import com.beltavia.basic.cmd.BaseCommand;
import com.beltavia.util.DateUtil;

/**
 * 车辆定保套餐 (MS_VDQBYFvalue) 的查询
 */
public class MS_VDQBYFvalueQueryCommand extends BaseCommand {

	/** 车辆有还可用的定保套餐: 有一行剩余次数大于 0 且未过有效期 (有效期空为不限) */
	public boolean isHaveDqby(Long vehicle_id) {
		// A null id returns false without a query.
		if (vehicle_id == null)
			return false;
		// Null qty and used_qty both count as 0. A row with qty 3 and used_qty 3 therefore fails
		// the test.
		return getDAO().selectFirstByParams("select vo.id from com.beltavia.autoservice.objects.po.MS_VDQBYFvalue vo where vo.vehicle = ?1"
				+ " and coalesce(vo.qty, 0) > coalesce(vo.used_qty, 0) and (vo.end_date is null or vo.end_date >= ?2)",
				vehicle_id, DateUtil.getTodayFormat()) != null;
	}
}
