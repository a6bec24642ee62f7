/*
 * Base for stored records. It holds id and code, treats a null or zero id as not yet saved, and
 * uses reflection to fill or clear associated MetaObject fields. Subclasses expose up to
 * MAX_DETAIL detail lists by index through getDetailList, setDetailList and
 * createDetailMetaObject. initDetail, removeEmptyDetail and colondetail work only through these
 * three hooks. Page positions are kept per detail list in pagestart, and copies made by colon get
 * their own.
 */
package com.beltavia.basic.meta;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有档案和单据的基类: id 和编号, 按序号取的明细表, 复制, 关联档案的初始化和清除, 明细分页
 */
public abstract class MetaObject implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** 明细表每页的行数 */
	public static final int PAGE_SIZE = 20;

	/** 明细表的最大序号 */
	public static final int MAX_DETAIL = 10;

	public Long id;

	public String code;

	/** 打开后需检查明细 */
	public boolean isNeedCheckDetail = false;

	protected boolean needsave = false;

	protected String confirm_persion;

	protected String confirm_date;

	protected String c_remark;

	protected Integer c_step;

	protected Long c_id;

	/** 每个明细表当前页的第一行 */
	private int[] pagestart = new int[MAX_DETAIL];

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/** 还没有存进数据库 */
	public boolean isEmpty() {
		// Zero counts as unsaved as well as null.
		return id == null || id.longValue() == 0;
	}

	public boolean isNeedsave() {
		return needsave;
	}

	public void setNeedsave(boolean needsave) {
		this.needsave = needsave;
	}

	/** 第 ni 个明细表, 没有则为 null */
	public List getDetailList(int ni) {
		// Returns null by default, meaning there is no detail table at this index; bills override
		// it.
		return null;
	}

	public void setDetailList(int ni, List list) {
	}

	/** 第 ni 个明细表的一个空行, 没有这个明细表则为 null */
	public MetaObject createDetailMetaObject(int ni) {
		// A null here makes initDetail skip that index.
		return null;
	}

	/**
	 * 关联档案为空的补上空档案, 页面和代码取值时不会是null
	 */
	public void initMaster() {
		for (Field field : masterFields()) {
			try {
				// Abstract field types are skipped because they cannot be instantiated; every
				// other empty field gets an instance from its no-arg constructor.
				if (field.get(this) == null && !Modifier.isAbstract(field.getType().getModifiers()))
					field.set(this, field.getType().newInstance());
			} catch (Exception e) {
				// 没有无参构造的档案保持为空
			}
		}
	}

	/**
	 * 存档前把空的关联档案置为null
	 */
	public void clearMaster() {
		for (Field field : masterFields()) {
			try {
				// Only empty associations are dropped, so an object that has a real id stays
				// linked.
				MetaObject value = (MetaObject) field.get(this);
				if (value != null && value.isEmpty())
					field.set(this, null);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private List<Field> masterFields() {
		List<Field> fields = new ArrayList<Field>();
		// Stops before MetaObject itself, so only fields declared in subclasses are visited,
		// private ones included; static fields are left out.
		for (Class c = getClass(); c != MetaObject.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (MetaObject.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	/**
	 * 保证明细表存在, 各行的关联档案已初始化, 最后有一个空行可供输入
	 */
	public void initDetail(int ni) {
		// The blank row is created first because a null result means this index has no detail
		// table, and the method returns before it touches the list.
		MetaObject blank = createDetailMetaObject(ni);
		if (blank == null)
			return;
		List list = getDetailList(ni);
		if (list == null) {
			list = new ArrayList();
			setDetailList(ni, list);
		}
		// Existing rows get their associations filled as well.
		for (int i = 0; i < list.size(); i++)
			((MetaObject) list.get(i)).initMaster();
		// A blank row is added only when the list is empty or its last row is filled. For example,
		// [A, B] becomes [A, B, blank], while [A, blank] is left as it is, so repeated calls add
		// at most one blank row.
		if (list.isEmpty() || !((MetaObject) list.get(list.size() - 1)).isEmpty()) {
			blank.initMaster();
			list.add(blank);
		}
	}

	/** 所有明细表 */
	public void initDetail() {
		for (int i = 0; i < MAX_DETAIL; i++)
			initDetail(i);
	}

	/** 所有明细表去掉空行 */
	public void removeEmptyDetail() {
		for (int i = 0; i < MAX_DETAIL; i++)
			removeEmptyDetail(i);
	}

	/** 去掉明细表中的空行 */
	public void removeEmptyDetail(int ni) {
		List list = getDetailList(ni);
		// Walks backwards so that removing row i does not shift rows not yet checked; a null list
		// starts at -1 and skips the loop.
		for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
			if (((MetaObject) list.get(i)).isEmpty())
				list.remove(i);
		}
	}

	public void initObjects() {
		initMaster();
		// The record's own associations are filled before its detail rows.
		initDetail();
	}

	/** 浅复制 */
	public MetaObject colon() {
		try {
			// super.clone copies fields by reference, so the copy shares its detail lists and
			// associations with the original.
			MetaObject obj = (MetaObject) super.clone();
			// Gives the copy its own array; without this step, paging one object would move the
			// other.
			obj.pagestart = new int[MAX_DETAIL];
			return obj;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 明细表换成新的行, 复制出的单据存档时作为新的明细 */
	public void colondetail() {
		for (int i = 0; i < MAX_DETAIL; i++) {
			List list = getDetailList(i);
			if (list == null)
				continue;
			List newlist = new ArrayList();
			for (int a = 0; a < list.size(); a++) {
				// Each row is cloned and given a null id so it is saved as a new row; the original
				// list and rows are left untouched.
				MetaObject one = ((MetaObject) list.get(a)).colon();
				one.id = null;
				newlist.add(one);
			}
			setDetailList(i, newlist);
		}
	}

	/** 让第 ni 个明细表翻到 row 所在的页 */
	public void updatePageInfo(int ni, int row) {
		// Rounds row down to the start of its page. For example, row 45 with PAGE_SIZE 20 gives 45
		// / 20 * 20 = 40, and a negative row means 0. ni must be below MAX_DETAIL or the array
		// index fails.
		pagestart[ni] = row < 0 ? 0 : row / PAGE_SIZE * PAGE_SIZE;
	}

	/** 所有明细表回到第一页 */
	public void updatePageInfo() {
		pagestart = new int[MAX_DETAIL];
	}

	/** 存档失败时还原修改次数, 由有修改次数的单据重写 */
	public void resetUpdateDate() {
	}

	public int getPageStart(int ni) {
		// Stays 0 until updatePageInfo moves this list.
		return pagestart[ni];
	}

	public String getConfirm_persion() {
		return confirm_persion;
	}

	public void setConfirm_persion(String confirm_persion) {
		this.confirm_persion = confirm_persion;
	}

	public String getConfirm_date() {
		return confirm_date;
	}

	public void setConfirm_date(String confirm_date) {
		this.confirm_date = confirm_date;
	}

	public String getC_remark() {
		return c_remark;
	}

	public void setC_remark(String c_remark) {
		this.c_remark = c_remark;
	}

	public Integer getC_step() {
		return c_step;
	}

	public void setC_step(Integer c_step) {
		this.c_step = c_step;
	}

	public Long getC_id() {
		return c_id;
	}

	public void setC_id(Long c_id) {
		this.c_id = c_id;
	}
}
