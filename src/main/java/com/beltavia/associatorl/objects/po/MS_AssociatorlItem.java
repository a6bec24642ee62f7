package com.beltavia.associatorl.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 会员卡的消费项目: 卡内买下的维修项目或材料的次数、已用次数和卡内单价;
 * 行 id 即工单明细的 card_seq (只用查询读, 没有存取方法)
 */
public class MS_AssociatorlItem extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 会员卡 id */
	private Long associatorl;

	/** 维修项目 id, 材料行为空 */
	private Long serviceitem;

	/** 材料 (商品) id, 项目行为空 */
	private Long product;

	/** 买下的次数 (数量) */
	private Double qty;

	/** 已用次数 */
	private Double used_qty;

	/** 卡内单价 */
	private Double price;
}
