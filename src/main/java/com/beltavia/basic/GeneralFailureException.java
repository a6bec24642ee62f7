/*
 * Unchecked business error, with an optional underlying cause in the second constructor.
 */
package com.beltavia.basic;

/**
 * 业务失败: 消息直接显示给用户, 不需要声明抛出
 */
public class GeneralFailureException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public GeneralFailureException(String message) {
		super(message);
	}

	public GeneralFailureException(String message, Throwable cause) {
		super(message, cause);
	}
}
