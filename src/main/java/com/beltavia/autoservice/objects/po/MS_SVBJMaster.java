/*
 * Holds a quotation or appointment: its vehicle, customer, staff, dictionary references, booking
 * date and slot, money totals and two detail lists. getDetailList, setDetailList and
 * createDetailMetaObject map index 0 to item rows and index 1 to material rows, so generic code
 * can read, replace and create rows by index. For any other index they return null or do nothing.
 * initMaster fills each missing dictionary reference with a placeholder of its category before the
 * base initialization runs. bsv_id records the repair bill produced from this quotation.
 */
package com.beltavia.autoservice.objects.po;

import com.beltavia.associatorl.objects.po.MS_AssociatorlBase;
import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_CustomerBase;
import com.beltavia.sm.objects.po.MS_DataSet;
import com.beltavia.sm.objects.po.MS_Dept;
import com.beltavia.sm.objects.po.MS_Staff_Base;

import java.util.List;

/**
 * 报价单 (预约): 车辆、客户、维修类型、预约日期和时段、金额, 明细 0 项目, 明细 1 材料; 由它生成维修单 (维修单的 bj_bill_id)
 */
public class MS_SVBJMaster extends MetaObject {
	private static final long serialVersionUID = 1L;

	/** 单据类型, 生成的维修单同此类型 */
	private String billtype;

	/** 预约状态: 3 按时到店, 4 超时到店 */
	private Integer status;

	/** 生成的维修单 id */
	private Long bsv_id;

	private MS_Vehicle vehicle;

	/** 客户 */
	private MS_CustomerBase cust;

	private MS_Dept dept;

	/** 业务员 */
	private MS_Staff_Base staff;

	/** 制单人 */
	private MS_Staff_Base lister;

	/** 接待员 */
	private MS_Staff_Base desk_clerk;

	/** 送修人 */
	private String driver_name;

	private String driver_tel;

	private String driver_mobile_tel;

	/** 会员卡 */
	private MS_AssociatorlBase associatorl;

	/** 索赔厂商 */
	private MS_CustomerBase sb_factory;

	/** 维修类型 (125), f_value1 = 1 为定期保养 */
	private MS_DataSet sv_type_id;

	/** 车辆状态 (128) */
	private MS_DataSet vehicle_status;

	/** 收付款方式 (17) */
	private MS_DataSet receive_pay;

	/** 发票类型 (16), f_value1 为税率 */
	private MS_DataSet tax_id;

	/** 预约日期 yyyy/MM/dd */
	private String book_time;

	/** 预约时段 (127), f_value3 和 f_value4 为结束的时和分 */
	private MS_DataSet work_hour;

	/** 进厂里程 */
	private Double in_milimetre;

	/** 养保次数 */
	private Integer yb_number;

	private Double tax_rate;

	private Double tax_amt;

	/** 索赔金额 */
	private Double sb_amt;

	/** 保险理赔金额 */
	private Double bx_amt;

	/** 银行卡 */
	private Double card_amt;

	/** 材料费 */
	private Double cl_amt;

	/** 工时费 */
	private Double gs_amt;

	/** 管理费率 */
	private Double gl_pre;

	/** 管理费 */
	private Double gl_amt;

	/** 其它费用 */
	private Double orther_cost;

	/** 客户应付 */
	private Double cust_amt;

	/** 折让金额 */
	private Double agio_amt;

	/** 实收金额 */
	private Double ar_amt;

	/** 0 项目 (MS_SVBJItemDetail) */
	private List itemdetaillist;

	/** 1 材料 (MS_SVBJMaterialDetail) */
	private List materialdetaillist;

	/**
	 * No-argument constructor; every field starts null.
	 */
	public MS_SVBJMaster() {
	}

	/**
	 * Sets only the inherited id and leaves all other fields null.
	 */
	public MS_SVBJMaster(Long id) {
		this.id = id;
	}

