package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 跟进计划的跟进记录; TRACK_ID 由 MS_CustTrack 的 trackdetaillist 维护
 */
public class MS_CustTrackDetail extends MetaObject {
	private static final long serialVersionUID = 1L;
}
