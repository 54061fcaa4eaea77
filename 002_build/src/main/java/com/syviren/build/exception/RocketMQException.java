/*
 * A checked exception for RocketMQ client failures, built from either a cause or a message.
 */
package com.syviren.build.exception;

/**
 * RocketMQ 客户端异常
 */
public class RocketMQException extends Exception {

	private static final long serialVersionUID = 1L;

	public RocketMQException(Throwable cause) {
		super(cause);
	}

	public RocketMQException(String msg) {
		super(msg);
	}
}