	public void initMaster() {
		// Only null references are replaced, so dictionary values already loaded or posted are
		// kept. Each placeholder carries the category number given in its field's comment.
		if (sv_type_id == null)
			sv_type_id = new MS_DataSet(new Integer(125));
		if (vehicle_status == null)
			vehicle_status = new MS_DataSet(new Integer(128));
		if (receive_pay == null)
			receive_pay = new MS_DataSet(new Integer(17));
		if (tax_id == null)
			tax_id = new MS_DataSet(new Integer(16));
		if (work_hour == null)
			work_hour = new MS_DataSet(new Integer(127));
		// The dictionary placeholders are set before super.initMaster runs.
		super.initMaster();
	}

	public List getDetailList(int ni) {
		// Indexes other than 0 and 1 return null, so callers must check before iterating.
		switch (ni) {
		case 0:
			return itemdetaillist;
		case 1:
			return materialdetaillist;
		default:
			return null;
		}
	}

	public void setDetailList(int ni, List list) {
		// Indexes other than 0 and 1 are ignored without any error.
		if (ni == 0)
			itemdetaillist = list;
		else if (ni == 1)
			materialdetaillist = list;
	}

	public MetaObject createDetailMetaObject(int ni) {
		// The row class made for an index matches the list that getDetailList returns for it, so a
		// new item row is a MS_SVBJItemDetail and a new material row is a MS_SVBJMaterialDetail.
		switch (ni) {
		case 0:
			return new MS_SVBJItemDetail();
		case 1:
			return new MS_SVBJMaterialDetail();
		default:
			return null;
		}
	}

	public String getBilltype() {
		return billtype;
	}

