/*
 * Part of the SQL Server stand-in (see StandInDriver): Hibernate's H2 dialect, with row limits
 * written as OFFSET / FETCH, which H2 takes in MSSQLServer mode where it refuses LIMIT.
 */
package stubs.mssql;

import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.pagination.LimitHandler;
import org.hibernate.dialect.pagination.SQL2008StandardLimitHandler;

public class StandInDialect extends H2Dialect {
	public LimitHandler getLimitHandler() {
		return SQL2008StandardLimitHandler.INSTANCE;
	}
}
