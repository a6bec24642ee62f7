package com.beltavia.autoservice.action;

import com.beltavia.admin.objects.po.SysParameter;
import com.beltavia.associatorl.objects.po.MS_AssociatorlBase;
import com.beltavia.autoservice.cmd.MS_SVBillCommand;
import com.beltavia.autoservice.form.MS_SVBillActionForm;
import com.beltavia.autoservice.objects.po.MS_SVBill;
import com.beltavia.autoservice.objects.po.MS_SVBillBase;
import com.beltavia.autoservice.objects.po.MS_SVCostDetail;
import com.beltavia.autoservice.objects.po.MS_SVItemDetail;
import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.HintMessage;
import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.SysSet;
import com.beltavia.basic.action.MS_DetailTableAction;
import com.beltavia.fsys.impl.FS_DataInputCheck;
import com.beltavia.fullvehicle.objects.pojo.VehicleHFObject;
import com.beltavia.insurance.cmd.MS_CXBillCommand;
import com.beltavia.insurance.form.MS_CXBillForm;
import com.beltavia.insurance.objects.po.MS_BXBillMaster;
import com.beltavia.insurance.objects.po.MS_CXBillDetail;
import com.beltavia.insurance.objects.po.MS_CXBillMaster;
import com.beltavia.insurance.objects.po.MS_Insurance;
import com.beltavia.inv.objects.po.MS_INVBillDetail;
import com.beltavia.sm.cmd.MS_CustTrackCommand;
import com.beltavia.sm.objects.po.MS_CustTrack;
import com.beltavia.sm.objects.po.MS_Customer;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Staff_Base;
import com.beltavia.sms.cmd.SMSCommand;
import com.beltavia.util.DateUtil;
import com.beltavia.util.FormatUtils;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Action for service bills: confirms each workflow step and adds the notices, insurance records
 * and follow-up visits that go with it.
 */
public class MS_SVBillAction extends MS_DetailTableAction
{
	static Logger logger = Logger.getLogger(MS_SVBillAction.class);

