package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 客户通知单: 对某车辆或某客户要提醒的事项, 及在领料、派工、结算时是否提醒 ("1" 为提醒);
 * 工单只查有没有 (只用查询读, 没有存取方法)
 */
public class MS_CustNote extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 车辆 id */
	private Long vehicle;

	/** 客户 id */
	private Long customer;

	/** 提醒的内容 */
	private String content;

	/** 领料时提醒 */
	private String cl_remind;

	/** 派工时提醒 */
	private String pg_remind;

	/** 结算时提醒 */
	private String js_remind;
}
