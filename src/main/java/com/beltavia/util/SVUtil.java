/*
 * Both methods follow one fallback rule. A null price type, or a special field left null, gives
 * the standard field, so the result is null only when the standard field is null too.
 */
package com.beltavia.util;

import com.beltavia.autoservice.objects.po.MS_ServiceItemBase;

/**
 * 维修项目按客户的工时价格类型取工时和金额: 1 保险, 2 索赔, 其它为标准; 没有设的用标准
 */
public class SVUtil {
	public static Double getSVItemHour(MS_ServiceItemBase item, Integer price_type) {
		Double hour = null;
		if (price_type != null && price_type.intValue() == 1)
			hour = item.getBx_man_hour();
		else if (price_type != null && price_type.intValue() == 2)
			hour = item.getSb_man_hour();
		// Example: price type 2 on an item with no claim hours returns its standard hours.
		return hour == null ? item.getStd_man_hour() : hour;
	}

	public static Double getSVItemAmt(MS_ServiceItemBase item, Integer price_type) {
		Double amt = null;
		if (price_type != null && price_type.intValue() == 1)
			amt = item.getBx_amt();
		else if (price_type != null && price_type.intValue() == 2)
			amt = item.getSb_amt();
		return amt == null ? item.getStd_amt() : amt;
	}
}
