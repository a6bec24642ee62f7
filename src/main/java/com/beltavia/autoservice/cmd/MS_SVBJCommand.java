/*
 * Writes a quote's status with one HQL update by id, without loading or saving the quote object.
 */
package com.beltavia.autoservice.cmd;

import com.beltavia.basic.cmd.BaseCommand;

/**
 * 报价单 (预约) 的存取
 */
public class MS_SVBJCommand extends BaseCommand {

	/** 写预约的到店状态: 3 按时到店, 4 超时到店 */
	public void updateStauts(Integer status, Long id) {
		getDAO().executeHQL("update com.beltavia.autoservice.objects.po.MS_SVBJMaster vo set vo.status = ?1 where vo.id = ?2", status, id);
	}
}
