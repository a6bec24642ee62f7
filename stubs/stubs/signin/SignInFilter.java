/*
 * Stand-in for the sign-in program, which is not part of this project: it puts the signed-in
 * MS_Staff into the session as "user". The staff is the one whose code the filter's init-param
 * "staff" names (web.xml), or the system property signin.staff when it is set.
 */
package stubs.signin;

import com.beltavia.basic.cmd.BaseDAO;
import com.beltavia.sm.objects.po.MS_Staff;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SignInFilter implements Filter {
	private String staff;

	public void init(FilterConfig config) {
		staff = System.getProperty("signin.staff", config.getInitParameter("staff"));
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpSession session = ((HttpServletRequest) request).getSession();
		if (session.getAttribute("user") == null) {
			MS_Staff user = new MS_Staff();
			user.setCode(staff);
			session.setAttribute("user", new BaseDAO().selectByCode(user));
		}
		chain.doFilter(request, response);
	}

	public void destroy() {
	}
}
