/*
 * Each method returns a random UUID without dashes, 32 lowercase hex characters; the three share
 * one source, so codes never differ by kind.
 */
package com.syviren.utils;

import java.util.UUID;

/**
 * 生成唯一编号
 */
public class CodeUtil {

	private static String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * WebSocket/请求会话编号
	 */
	public static String getSessionId() {
		return uuid();
	}

	/**
	 * 命令编号
	 */
	public static String getCmdCode() {
		return uuid();
	}

	/**
	 * RocketMQ 消息key
	 */
	public static String getMqCode() {
		return uuid();
	}
}
