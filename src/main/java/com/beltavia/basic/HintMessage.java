/*
 * Unchecked exception that carries only a message.
 */
package com.beltavia.basic;

/**
 * 提示: 操作已完成, 但有话要告诉用户 (不是失败)
 */
public class HintMessage extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public HintMessage(String message) {
		super(message);
	}
}