	public void setBilltype(String billtype) {
		this.billtype = billtype;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * Null until a repair bill has been made from this quotation.
	 */
	public Long getBsv_id() {
		return bsv_id;
	}

	public void setBsv_id(Long bsv_id) {
		this.bsv_id = bsv_id;
	}

	public MS_Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(MS_Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public MS_CustomerBase getCust() {
		return cust;
	}

	public void setCust(MS_CustomerBase cust) {
		this.cust = cust;
	}

	public MS_Dept getDept() {
		return dept;
	}

	public void setDept(MS_Dept dept) {
		this.dept = dept;
	}

	public MS_Staff_Base getStaff() {
		return staff;
	}

	public void setStaff(MS_Staff_Base staff) {
		this.staff = staff;
	}

	public MS_Staff_Base getLister() {
		return lister;
	}

	public void setLister(MS_Staff_Base lister) {
		this.lister = lister;
	}

	public MS_Staff_Base getDesk_clerk() {
		return desk_clerk;
	}

	public void setDesk_clerk(MS_Staff_Base desk_clerk) {
		this.desk_clerk = desk_clerk;
	}

	public String getDriver_name() {
		return driver_name;
	}

	public void setDriver_name(String driver_name) {
		this.driver_name = driver_name;
	}

	public String getDriver_tel() {
		return driver_tel;
	}

	public void setDriver_tel(String driver_tel) {
		this.driver_tel = driver_tel;
	}

	public String getDriver_mobile_tel() {
		return driver_mobile_tel;
	}

	public void setDriver_mobile_tel(String driver_mobile_tel) {
		this.driver_mobile_tel = driver_mobile_tel;
	}

	public MS_AssociatorlBase getAssociatorl() {
		return associatorl;
	}

	public void setAssociatorl(MS_AssociatorlBase associatorl) {
		this.associatorl = associatorl;
	}

	public MS_CustomerBase getSb_factory() {
		return sb_factory;
	}

	public void setSb_factory(MS_CustomerBase sb_factory) {
		this.sb_factory = sb_factory;
	}

	public MS_DataSet getSv_type_id() {
		return sv_type_id;
	}

	public void setSv_type_id(MS_DataSet sv_type_id) {
		this.sv_type_id = sv_type_id;
	}

	public MS_DataSet getVehicle_status() {
		return vehicle_status;
	}

	public void setVehicle_status(MS_DataSet vehicle_status) {
		this.vehicle_status = vehicle_status;
	}

	public MS_DataSet getReceive_pay() {
		return receive_pay;
	}

	public void setReceive_pay(MS_DataSet receive_pay) {
		this.receive_pay = receive_pay;
	}

	public MS_DataSet getTax_id() {
		return tax_id;
	}

	public void setTax_id(MS_DataSet tax_id) {
		this.tax_id = tax_id;
	}

	public String getBook_time() {
		return book_time;
	}

	public void setBook_time(String book_time) {
		this.book_time = book_time;
	}

	public MS_DataSet getWork_hour() {
		return work_hour;
	}

	public void setWork_hour(MS_DataSet work_hour) {
		this.work_hour = work_hour;
	}

	public Double getIn_milimetre() {
		return in_milimetre;
	}

	public void setIn_milimetre(Double in_milimetre) {
		this.in_milimetre = in_milimetre;
	}

	public Integer getYb_number() {
		return yb_number;
	}

	public void setYb_number(Integer yb_number) {
		this.yb_number = yb_number;
	}

	public Double getTax_rate() {
		return tax_rate;
	}

	public void setTax_rate(Double tax_rate) {
		this.tax_rate = tax_rate;
	}

	public Double getTax_amt() {
		return tax_amt;
	}

	public void setTax_amt(Double tax_amt) {
		this.tax_amt = tax_amt;
	}

	public Double getSb_amt() {
		return sb_amt;
	}

	public void setSb_amt(Double sb_amt) {
		this.sb_amt = sb_amt;
	}

	public Double getBx_amt() {
		return bx_amt;
	}

	public void setBx_amt(Double bx_amt) {
		this.bx_amt = bx_amt;
	}

	public Double getCard_amt() {
		return card_amt;
	}

	public void setCard_amt(Double card_amt) {
		this.card_amt = card_amt;
	}

	public Double getCl_amt() {
		return cl_amt;
	}

	public void setCl_amt(Double cl_amt) {
		this.cl_amt = cl_amt;
	}

	public Double getGs_amt() {
		return gs_amt;
	}

	public void setGs_amt(Double gs_amt) {
		this.gs_amt = gs_amt;
	}

	public Double getGl_pre() {
		return gl_pre;
	}

	public void setGl_pre(Double gl_pre) {
		this.gl_pre = gl_pre;
	}

	public Double getGl_amt() {
		return gl_amt;
	}

	public void setGl_amt(Double gl_amt) {
		this.gl_amt = gl_amt;
	}

	public Double getOrther_cost() {
		return orther_cost;
	}

	public void setOrther_cost(Double orther_cost) {
		this.orther_cost = orther_cost;
	}

	public Double getCust_amt() {
		return cust_amt;
	}

	public void setCust_amt(Double cust_amt) {
		this.cust_amt = cust_amt;
	}

	public Double getAgio_amt() {
		return agio_amt;
	}

	public void setAgio_amt(Double agio_amt) {
		this.agio_amt = agio_amt;
	}

	public Double getAr_amt() {
		return ar_amt;
	}

	public void setAr_amt(Double ar_amt) {
		this.ar_amt = ar_amt;
	}

	/**
	 * Reads the same field as getDetailList(0).
	 */
	public List getItemdetaillist() {
		return itemdetaillist;
	}

	public void setItemdetaillist(List itemdetaillist) {
		// Replacing this list also changes what getDetailList(0) returns.
		this.itemdetaillist = itemdetaillist;
	}

	/**
	 * Reads the same field as getDetailList(1).
	 */
	public List getMaterialdetaillist() {
		return materialdetaillist;
	}

	public void setMaterialdetaillist(List materialdetaillist) {
		// Replacing this list also changes what getDetailList(1) returns.
		this.materialdetaillist = materialdetaillist;
	}
}
