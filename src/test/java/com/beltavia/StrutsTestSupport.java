/*
 * Runs screen tests through a real Struts ActionServlet built from the webapp's configuration. The
 * servlet and its mock context are made once and shared by every later test in the JVM, while each
 * test gets a new session signed in as admin. Subclasses post events to their path with send,
 * update or updateDetail. They then read the form objects the action leaves in the session, the
 * last response, or the database through sqlValue.
 */
package com.beltavia;

import com.beltavia.basic.MetaActionForm;
import com.beltavia.basic.cmd.BaseDAO;
import com.beltavia.sm.objects.po.MS_Staff;

import java.sql.ResultSet;

import org.apache.struts.action.ActionServlet;
import org.junit.Before;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Drives the real ActionServlet with struts-config.xml, one signed-in session per test.
 */
public abstract class StrutsTestSupport {
	/**
	 * Static, so init runs only on the first test and later tests reuse it.
	 */
	private static ActionServlet servlet;
	private static MockServletContext context;

	/** the screen's action path */
	protected final String path;

	protected MockHttpSession session;
	protected MockHttpServletResponse response;

	protected StrutsTestSupport(String path) {
		this.path = path;
	}

	@Before
	public void signIn() throws Exception {
		if (servlet == null) {
			context = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
			MockServletConfig config = new MockServletConfig(context, "action");
			config.addInitParameter("config", "/WEB-INF/struts-config.xml");
			servlet = new ActionServlet();
			servlet.init(config);
		}
		// A new session per test keeps out the forms left by earlier tests.
		session = new MockHttpSession(context);
		signIn("admin");
	}

	protected void signIn(String code) {
		MS_Staff user = new MS_Staff();
		user.setCode(code);
		// Stores the staff record found by code under "user". Calling this in the middle of a test
		// keeps the session, so the forms already in it stay.
		session.setAttribute("user", new BaseDAO().selectByCode(user));
	}

	/** Sends path with parameters given as name, value, name, value ...; returns the forwarded view. */
	protected String send(String path, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", path);
		request.setServletPath(path);
		request.setSession(session);
		// Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		// Kept in a field so a test can read what the action wrote, such as a JSON answer.
		response = new MockHttpServletResponse();
		servlet.service(request, response);
		// Null when the action did not forward.
		return response.getForwardedUrl();
	}

	/** Edits a master field. */
	protected String update(String field, String value) throws Exception {
		return send(path, "event", "update", "currentfield", field, "currentfieldvalue", value, "currentfocusfield", "metaObject." + field);
	}

	/** Edits a field of a detail row. */
	protected String updateDetail(int detail, int row, String field, String value) throws Exception {
		return send(path, "event", "updatedetail", "detail_current", "" + detail, "currentrow", "" + row, "currentfield", field,
				"currentfieldvalue", value, "currentfocusfield", "row." + field);
	}

	/** The first column of the first row of a query on the database. */
	protected Object sqlValue(String sql, Object... params) throws Exception {
		ResultSet rs = new BaseDAO().selectBySQL(sql, params);
		// Null when the query returns no rows.
		return rs.next() ? rs.getObject(1) : null;
	}

	protected MetaActionForm form(String name) {
		return (MetaActionForm) session.getAttribute(name);
	}
}
