package com.beltavia.autoservice.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 车辆定保套餐的一行: 买下的维修项目或材料的次数、已用次数、套餐价和有效期;
 * 行 id 即工单明细的 card_seq (只用查询读, 没有存取方法)
 */
public class MS_VDQBYFvalue extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 车辆 id */
	private Long vehicle;

	/** 维修项目 id, 材料行为空 */
	private Long serviceitem;

	/** 材料 (商品) id, 项目行为空 */
	private Long product;

	/** 买下的次数 (数量) */
	private Double qty;

	/** 已用次数 */
	private Double used_qty;

	/** 套餐内单价 */
	private Double price;

	/** 有效期至 yyyy/MM/dd (与单据日期同格式), 空为不限 */
	private String end_date;
}
