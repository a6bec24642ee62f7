/*
 * Wraps one shared BaseDAO for a screen's record: load and loadByCode fetch and prepare objects,
 * while insertObject, updateObject and deleteObject act on the metaobject set beforehand through
 * setMetaobject. Each write first runs prepareSave, which strips blank detail rows and nulls empty
 * linked records. Insert and update then restore the on-screen state with initObjects, even when
 * the write throws.
 */
package com.beltavia.basic.cmd;

import com.beltavia.basic.meta.MetaObject;
import com.beltavia.sm.objects.po.MS_Staff;

import java.util.List;

/**
 * 档案和单据的存取: 当前对象的新增、修改、删除, 按 id 或编号载入
 */
public class BaseCommand {
	/**
	 * Static, so every command instance shares one DAO.
	 */
	private static final BaseDAO dao = new BaseDAO();

	/**
	 * Has to be set before insertObject, updateObject or deleteObject.
	 */
	protected MetaObject metaobject;

	/** 当前用户 */
	private MS_Staff currUser;

	public BaseDAO getDAO() {
		return dao;
	}

	public MS_Staff getCurrUser() {
		return currUser;
	}

	public void setCurrUser(MS_Staff currUser) {
		this.currUser = currUser;
	}

	/** 商品的库存行 */
	public List loadProdcutINV(Long pid) {
		return getDAO().queryByParams("from MS_V_INVDetail vo where vo.product.id = ?1 order by vo.id", pid);
	}

	/** 商品在某仓库的库存行 */
	public List loadProdcutINV(Long pid, Long whid) {
		return getDAO().queryByParams("from MS_V_INVDetail vo where vo.product.id = ?1 and vo.wh.id = ?2 order by vo.id", pid, whid);
	}

	public MetaObject getMetaobject() {
		return metaobject;
	}

	public void setMetaobject(MetaObject metaobject) {
		this.metaobject = metaobject;
	}

	/** 按 id 载入, 关联档案已初始化, 各明细表末尾有一个空行 (同画面上的单据); 不存在则为 null */
	public MetaObject load(MetaObject obj) {
		// A null id returns null without a query.
		if (obj.getId() == null)
			return null;
		MetaObject one = (MetaObject) getDAO().load(obj.getClass(), obj.getId());
		if (one != null)
			one.initObjects();
		return one;
	}

	/** 按编号载入, 关联档案已初始化; 不存在则为 null */
	public MetaObject loadByCode(MetaObject obj) {
		MetaObject one = getDAO().selectByCode(obj);
		if (one != null)
			one.initMaster();
		return one;
	}

	/**
	 * 同类中另一个 field 等于 value 的档案的 rtnfield 值, 没有则为 null
	 */
	public Object existsObject(MetaObject obj, String field, String value, String rtnfield) {
		// For a saved object its own id is excluded, so it is not reported as a duplicate of
		// itself; for example field code, value 000005 and rtnfield id return the id of another
		// record with that code.
		String hql = "select vo." + rtnfield + " from " + obj.getClass().getName() + " vo where vo." + field + " = ?1";
		if (!obj.isEmpty())
			return getDAO().selectFirstByParams(hql + " and vo.id <> ?2", value, obj.getId());
		return getDAO().selectFirstByParams(hql, value);
	}

	/** 新建单据的编号: 顺序号, 已用的跳过 */
	public String createCode(MetaObject obj) {
		// Starts from the row count: with 12 rows it tries 000013, then 000014 and so on, until
		// existsObject finds no record with that code; numbers past six digits are printed in
		// full.
		long n = ((Number) getDAO().selectByQuery("select count(vo) from " + obj.getClass().getName() + " vo")).longValue();
		String code;
		do {
			code = String.format("%06d", ++n);
		} while (existsObject(obj, "code", code, "id") != null);
		return code;
	}

	public void insertObject() {
		// A blank or whitespace-only code gets a generated one.
		if (metaobject.getCode() == null || metaobject.getCode().trim().length() == 0)
			metaobject.setCode(createCode(metaobject));
		prepareSave();
		try {
			getDAO().insert(metaobject);
		} catch (RuntimeException e) {
			metaobject.id = null; // 没有存进去
			throw e;
		} finally {
			metaobject.initObjects();
		}
	}

	public void updateObject() {
		prepareSave();
		try {
			getDAO().update(metaobject);
		} finally {
			metaobject.initObjects();
		}
	}

	public void deleteObject() {
		prepareSave();
		getDAO().delete(metaobject);
	}

	/** 去掉明细空行, 空的关联档案置空 */
	private void prepareSave() {
		// Detail kinds run from 0 to MAX_DETAIL - 1, and kinds with no list are skipped by the
		// null check.
		metaobject.clearMaster();
		for (int i = 0; i < MetaObject.MAX_DETAIL; i++) {
			metaobject.removeEmptyDetail(i);
			List list = metaobject.getDetailList(i);
			for (int a = 0; list != null && a < list.size(); a++)
				((MetaObject) list.get(a)).clearMaster();
		}
	}
}
