/*
 * One shared cached pool that reuses idle threads and otherwise starts a new thread per task.
 */
package com.syviren.build.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 公共线程池, 常驻任务各占一个线程, 按需增加线程
 */
public class InheThreadPool {

	public static ExecutorService threadPool = Executors.newCachedThreadPool();
}
