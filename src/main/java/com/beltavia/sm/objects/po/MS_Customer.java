/*
 * Full customer record, prospects included. It adds contact, identity, invoicing, credit and
 * web-login fields to the shared base, embeds the prospect data object, and exposes seven detail
 * lists by index 0 to 6. getDetailList, setDetailList and createDetailMetaObject map each index to
 * the same list and row type, so all three must be changed together. initMaster and clearMaster
 * also reach into the embedded prospect object, so it is initialised and cleared along with the
 * master. password2 and callbillid are marked as not stored and only carry state while editing.
 */
package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

import java.util.List;

/**
 * 客户档案 (含潜在客户): 主档, 潜客资料 customerexp 和各明细表
 */
public class MS_Customer extends MS_CustomerBase {
	private static final long serialVersionUID = 1L;

	/** 建档来源 */
	private Integer init_from;

	/** 经营状态: 0 正常, -1 作废, 1 由潜客转为客户 */
	private Integer jy_status = new Integer(0);

	/** true 为停用 */
	private Boolean status = Boolean.FALSE;

	/** 内部客户 */
	private Boolean inner_cust;

	/** 开拓部门 */
	private MS_Dept qz_dept;

	/** 开拓人 */
	private MS_Staff_Base qz_staff;

	/** 客户类别 (11) */
	private MS_DataSet cust_dtype;

	/** 等级 (12) */
	private MS_DataSet level;

	/** 忠诚度 (13) */
	private MS_DataSet zc_status;

	/** 活动状态 (14) */
	private MS_DataSet hd_status;

	/** 区域 (15) */
	private MS_DataSet area;

	/** 客户级别 (18), f_value2 为回访间隔 */
	private MS_DataSet track_schedule;

	/** 主联系人 */
	private String link_men;

	/**
	 * Kept separately from link_men, and not checked against email.
	 */
	private String link_men_email;

	private String home_tel;

	private String email;

	private String qq_msn;

	private String drive_lic_no;

	private Integer zj_type;

	/** 日期栏位都是 yyyy/MM/dd 字串 */
	private String birthday;

	/** 0 男, 1 女 */
	private Integer xsex;

	private String zip_code;

	private String addr;

	private String delivery_addr;

	private String chief;

	private String remark;

	/** 是否单位客户 */
	private Integer isCompany;

	private Boolean zy_type;

	/**
	 * Separate from the MS_CustLoginAcct rows in list 5. Nothing in this class keeps the two in
	 * step.
	 */
	private String netuser_id;

	/**
	 * No comparison with password2 happens in this class, even when checkpw is true.
	 */
	private String password;

	private String first_date;

	private String last_date;

	private String next_date;

	private String class_resean;

	private Double credit_amt;

	private Double sale_agio;

	/** 挂账余额 */
	private Double acct_amt;

	private String invoice_name;

	private String invoice_address;

	private String invoice_tel;

	private String tax_no;

	private String bank_no;

	private String acct_no;

	private String create_m;

	/**
	 * Set only through its setter; nothing here fills it in on change.
	 */
	private String last_m;

	/** yyyy/MM/dd HH:mm */
	private String last_m_time;

	/** 潜在客户的资料, 与客户同表 */
	private MS_CustomerExp customerexp;

	/** 由来电记录新建时的来电单 id, 不存档 */
	private Long callbillid;

	/** 改过密码, 存档前要检查 */
	private boolean checkpw;

	/** 确认密码, 不存档 */
	private String password2;

	/** 0 商品价格 (MS_SupplierItemPrice), 不随客户存取 */
	private List supplieritemlist;

	/** 1 联系人 (MS_CustLinkInfo) */
	private List custLinkList;

	/** 2 需求车型 (MS_CustNeedInfo) */
	private List custNeedList;

	/** 3 跟进计划 (MS_CustTrack), 不随客户存取 */
	private List custHfList;

	/** 4 改装项目 (MS_CustGZInfo) */
	private List custGZList;

	/** 5 登录帐号 (MS_CustLoginAcct), 不随客户存取 */
	private List custLoginAcctList;

