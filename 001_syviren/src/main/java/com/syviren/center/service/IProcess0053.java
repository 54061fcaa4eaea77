package com.syviren.center.service;

import com.alibaba.fastjson.JSONObject;

/**
 * 0053 分钟流量跟踪消息
 */
public interface IProcess0053 {
	
	/**
	 * 处理分钟跟踪消息
	 */
	void execute(JSONObject jobj);

}
