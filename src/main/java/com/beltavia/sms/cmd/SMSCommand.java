package com.beltavia.sms.cmd;

import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.cmd.BaseCommand;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Dept;
import com.beltavia.sms.objects.po.MS_SMSQueueS;
import com.beltavia.sms.objects.po.MS_SMSQueueSMobile;

import java.util.ArrayList;
import java.util.List;

/**
 * 待发短信的存取
 */
public class SMSCommand extends BaseCommand {

	/**
	 * 排入一条待发短信, 收信手机一行 (带车牌和单据编号, 供发送时套用)
	 *
	 * @param sendtime 定时发送的时间, 空为立即
	 * @param kind     短信类别 (数据字典 140) 的编号: 8 完工通知, 9 维修回访
	 * @param content  短信内容 (系统参数中的模板)
	 * @param title    标题
	 * @param unique   true 时同一单据同类别还有未发的短信就不再排入
	 * @param mobile   收信手机, 空则不排
	 * @param plate    车牌号
	 * @param billno   相关单据编号
	 * @param dept     发送的部门
	 */
	public void sendSMS(String sendtime, String kind, String content, String title, boolean unique, String mobile, String plate, String billno,
			MS_Dept dept) {
		if (mobile == null || mobile.trim().length() == 0)
			return;
		MS_DataSet type = new MS_DataSet(new Integer(140));
		type.setCode(kind);
		type = (MS_DataSet) loadByCode(type);
		if (type == null)
			throw new GeneralFailureException("短信类别[" + kind + "]不存在!");
		if (unique && billno != null && getDAO().selectFirstByParams("select m.id from com.beltavia.sms.objects.po.MS_SMSQueueS vo join vo.mobilelist m"
				+ " where vo.sms_type.id = ?1 and coalesce(vo.issent, false) = false and m.billno = ?2", type.getId(), billno) != null)
			return;
		MS_SMSQueueS sms = new MS_SMSQueueS();
		sms.setSms_type(type);
		sms.setTitle(title);
		sms.setContent(content);
		sms.setSend_time(sendtime == null || sendtime.trim().length() == 0 ? null : sendtime.trim());
		sms.setIssent(Boolean.FALSE);
		sms.setDept(dept == null || dept.isEmpty() ? null : dept);
		MS_SMSQueueSMobile one = new MS_SMSQueueSMobile();
		one.setMobile(mobile.trim());
		one.setLicense_plate_code(plate);
		one.setBillno(billno);
		List list = new ArrayList();
		list.add(one);
		sms.setMobilelist(list);
		setMetaobject(sms);
		insertObject();
	}
}