	/** 6 部门列表 (MS_CustDeptInfo), 不随客户存取 */
	private List custDeptList;

	/**
	 * The prospect object is created if missing and then always initialised, even when it already
	 * existed. Each dictionary field, by contrast, is created only when null, so loaded values
	 * stay. The numbers are the category numbers from the field comments. super.initMaster runs
	 * last and reaches MS_CustomerBase.initMaster, which fills tax_id and receive_pay in the same
	 * way.
	 */
	public void initMaster() {
		if (customerexp == null)
			customerexp = new MS_CustomerExp();
		// Called unconditionally, so a prospect object that was already present still gets its own
		// ten dictionary fields filled where they are null.
		customerexp.initMaster();
		if (cust_dtype == null)
			cust_dtype = new MS_DataSet(new Integer(11));
		if (level == null)
			level = new MS_DataSet(new Integer(12));
		if (zc_status == null)
			zc_status = new MS_DataSet(new Integer(13));
		if (hd_status == null)
			hd_status = new MS_DataSet(new Integer(14));
		if (area == null)
			area = new MS_DataSet(new Integer(15));
		if (track_schedule == null)
			track_schedule = new MS_DataSet(new Integer(18));
		super.initMaster();
	}

	/** 潜客资料没有 id, 不能像关联档案一样置空 */
	public void clearMaster() {
		// The reference is saved before super.clearMaster and put back afterwards. Whatever that
		// call does to this field, the same prospect object stays attached, and its contents are
		// cleared by its own clearMaster instead.
		MS_CustomerExp exp = customerexp;
		super.clearMaster();
		customerexp = exp;
		// The null check covers a record cleared before initMaster ever created the prospect
		// object.
		if (customerexp != null)
			customerexp.clearMaster();
	}

	/**
	 * Returns the field itself, so a caller that changes the list changes this record. Any index
	 * outside 0 to 6, negative ones included, returns null, as does a list that was never set.
	 */
	public List getDetailList(int ni) {
		switch (ni) {
		case 0:
			return supplieritemlist;
		case 1:
			return custLinkList;
		case 2:
			return custNeedList;
		case 3:
			return custHfList;
		case 4:
			return custGZList;
		case 5:
			return custLoginAcctList;
		case 6:
			return custDeptList;
		default:
			return null;
		}
	}

