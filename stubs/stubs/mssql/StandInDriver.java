/*
 * Stand-in for SQL Server: H2 in MSSQLServer mode behind a small JDBC driver that also runs the SQL Server statements H2 lacks.
 *
 * URL: jdbc:mssqlstandin:REST opens jdbc:h2:REST;MODE=MSSQLServer (MODE is added only when REST has none).
 * Every SQL string given to a statement or to prepareStatement/prepareCall is rewritten first:
 * - several statements in one string, one per line, are run one after another by execute/executeUpdate;
 * - UPDATE alias SET ... FROM table alias, other alias WHERE ... becomes an UPDATE with correlated subqueries;
 *   its WHERE is repeated, so it cannot hold ? parameters;
 * - substring(x, 0, n) becomes substring(x, 1, n - 1), as SQL Server counts from a position before the first.
 * WITH(NOLOCK), TOP n and isnull(a, b) run on H2 2.2.224 in MSSQLServer mode as they are and are not touched.
 */
package stubs.mssql;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInDriver implements Driver {

	public static final String PREFIX = "jdbc:mssqlstandin:";

	private static final Pattern STATEMENT_START =
			Pattern.compile("(?i)\\s*(select|insert|update|delete|merge|create|drop|alter)\\b");
	private static final Pattern UPDATE_SET = Pattern.compile("(?is)\\s*update\\s+(\\S+)\\s+set\\s");
	private static final Pattern SUBSTRING = Pattern.compile("(?i)\\bsubstring\\s*\\(");

	static {
		try {
			DriverManager.registerDriver(new StandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String rest = url.substring(PREFIX.length());
		String h2Url = "jdbc:h2:" + rest + (rest.toUpperCase().contains("MODE=") ? "" : ";MODE=MSSQLServer");
		Connection real = org.h2.Driver.load().connect(h2Url, info);
		return (Connection) wrap(real, Connection.class, null);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
	public int getMajorVersion() { return 1; }
	public int getMinorVersion() { return 0; }
	public boolean jdbcCompliant() { return false; }

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	private static Object wrap(Object target, Class<?> type, Connection connection) {
		return Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[] { type },
				new Handler(target, connection));
	}

	/** Forwards every call to H2; rewrites SQL arguments and wraps the statements it hands out. */
	private static class Handler implements InvocationHandler {
		private final Object target;
		private final Connection connection; // the wrapped connection; null when target is the connection

		Handler(Object target, Connection connection) {
			this.target = target;
			this.connection = connection;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.equals("equals")) {
				return proxy == args[0];
			}
			if (name.equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			boolean hasSql = args != null && args.length > 0 && args[0] instanceof String;
			if (connection == null) {
				if (name.startsWith("prepare") && hasSql) {
					args[0] = rewrite((String) args[0]);
				}
				Object result = call(method, args);
				if (result instanceof Statement) {
					Class<?> type = result instanceof CallableStatement ? CallableStatement.class
							: result instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
					result = wrap(result, type, (Connection) proxy);
				}
				return result;
			}
			if (name.equals("getConnection")) {
				return connection;
			}
			if (hasSql && (name.equals("execute") || name.equals("executeUpdate") || name.equals("executeLargeUpdate"))) {
				List<String> parts = statements((String) args[0]);
				if (parts.size() < 2) {
					args[0] = rewrite((String) args[0]);
					return call(method, args);
				}
				Object last = null;
				long sum = 0;
				for (String part : parts) {
					args[0] = rewrite(part);
					last = call(method, args);
					if (last instanceof Number) {
						sum += ((Number) last).longValue();
					}
				}
				return last instanceof Integer ? Integer.valueOf((int) sum) : last instanceof Long ? Long.valueOf(sum) : last;
			}
			if (hasSql && (name.equals("executeQuery") || name.equals("addBatch"))) {
				args[0] = rewrite((String) args[0]);
			}
			return call(method, args);
		}

		private Object call(Method method, Object[] args) throws Throwable {
			try {
				return method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	static String rewrite(String sql) {
		return fixSubstring(fixUpdateFrom(sql));
	}

	/** Splits where a line starts with a statement keyword outside parentheses and quotes; blank parts are dropped. */
	static List<String> statements(String sql) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = find(sql, 0, "\n"); i >= 0; i = find(sql, i + 1, "\n")) {
			if (STATEMENT_START.matcher(sql).region(i + 1, sql.length()).lookingAt()) {
				addPart(parts, sql.substring(start, i));
				start = i + 1;
			}
		}
		addPart(parts, sql.substring(start));
		return parts;
	}

	private static void addPart(List<String> parts, String part) {
		if (part.trim().length() > 0) {
			parts.add(part.trim());
		}
	}

	/**
	 * UPDATE t SET t.A = a.B, ... FROM T t, S a WHERE cond
	 * becomes UPDATE T t SET A = (SELECT a.B FROM S a WHERE cond FETCH FIRST ROW ONLY), ...
	 * WHERE EXISTS (SELECT 1 FROM S a WHERE cond).
	 */
	static String fixUpdateFrom(String sql) {
		Matcher m = UPDATE_SET.matcher(sql);
		if (!m.lookingAt()) {
			return sql;
		}
		int from = find(sql, m.end(), "from");
		if (from < 0) {
			return sql;
		}
		int where = find(sql, from, "where");
		String fromList = sql.substring(from + 4, where < 0 ? sql.length() : where);
		if (fromList.toLowerCase().matches("(?s).*\\bjoin\\b.*")) {
			return sql;
		}
		String cond = where < 0 ? null : sql.substring(where + 5).trim();
		String target = m.group(1);
		String targetTable = target;
		boolean found = false;
		StringBuilder others = new StringBuilder();
		for (String item : splitTopLevel(fromList)) {
			String[] words = item.trim().split("\\s+");
			if (!found && (words[0].equalsIgnoreCase(target) || words[words.length - 1].equalsIgnoreCase(target))) {
				targetTable = item.trim();
				found = true;
			} else {
				others.append(others.length() == 0 ? "" : ", ").append(item.trim());
			}
		}
		String sub = " FROM " + others + (cond == null ? "" : " WHERE " + cond);
		StringBuilder out = new StringBuilder("UPDATE ").append(targetTable).append(" SET ");
		List<String> sets = splitTopLevel(sql.substring(m.end(), from));
		for (int i = 0; i < sets.size(); i++) {
			String set = sets.get(i);
			int eq = set.indexOf('=');
			if (eq < 0) {
				return sql;
			}
			String column = set.substring(0, eq).trim();
			String value = set.substring(eq + 1).trim();
			out.append(i > 0 ? ", " : "").append(column.substring(column.lastIndexOf('.') + 1)).append(" = ");
			out.append(others.length() == 0 ? value : "(SELECT " + value + sub + " FETCH FIRST ROW ONLY)");
		}
		if (others.length() > 0) {
			out.append(" WHERE EXISTS (SELECT 1").append(sub).append(")");
		} else if (cond != null) {
			out.append(" WHERE ").append(cond);
		}
		return out.toString();
	}

	/** substring(x, 0, n) becomes substring(x, 1, n - 1); H2 would return n characters. */
	static String fixSubstring(String sql) {
		StringBuilder out = new StringBuilder();
		Matcher m = SUBSTRING.matcher(sql);
		int pos = 0;
		while (m.find(pos)) {
			int close = find(sql, m.end(), ")");
			if (close < 0) {
				break;
			}
			List<String> args = splitTopLevel(sql.substring(m.end(), close));
			out.append(sql, pos, m.end());
			if (args.size() == 3 && args.get(1).trim().equals("0")) {
				String length = args.get(2).trim();
				out.append(fixSubstring(args.get(0).trim())).append(", 1, ")
						.append(length.matches("\\d+") ? String.valueOf(Integer.parseInt(length) - 1) : "(" + length + ") - 1")
						.append(")");
				pos = close + 1;
			} else {
				pos = m.end();
			}
		}
		return out.append(sql.substring(pos)).toString();
	}

	private static List<String> splitTopLevel(String s) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = find(s, 0, ","); i >= 0; i = find(s, i + 1, ",")) {
			parts.add(s.substring(start, i));
			start = i + 1;
		}
		parts.add(s.substring(start));
		return parts;
	}

	/** First index at or after start where word occurs outside quotes and outside parentheses opened after start. */
	private static int find(String s, int start, String word) {
		boolean isWord = Character.isLetter(word.charAt(0));
		boolean quoted = false;
		int depth = 0;
		for (int i = start; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!quoted && depth == 0 && s.regionMatches(true, i, word, 0, word.length())
					&& !(isWord && (isWordChar(s, i - 1) || isWordChar(s, i + word.length())))) {
				return i;
			}
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			}
		}
		return -1;
	}

	private static boolean isWordChar(String s, int i) {
		return i >= 0 && i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_');
	}
}
