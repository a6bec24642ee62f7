/*
 * Logs any Throwable at warn level through log4j, with its stack trace.
 */
package com.beltavia.debug;

import org.apache.log4j.Logger;

/**
 * 把捕获的异常记入日志
 */
public class Debuger {
	static Logger logger = Logger.getLogger(Debuger.class);

	public static void handle(Throwable e) {
		logger.warn(e.getMessage(), e);
	}
}
