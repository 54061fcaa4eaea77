/*
 * Contract for handling one 0061 message, given as its parsed JSON body.
 */
package com.syviren.center.service;

import com.alibaba.fastjson.JSONObject;

/**
 * 以供GPRS终端向主站发送数据时调用把其数据存入redis中  接收内容gprs_content(集中器抄表流程回报)：0061
 */
public interface IProcess0061 {
	
	void execute(JSONObject obj);

}
