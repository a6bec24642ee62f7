/*
 * Runs every database operation in its own Hibernate session. doInSession opens the session and,
 * if asked, a transaction, then runs a Work callback, commits or rolls back, and closes the
 * session in finally. The query, SQL and save methods all wrap their logic in such a callback, so
 * the objects they return are detached and each write commits on its own. One SessionFactory is
 * shared by all instances and is built on first use.
 */
package com.beltavia.basic.cmd;

import com.beltavia.basic.GeneralFailureException;
import com.beltavia.basic.meta.MetaObject;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.query.Query;

/**
 * 数据库访问: 每个操作一个 Hibernate Session, 取回的对象与 Session 脱离
 */
public class BaseDAO {
	/**
	 * Built by getSessionFactory and shared by every BaseDAO; it stays null until the first call.
	 */
	private static SessionFactory sessionFactory;

	/**
	 * One unit of work for doInSession; any exception it throws becomes a rollback and a
	 * GeneralFailureException.
	 */
	interface Work<T> {
		T run(Session session) throws Exception;
	}

	/**
	 * Synchronized so that concurrent first calls build only one factory; configure() reads the
	 * default Hibernate configuration resource. If building throws, the field stays null and the
	 * next call tries again.
	 */
	public static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null)
			sessionFactory = new Configuration().configure().buildSessionFactory();
		return sessionFactory;
	}

	<T> T doInSession(boolean transaction, Work<T> work) {
		// Opened per call and closed in finally, so nothing returned from run stays attached; lazy
		// associations not loaded inside run cannot be loaded afterwards.
		Session session = getSessionFactory().openSession();
		// Read-only callers pass false, so tx stays null and the commit and rollback steps are
		// skipped.
		Transaction tx = transaction ? session.beginTransaction() : null;
		try {
			T result = work.run(session);
			if (tx != null)
				tx.commit();
			return result;
		} catch (GeneralFailureException e) {
			// A GeneralFailureException is rethrown unchanged so its message is not wrapped twice;
			// isActive keeps rollback from being called on a transaction that is no longer active.
			if (tx != null && tx.isActive())
				tx.rollback();
			throw e;
		} catch (Exception e) {
			if (tx != null && tx.isActive())
				tx.rollback();
			// Any other failure inside the work reaches callers as a GeneralFailureException with
			// the original as cause.
			throw new GeneralFailureException(e.getMessage(), e);
		} finally {
			session.close();
		}
	}

	/**
	 * Looks up by primary key without a transaction; session.get gives null when no row has that
	 * id.
	 */
	public Object load(final Class c, final Long id) {
		return doInSession(false, new Work<Object>() {
			public Object run(Session session) {
				return session.get(c, id);
			}
		});
	}

	/** 按 HQL 取第一个结果, 没有则为 null */
	public Object selectByQuery(String hql) {
		// Asks queryTopN for one row, so the database stops after the first result.
		List list = queryTopN(hql, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	public List queryAll(String hql) {
		// An n of 0 means queryTopN sets no row limit.
		return queryTopN(hql, 0);
	}

	public List queryTopN(final String hql, final int n) {
		return doInSession(false, new Work<List>() {
			public List run(Session session) {
				Query query = session.createQuery(hql);
				// Zero or a negative n leaves the result size unlimited.
				if (n > 0)
					query.setMaxResults(n);
				return query.list();
			}
		});
	}

	/** 带参数的 HQL, 参数依次为 ?1 ?2 ... */
	public List queryByParams(final String hql, final Object... params) {
		return doInSession(false, new Work<List>() {
			public List run(Session session) {
				Query query = session.createQuery(hql);
				// Ordinals start at 1, so params[0] fills ?1 and params[1] fills ?2.
				for (int i = 0; i < params.length; i++)
					query.setParameter(i + 1, params[i]);
				return query.list();
			}
		});
	}

	public Object selectFirstByParams(String hql, Object... params) {
		// Unlike selectByQuery, no row limit is set: the whole list is read and only the first
		// element is kept.
		List list = queryByParams(hql, params);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 按编号取档案; 有 type 的档案(如数据字典)同时按 type 取 */
	public MetaObject selectByCode(MetaObject obj) {
		// Looks for a field named type anywhere in the class hierarchy; both a missing field and a
		// null value fall back to the code-only query.
		Object type = fieldValue(obj, "type");
		if (type != null)
			return (MetaObject) selectFirstByParams("select vo from " + obj.getClass().getName() + " vo where vo.code = ?1 and vo.type = ?2", obj.getCode(), type);
		// The entity name is the runtime class name, so each subclass queries its own entity.
		return (MetaObject) selectFirstByParams("select vo from " + obj.getClass().getName() + " vo where vo.code = ?1", obj.getCode());
	}

	/** 同类的第一个档案 */
	public MetaObject selectFirstObject(MetaObject obj) {
		// Ordering by id makes the result the record with the lowest id.
		return (MetaObject) selectByQuery("select vo from " + obj.getClass().getName() + " vo order by vo.id");
	}

	/** 按某个栏位的值取第一个档案 */
	public MetaObject selectByField(MetaObject obj, String field, String value) {
		// str() turns the field into text, so any field type can be compared with the string
		// value; the lowest id wins among matches.
		return (MetaObject) selectFirstByParams("select vo from " + obj.getClass().getName() + " vo where str(vo." + field + ") = ?1 order by vo.id", value);
	}

	/**
	 * Walks from the runtime class up through the superclasses and reads the first declared field
	 * with this name, private ones included; returns null when no class declares it, the same as
	 * for a null value.
	 */
	private static Object fieldValue(Object obj, String name) {
		for (Class c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(obj);
			} catch (NoSuchFieldException e) {
				// 看父类
			} catch (IllegalAccessException e) {
				// Rethrown unchecked so callers need not declare it.
				throw new IllegalStateException(e);
			}
		}
		return null;
	}

	/**
	 * saveOrUpdate lets Hibernate choose between insert and update from the object's identifier
	 * state, in a transaction committed by this call.
	 */
	public void store(final MetaObject obj) {
		doInSession(true, new Work<Object>() {
			public Object run(Session session) {
				session.saveOrUpdate(obj);
				return null;
			}
		});
	}

	public void insert(final MetaObject obj) {
		doInSession(true, new Work<Object>() {
			public Object run(Session session) {
				session.save(obj);
				return null;
			}
		});
	}

	public void update(final MetaObject obj) {
		doInSession(true, new Work<Object>() {
			public Object run(Session session) {
				session.update(obj);
				return null;
			}
		});
	}

	public void delete(final MetaObject obj) {
		doInSession(true, new Work<Object>() {
			public Object run(Session session) {
				// Each write method commits or rolls back by itself, so two calls never share one
				// transaction.
				session.delete(obj);
				return null;
			}
		});
	}

	/** 执行 SQL (可多行多句), 在事务中 */
	public boolean executeSQL(String sql) {
		return execute(sql, true);
	}

	/** 执行 SQL, 不在事务中 */
	public boolean executeSQLNoTransaction(String sql) {
		return execute(sql, false);
	}

	/**
	 * Runs the raw text through one JDBC Statement on the session's connection; whether several
	 * statements in one string are accepted depends on the JDBC driver.
	 */
	private boolean execute(final String sql, final boolean transaction) {
		return doInSession(transaction, new Work<Boolean>() {
			public Boolean run(Session session) {
				session.doWork(connection -> {
					try (Statement st = connection.createStatement()) {
						st.execute(sql);
					}
				});
				// It returns TRUE whenever it returns at all; a failure arrives as a
				// GeneralFailureException, never as false.
				return Boolean.TRUE;
			}
		});
	}

	/** 带参数的 HQL 修改或删除, 参数依次为 ?1 ?2 ... */
	public int executeHQL(final String hql, final Object... params) {
		return doInSession(true, new Work<Integer>() {
			public Integer run(Session session) {
				Query query = session.createQuery(hql);
				for (int i = 0; i < params.length; i++)
					query.setParameter(i + 1, params[i]);
				// Returns the number of rows that the update or delete affected.
				return query.executeUpdate();
			}
		});
	}

	/** SQL 查询, 参数依次为 ?; 结果已读出, 与连接脱离 */
	public ResultSet selectBySQL(final String sql, final Object... params) {
		return doInSession(false, new Work<ResultSet>() {
			public ResultSet run(Session session) {
				// doReturningWork hands over the JDBC connection the session holds, so plain SQL
				// runs here instead of HQL.
				return session.doReturningWork(connection -> query(connection, sql, params));
			}
		});
	}

	public ResultSet executeBySQL(String sql) {
		// Passes no parameters, so the SQL must contain no ? placeholders.
		return selectBySQL(sql);
	}

	/**
	 * Copies the whole result into a CachedRowSet before the statement and session close, so the
	 * returned ResultSet stays readable afterwards; every row is held in memory.
	 */
	private static ResultSet query(Connection connection, String sql, Object... params) throws SQLException {
		try (PreparedStatement st = connection.prepareStatement(sql)) {
			// JDBC indexes start at 1, so params[i] fills placeholder i + 1.
			for (int i = 0; i < params.length; i++)
				st.setObject(i + 1, params[i]);
			ResultSet rs = st.executeQuery();
			CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
			rows.populate(rs);
			// The result set is closed here, and the try-with-resources then closes the statement.
			rs.close();
			return rows;
		}
	}

	/** 每个操作自己关闭 Session, 这里没有要关的 */
	public void closeSession() {
	}
}