	/**
	 * Uses the same indexes as getDetailList. An unknown index is silently ignored, and passing
	 * null simply empties that slot.
	 */
	public void setDetailList(int ni, List list) {
		switch (ni) {
		case 0:
			supplieritemlist = list;
			break;
		case 1:
			custLinkList = list;
			break;
		case 2:
			custNeedList = list;
			break;
		case 3:
			custHfList = list;
			break;
		case 4:
			custGZList = list;
			break;
		case 5:
			custLoginAcctList = list;
			break;
		case 6:
			custDeptList = list;
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a blank row of the type held in the list with the same index. For example, index 5
	 * gives a new MS_CustLoginAcct whose newRow is still false until the caller sets it. Unknown
	 * indexes return null, so callers must check for it.
	 */
	public MetaObject createDetailMetaObject(int ni) {
		switch (ni) {
		case 0:
			return new MS_SupplierItemPrice();
		case 1:
			return new MS_CustLinkInfo();
		case 2:
			return new MS_CustNeedInfo();
		case 3:
			return new MS_CustTrack();
		case 4:
			return new MS_CustGZInfo();
		case 5:
			return new MS_CustLoginAcct();
		case 6:
			MS_CustDeptInfo dept = new MS_CustDeptInfo();
			// Department rows are the only type given a status here. The other row types keep
			// their field defaults, such as MS_CustNeedInfo.main being false.
			dept.setStatus(1); // 新行
			return dept;
		default:
			return null;
		}
	}

	public Integer getInit_from() {
		return init_from;
	}

	public void setInit_from(Integer init_from) {
		this.init_from = init_from;
	}

	public Integer getJy_status() {
		return jy_status;
	}

	public void setJy_status(Integer jy_status) {
		this.jy_status = jy_status;
	}

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public Boolean getInner_cust() {
		return inner_cust;
	}

	public void setInner_cust(Boolean inner_cust) {
		this.inner_cust = inner_cust;
	}

	public MS_Dept getQz_dept() {
		return qz_dept;
	}

	public void setQz_dept(MS_Dept qz_dept) {
		this.qz_dept = qz_dept;
	}

	public MS_Staff_Base getQz_staff() {
		return qz_staff;
	}

	public void setQz_staff(MS_Staff_Base qz_staff) {
		this.qz_staff = qz_staff;
	}

	public MS_DataSet getCust_dtype() {
		return cust_dtype;
	}

	public void setCust_dtype(MS_DataSet cust_dtype) {
		this.cust_dtype = cust_dtype;
	}

	public MS_DataSet getLevel() {
		return level;
	}

	public void setLevel(MS_DataSet level) {
		this.level = level;
	}

	public MS_DataSet getZc_status() {
		return zc_status;
	}

	public void setZc_status(MS_DataSet zc_status) {
		this.zc_status = zc_status;
	}

	public MS_DataSet getHd_status() {
		return hd_status;
	}

	public void setHd_status(MS_DataSet hd_status) {
		this.hd_status = hd_status;
	}

	public MS_DataSet getArea() {
		return area;
	}

	public void setArea(MS_DataSet area) {
		this.area = area;
	}

	public MS_DataSet getTrack_schedule() {
		return track_schedule;
	}

	public void setTrack_schedule(MS_DataSet track_schedule) {
		this.track_schedule = track_schedule;
	}

	public String getLink_men() {
		return link_men;
	}

	public void setLink_men(String link_men) {
		this.link_men = link_men;
	}

	public String getLink_men_email() {
		return link_men_email;
	}

	public void setLink_men_email(String link_men_email) {
		this.link_men_email = link_men_email;
	}

	public String getHome_tel() {
		return home_tel;
	}

	public void setHome_tel(String home_tel) {
		this.home_tel = home_tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq_msn() {
		return qq_msn;
	}

	public void setQq_msn(String qq_msn) {
		this.qq_msn = qq_msn;
	}

	public String getDrive_lic_no() {
		return drive_lic_no;
	}

	public void setDrive_lic_no(String drive_lic_no) {
		this.drive_lic_no = drive_lic_no;
	}

	public Integer getZj_type() {
		return zj_type;
	}

	public void setZj_type(Integer zj_type) {
		this.zj_type = zj_type;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public Integer getXsex() {
		return xsex;
	}

	public void setXsex(Integer xsex) {
		this.xsex = xsex;
	}

	public String getZip_code() {
		return zip_code;
	}

	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getDelivery_addr() {
		return delivery_addr;
	}

	public void setDelivery_addr(String delivery_addr) {
		this.delivery_addr = delivery_addr;
	}

	public String getChief() {
		return chief;
	}

	public void setChief(String chief) {
		this.chief = chief;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getIsCompany() {
		return isCompany;
	}

	public void setIsCompany(Integer isCompany) {
		this.isCompany = isCompany;
	}

	public Boolean getZy_type() {
		return zy_type;
	}

	public void setZy_type(Boolean zy_type) {
		this.zy_type = zy_type;
	}

	public String getNetuser_id() {
		return netuser_id;
	}

	public void setNetuser_id(String netuser_id) {
		this.netuser_id = netuser_id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirst_date() {
		return first_date;
	}

	public void setFirst_date(String first_date) {
		this.first_date = first_date;
	}

	public String getLast_date() {
		return last_date;
	}

	public void setLast_date(String last_date) {
		this.last_date = last_date;
	}

	public String getNext_date() {
		return next_date;
	}

	public void setNext_date(String next_date) {
		this.next_date = next_date;
	}

	public String getClass_resean() {
		return class_resean;
	}

	public void setClass_resean(String class_resean) {
		this.class_resean = class_resean;
	}

	public Double getCredit_amt() {
		return credit_amt;
	}

	public void setCredit_amt(Double credit_amt) {
		this.credit_amt = credit_amt;
	}

	public Double getSale_agio() {
		return sale_agio;
	}

	public void setSale_agio(Double sale_agio) {
		this.sale_agio = sale_agio;
	}

	public Double getAcct_amt() {
		return acct_amt;
	}

	public void setAcct_amt(Double acct_amt) {
		this.acct_amt = acct_amt;
	}

	public String getInvoice_name() {
		return invoice_name;
	}

	public void setInvoice_name(String invoice_name) {
		this.invoice_name = invoice_name;
	}

	public String getInvoice_address() {
		return invoice_address;
	}

	public void setInvoice_address(String invoice_address) {
		this.invoice_address = invoice_address;
	}

	public String getInvoice_tel() {
		return invoice_tel;
	}

	public void setInvoice_tel(String invoice_tel) {
		this.invoice_tel = invoice_tel;
	}

	public String getTax_no() {
		return tax_no;
	}

	public void setTax_no(String tax_no) {
		this.tax_no = tax_no;
	}

	public String getBank_no() {
		return bank_no;
	}

	public void setBank_no(String bank_no) {
		this.bank_no = bank_no;
	}

	public String getAcct_no() {
		return acct_no;
	}

	public void setAcct_no(String acct_no) {
		this.acct_no = acct_no;
	}

	public String getCreate_m() {
		return create_m;
	}

	public void setCreate_m(String create_m) {
		this.create_m = create_m;
	}

	public String getLast_m() {
		return last_m;
	}

	public void setLast_m(String last_m) {
		this.last_m = last_m;
	}

	public String getLast_m_time() {
		return last_m_time;
	}

	public void setLast_m_time(String last_m_time) {
		this.last_m_time = last_m_time;
	}

	/**
	 * Null until initMaster runs. After that it stays set, even across clearMaster.
	 */
	public MS_CustomerExp getCustomerexp() {
		return customerexp;
	}

	public void setCustomerexp(MS_CustomerExp customerexp) {
		this.customerexp = customerexp;
	}

	public Long getCallbillid() {
		return callbillid;
	}

	public void setCallbillid(Long callbillid) {
		this.callbillid = callbillid;
	}

	/**
	 * A plain flag. Setting it compares nothing inside this class.
	 */
	public boolean isCheckpw() {
		return checkpw;
	}

	public void setCheckpw(boolean checkpw) {
		this.checkpw = checkpw;
	}

	public String getPassword2() {
		return password2;
	}

	public void setPassword2(String password2) {
		this.password2 = password2;
	}

	/**
	 * Reads the same field as getDetailList(0); the named accessors and the index methods share
	 * the seven list fields.
	 */
	public List getSupplieritemlist() {
		return supplieritemlist;
	}

	public void setSupplieritemlist(List supplieritemlist) {
		this.supplieritemlist = supplieritemlist;
	}

	public List getCustLinkList() {
		return custLinkList;
	}

	public void setCustLinkList(List custLinkList) {
		this.custLinkList = custLinkList;
	}

	public List getCustNeedList() {
		return custNeedList;
	}

	public void setCustNeedList(List custNeedList) {
		this.custNeedList = custNeedList;
	}

	public List getCustHfList() {
		return custHfList;
	}

	public void setCustHfList(List custHfList) {
		this.custHfList = custHfList;
	}

	public List getCustGZList() {
		return custGZList;
	}

	public void setCustGZList(List custGZList) {
		this.custGZList = custGZList;
	}

	public List getCustLoginAcctList() {
		return custLoginAcctList;
	}

	public void setCustLoginAcctList(List custLoginAcctList) {
		this.custLoginAcctList = custLoginAcctList;
	}

	/**
	 * Same field as index 6, so a list set here is what getDetailList(6) returns.
	 */
	public List getCustDeptList() {
		return custDeptList;
	}

	public void setCustDeptList(List custDeptList) {
		this.custDeptList = custDeptList;
	}
}