	/**
	 * 单据确认
	 * 
	 * @param pform
	 */
	public boolean doConfirm(MetaActionForm pform)
	{
		boolean brtn = false;
		MS_SVBillActionForm form = (MS_SVBillActionForm) pform;
		synchronized (form)
		{
			MS_SVBill metaObject = (MS_SVBill) form.getMetaObject();
			// This status is read before cmd.doConfirm() moves the bill on, so every later branch,
			// including the notices after the save, acts on the step being confirmed, not the one
			// reached.
			int status = metaObject.getBill_status();
			String flownode = form.getFlownode();// 流程节点
			if (status >= 6)
			{
				form.setErrmessage("单据已处理完成!");
				return brtn;
			}
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			// 接车
			if (status == 0)
			{
				// Vehicle intake may only be confirmed at flow node "0" or "1".
				if (!flownode.equals("0") && !flownode.equals("1"))// 是否可以执行接车
				{
					form.setErrmessage("此处不可作接车处理!");
					return brtn;
				}
				// Loads the customer first, so the labour price checked next belongs to this
				// customer.
				form.initCust(false);
				if (metaObject.getCust().getGs_price() <= 0)
				{
					form.setErrmessage("未能取到符合该客户身份的工时价，不可接车!");
					return brtn;
				}

				form.setDetail_page("1");
			}
			else if (status == 2)
			{
				if (form.isSendFinishMsg() && metaObject.getDriver_mobile_tel().trim().length() == 0)
				{
					form.setErrmessage("请输入送修人移动电话,否则请不要选择短信通知!");
					return brtn;
				}
				if (metaObject.getOut_date() == null || metaObject.getOut_date().equals(""))
				{
					metaObject.setOut_date(DateUtil.getTodayFormat());
				}
			}
			else if (status == 3)
			{
				if (form.isIssendmessage() && metaObject.getDriver_mobile_tel().trim().length() == 0)
				{
					form.setErrmessage("请输入送修人移动电话,否则请不要选择短信回访!");
					return brtn;
				}
				// 结账日期
				if (metaObject.getBalance_date() == null || metaObject.getBalance_date().trim().length() < 10)
				{
					// 结账之前为空，赋day day的时间
					// 结账操作的同时，赋值
					metaObject.setBalance_date(DateUtil.getTodayTimeFormat());
				}

				if (SysSet.sv006 > 0)
				{
					// 会员卡
					if (!metaObject.getAssociatorl().isEmpty() && metaObject.getCard_strike_amt() != null && metaObject.getCard_strike_amt() > 0.1)
					{
						if (!form.getAssociatorl_password().equals(metaObject.getAssociatorl().getPassword()))
						{
							form.setErrmessage("会员卡密码错误!");
							return brtn;
						}
					}

					if (metaObject.getConfirm_date() == null || metaObject.getConfirm_date().trim().length() < 10)
					{
						// 结账之前为空，赋day day的时间
						// 结账操作的同时，赋值
						metaObject.setConfirm_date(DateUtil.getTodayTimeFormat());
					}

					// 无月结，结账即出厂
					if (SysSet.sv006 == 1)
					{
						// 最终出厂日期
						if (metaObject.getOut_shop_date() == null || metaObject.getOut_shop_date().trim().length() < 10)
						{
							// 出厂日期之前为空，赋day day的时间
							// 最终出厂的日期
							metaObject.setOut_shop_date(DateUtil.getTodayTimeFormat());
						}
					}
				}

				// 来自其他系统的单据，校验数据
				if (metaObject.getBill_from() != null && metaObject.getBill_from().intValue() == 2 && metaObject.getDiffer_kind().intValue() == 0
						&& SysSet.sy079 == true)
				{
					FS_DataInputCheck.checkSvbillFromOtherSys(metaObject);
				}
				if (form.differ_bx || form.differ_sb)
				{
					// 差异单据处理
					differSvBill(form);
				}

				if (metaObject.getInvid() != null && metaObject.getInvid() > 0)
				{
					cmd.recalcVscMrDetail(metaObject);// 重计算工单领料成本
				}
			}
			else if (status == 4)
			{
				if (! metaObject.getAssociatorl().isEmpty() && metaObject.getCard_strike_amt() != null && metaObject.getCard_strike_amt() > 0.1)
				{
					// 会员卡
					if (!form.getAssociatorl_password().equals(metaObject.getAssociatorl().getPassword()))
					{
						form.setErrmessage("会员卡密码错误!");
						return brtn;
					}
				}
				if (metaObject.getConfirm_date() == null || metaObject.getConfirm_date().trim().length() < 10)
				{
					// 确认日期为空时取当天
					metaObject.setConfirm_date(DateUtil.getTodayFormat());
				}
			}
			else if (status == 5)
			{
				if (metaObject.getOut_shop_date() == null || metaObject.getOut_shop_date().trim().length() < 10)
				{
					// 出厂日期之前为空，赋day day的时间
					// 最终出厂的日期
					metaObject.setOut_shop_date(DateUtil.getTodayTimeFormat());
				}
			}
			else if (status == -1)
			{
				String temp = metaObject.getSv_suggest();
				// Removes the cancellation reason that was added at the marker, and everything
				// after it, so it does not carry on.
				if (temp.indexOf("\n作废原因:\n") >= 0)
				{
					metaObject.setSv_suggest(temp.substring(0, temp.indexOf("\n作废原因:\n")));
				}
				else
				{
					metaObject.setSv_suggest(temp);
				}
			}
			try
			{
				if (canNotEdit(form))
				{
					return brtn;
				}
				form.setBACK_NEED_SAVE(false);
				cmd.setMetaobject(metaObject);
				cmd.setM_u_mc(true);
				cmd.doConfirm();
				brtn = true;

			}
			catch (HintMessage e)
			{
				form.setErrmessage(e.getMessage());
				brtn = true;
			}
			catch (GeneralFailureException e)
			{
				form.setErrmessage(e.getMessage());
				// On failure the update date is reset; a HintMessage above counts as success and
				// is not reset.
				form.getMetaObject().resetUpdateDate();
			}
			catch (Exception e)
			{
				logger.error(e);
				form.setErrmessage(e.getMessage());
				form.getMetaObject().resetUpdateDate();
			}
			if (brtn)
			{
				metaObject.setInedit(false);
				try
				{
					form.getMetaconfirmObject().setConfirmlist(null);// 为了刷新数据
					// The card script runs only when this confirm moved the bill from below 5 to
					// above 4, i.e. the step that charged the card.
					if (((metaObject.getCard_strike_amt() != null && metaObject.getCard_strike_amt().doubleValue() != 0) || form.getCurruser().getCard_type().intValue() == 5)
							&& metaObject.getAssociatorl() != null && !metaObject.getAssociatorl().isEmpty() && status < 5 && metaObject.getBill_status() > 4)
					{
						// 写会员卡
						String msource = " if(parent.mframeid){parent.mframeid.doWriteCard();}";
						form.setRefreshCode(msource);
						// The member is reloaded after the save so the page shows the balance left
						// after this charge.
						metaObject.setAssociatorl((MS_AssociatorlBase) cmd.load(metaObject.getAssociatorl()));// 重新读余额过来
					}
					// 出厂结账时把未结清的账显示出来
					if (status == 3)
					{
						Double acctamt = cmd.getCustAcctAmt_INV002(metaObject.getCust());
						if (acctamt != null && acctamt > 0)
						{
							String str = "该客户目前还有" + FormatUtils.formatDouble2Double(acctamt, SysSet.amount_decimal) + "元销售欠款没有结清！";
							form.setErrmessage(str);
							// Order matters: the debt text is set before getAlertJS is appended to
							// any existing refresh script and is cleared after, so it does not
							// stay as an error.
							form.setRefreshCode(StringUtils.isEmpty(form.getRefreshCode()) ? form.getAlertJS() : form.getRefreshCode() + form.getAlertJS());
							form.setErrmessage(null);// 查询之后把错误信息置空
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Runs whether or not the confirm succeeded.
			metaObject.initObjects();
			try
			{
				// Stays null unless the confirmed step and the SysSet flags call for a follow-up
				// visit; status 3 needs sv006 > 0 or svms6 == 0, status 4 needs svms6 == 1.
				Boolean needhf = null;
				if (status == 2 && form.isSendFinishMsg() && metaObject.getDriver_mobile_tel().trim().length() > 0)
				{
					SysParameter sendmsg = SysSet.getParameter("SVMS1");// 完成通知短信
					if (sendmsg != null && sendmsg.getS_value() != null && sendmsg.getS_value().trim().length() > 0)
					{
						SMSCommand smscmd = new SMSCommand();
						smscmd.sendSMS("", "8", sendmsg.getS_value(), "完工通知", true, metaObject.getDriver_mobile_tel(), metaObject.getVehicle().getCode(), metaObject
								.getCode(), form.getCurruser().getDept());// 完工通知
					}
				}
				else if (status == 3)
				{
					MS_Customer customer = new MS_Customer();
					customer.setId(metaObject.getCust().getId());
					customer.setCode(metaObject.getCust().getCode());
					customer = (MS_Customer) cmd.load(customer);// 重取客户信息
					// Only a customer whose is_message is null or false gets the follow-up SMS.
					if (!customer.isEmpty() && ((customer.getIs_message() == null) || (customer.getIs_message() == false)))
					{
						// 只有不是不短信通知的时候 才能发短信
						if (form.isIssendmessage())
						{

							SysParameter sendmsg = SysSet.getParameter("SVMS2");// 发送短信回访
							if (sendmsg != null && sendmsg.getS_value() != null && sendmsg.getS_value().trim().length() > 0)
							{
								String sendtime = form.getHf_send_time();
								SMSCommand smscmd = new SMSCommand();
								smscmd.sendSMS(sendtime, "9", sendmsg.getS_value(), "维修回访", true, metaObject.getDriver_mobile_tel(), metaObject.getVehicle().getCode(),
										metaObject.getCode(), form.getCurruser().getDept());
							}
						}
					}
					// 包含保险单，生成出险档案
					if (SysSet.svms5)
					{
						boolean isbxbill = false;

						// Item, inventory and cost lines are checked in that order, and the first
						// line with acct_type 1 ends the search, so createMS_CXBillMaster is
						// called at most once here.
						List svitemList = metaObject.getSvitemdetaillist();// 工时项目
						if (svitemList.size() != 0)
						{
							for (int i = 0; i < svitemList.size(); i++)
							{
								MS_SVItemDetail svItem = (MS_SVItemDetail) svitemList.get(i);
								if (svItem.getAcct_type().intValue() == 1)
								{
									isbxbill = true;
									break;
								}
							}
							if (isbxbill)
							{
								createMS_CXBillMaster(form);
							}
							else
							{
								List svinvList = cmd.getInvBillDetail(form); // 维修配件耗材

								if (svinvList.size() != 0)
								{
									for (int i = 0; i < svinvList.size(); i++)
									{
										MS_INVBillDetail invdetail = (MS_INVBillDetail) svinvList.get(i);
										if (invdetail.getAcct_type().intValue() == 1)
										{
											isbxbill = true;
											break;
										}
									}
									if (isbxbill)
									{
										createMS_CXBillMaster(form);
									}
									else
									{
										List otherBillList = metaObject.getSvcostdetaillist(); // 其它费用
										if (otherBillList.size() != 0)
										{
											for (int i = 0; i < otherBillList.size(); i++)
											{
												MS_SVCostDetail otherDetail = (MS_SVCostDetail) otherBillList.get(i);

												if (otherDetail.getAcct_type().intValue() == 1)
												{
													isbxbill = true;
													break;
												}

											}
											if (isbxbill)
											{
												createMS_CXBillMaster(form);
											}
										}
									}
								}

							}
						}
					}// end if

					// 是否需要安排回访
					if (SysSet.sv006 > 0 || SysSet.svms6 == 0)
					{
						needhf = true;
					}
				}
				else if (status == 4)
				{
					if (SysSet.svms6 == 1)
					{
						needhf = true;
					}
				}
				if (needhf != null && needhf && form.isautohf)
				{
					String refreshCode = "";
					Boolean is_hf = metaObject.getVehicle().getOwner().getIs_hf();
					// A customer flagged is_hf gets a prompt instead of an automatic visit, so the
					// user decides.
					if (is_hf != null && is_hf)
					{
						refreshCode += "if(parent.mframeid){parent.mframeid.doConfirmHF('客户设置不接受回访，是否确认安排回访？');}";
						form.setRefreshCode(refreshCode);
					}
					else
					{
						// Only differ_kind null, 0 or 3 gets a follow-up visit; other difference
						// bills do not.
						if (metaObject.getDiffer_kind() == null || metaObject.getDiffer_kind().intValue() == 0 || metaObject.getDiffer_kind().intValue() == 3)
						{
							generateHF(form, metaObject);// 建议客户回访
						}
						else
						{
							// 差异单据出厂不能安排回访
						}
					}
				}
				// Resets the finish notice to the system default for the next confirm; an
				// exception above skips this.
				form.setSendFinishMsg(SysSet.svms1);
			}
			catch (GeneralFailureException e)
			{
				form.setErrmessage(e.getMessage());
				form.setRefreshCode(StringUtils.isEmpty(form.getRefreshCode()) ? form.getAlertJS() : form.getRefreshCode() + form.getAlertJS());
				form.setErrmessage(null);// 查询之后把错误信息置空
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return brtn;
		}

	}

	/**
	 * 工单关联，生成出险档案
	 * 
	 * @param form
	 */

	public void createMS_CXBillMaster(MS_SVBillActionForm form)
	{
		MS_SVBillActionForm mForm = form;
		MS_SVBill svBill = (MS_SVBill) mForm.getMetaObject();

		MS_CXBillCommand cmd = new MS_CXBillCommand();
		try
		{
			MS_SVBillBase svBillBase = new MS_SVBillBase();
			svBillBase.setId(svBill.getId());
			svBillBase.setCode(svBill.getCode()); // 单据编号
			svBillBase.setBilltype(svBill.getBilltype());// 单据类型
			svBillBase.setBill_date(svBill.getBill_date());
			svBillBase.setVehicle(svBill.getVehicle()); // 车辆信息
			svBillBase.setDept(svBill.getDept());
			svBillBase.setStaff(svBill.getStaff());
			svBillBase.setInsurer(svBill.getInsurer());
			svBillBase.setDesk_clerk(svBill.getDesk_clerk());
			svBillBase.setBx_cl_amt(svBill.getBx_cl_amt());
			svBillBase.setBx_gs_amt(svBill.getBx_gs_amt());
			svBillBase.setBx_amt(svBill.getBx_amt());
			svBillBase.setBx_balance_amt(svBill.getBx_balance_amt());
			svBillBase.setBx_no(svBill.getBx_no()); // 报案号
			svBillBase.setReceivable_remark(svBill.getReceivable_remark());
			svBillBase.setF_bill_no(svBill.getF_bill_no());// 系统外单号
			MS_CXBillMaster cxBill = new MS_CXBillMaster();

			cxBill.initMaster();

			cxBill.setBill_date(DateUtil.getTodayFormat());
			cxBill.setDept(form.getCurruser().getDept());
			cxBill.setStaff(svBillBase.getStaff());
			cxBill.setVehicle(svBillBase.getVehicle());
			// 通过条形码号，获取保单 及保险开始时间和结束时间
			MS_BXBillMaster bdBill = new MS_BXBillMaster();
			bdBill.setCode(svBillBase.getVehicle().getInsurance_item());
			bdBill = (MS_BXBillMaster) cmd.loadByCode(bdBill);

			// If no policy matches, the claim is still made with the code but without policy id or
			// dates.
			if (bdBill != null && !bdBill.isEmpty())
			{
				cxBill.setBxBillId(bdBill.getId()); // 保单id
				cxBill.setInsureBeginDay(bdBill.getInDate()); // 保险开始时间
				cxBill.setInsureEndDay(bdBill.getEndDate()); // 保险结束时间
			}
			cxBill.setBxBillCode(svBillBase.getVehicle().getInsurance_item()); // 保险单号 =条码编号
			// 保险公司
			MS_Insurance insurance = new MS_Insurance();
			insurance.setId(svBillBase.getInsurer().getId());
			cxBill.setInsurance(insurance);
			cxBill.setSvbill(svBillBase);
			cxBill.setDesk_clerk(svBillBase.getDesk_clerk()); // 维修接待
			cxBill.setLister(form.getCurruser());
			cxBill.setBaoanno(svBillBase.getBx_no()); // 报案号
			cxBill.setF_bill_no(svBillBase.getF_bill_no());// 系统外单号
			cxBill.initCode();

			// 插入明细，取自数据字典MS_DataSet
			List cxDetailList = new ArrayList();
			MS_CXBillDetail cxDetail;

			// 查询数据字典38
			String query = "from MS_DataSet ms where ms.type=38";
			List list = cmd.getDAO().queryAll(query);
			MS_DataSet ms;
			if (list.size() != 0)
			{
				for (int i = 0; i < list.size(); i++)
				{
					ms = (MS_DataSet) list.get(i);
					// Only data set entries with f_value1 == 1 and status false become claim
					// lines.
					if (ms.getF_value1().intValue() == 1 && !ms.getStatus())
					{
						cxDetail = new MS_CXBillDetail();
						cxDetail.setProduct(ms);
						cxDetailList.add(cxDetail);
					}
				}
			}

			cxBill.setBilldetaillist(cxDetailList);
			cmd.setMetaobject(cxBill);
			MS_CXBillForm cxForm = new MS_CXBillForm();
			cxForm.setSv_bill_id(svBillBase.getId().toString());
			MS_CXBillMaster cxObject;
			// Inserts only when this service bill has no claim yet, so confirming again makes no
			// duplicate.
			if ((cxObject = cmd.loadBySvBill(cxForm)) == null)
			{
				cmd.insertObject();
			}
		}
		catch (Exception e)
		{
			throw new GeneralFailureException("生成出险档案错误！");
		}
		finally
		{
			cmd.getDAO().closeSession();
		}
	}

	/**
	 * 回访明细刷新
	 *
	 * @param form
	 * @return
	 */
	public String updateDetail_hfitem(MetaActionForm form)
	{
		String errormessage = null;
		try
		{
			MS_SVBillCommand cmd = (MS_SVBillCommand) getCommand(form);
			MS_SVBillActionForm mform = (MS_SVBillActionForm) form;
			List plist = mform.getHfitemList();
			// 取得要修改的行位置
			VehicleHFObject onemetaObject = (VehicleHFObject) plist.get(form.getCurrentRealrow());
			if (form.getCurrentfield().equals("hfItem_status"))
				onemetaObject.setStatus(new Boolean(form.getCurrentfieldvalue()));
			else if (form.getCurrentfield().equals("hfItem_strdate"))
			{
				onemetaObject.setStrdate(form.getCurrentfieldvalue());
			}
			else if (form.getCurrentfield().equals("hfItem_staff"))
			{
				MS_Staff_Base staff = new MS_Staff_Base();
				staff.setCode(form.getCurrentfieldvalue());
				staff = (MS_Staff_Base) cmd.loadByCode(staff); // 通过工号取得员工
				if (staff == null)
				{
					// 如果人不在按提示增加人员
					if (!setConfirmNeedCreate("负责人员档案不存在，是否增加新员工", "msstaffAction.do?", "999_002", "新增员工", "userlist", form, 660, 600))
						errormessage = "负责人员档案不存在，请双击或按F2查询或新增";
				}
				else
				{
					onemetaObject.setStaff(staff);
				}
				// When no staff matches the code, the row keeps its old staff, so the old name is
				// written back to the field.
				form.addUpdateList(form.getCurrentfocusfield(), onemetaObject.getStaff().getStaff_name());
			}
		}
		catch (GeneralFailureException e)
		{
			logger.error(e);
			errormessage = e.getMessage();
		}
		catch (Exception e)
		{
			logger.error(e);
			errormessage = e.getMessage();
		}
		return errormessage;
	}

	/**
	 * 删除回访单
	 * 
	 * @param form
	 * @param metaObject
	 */
	public void deleteHF(MS_SVBillActionForm form, MS_SVBill metaObject)
	{
		try
		{
			MS_CustTrackCommand hfcmd = new MS_CustTrackCommand();
			MS_CustTrack hf = hfcmd.getExistSVTrackBill(metaObject.getId(), metaObject.getVehicle().getId(), new Integer(1));// 找到已有的回访单
			if (hf != null && !hf.isEmpty())
			{
					hfcmd.setMetaobject(hf);
					hfcmd.deleteObject();
					return;
			}

		}
		catch (GeneralFailureException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
			throw new GeneralFailureException("自动删除回访单失败！");
		}
	}

}
