/*
 * Builds a failure result packet of type $0061 for one command on one device and hands it straight
 * to the local Process0061Impl rather than to the message queue. The content is an array with a
 * single entry whose result is F, whose data is the error code and whose packet text is empty.
 * Exceptions from building or processing are logged and swallowed.
 */
package com.syviren.center.send;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syviren.center.service.impl.Process0061Impl;
import com.syviren.utils.DateUtil;

import java.util.Date;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SendCmd0061 {
	private static final Logger logger = LoggerFactory.getLogger(SendCmd0061.class);
	
	@Value("${spring.application.name}")
	private String source;
	@Autowired
	Process0061Impl process0061Impl;

	/**
	 * 组装失败结果的0061包并交由本地0061处理
	 * @param head 包头
	 * @param cmd 命令
	 * @param addr 设备地址
	 * @param errCode 错误码
	 */
	public void send(String head, String cmd, String addr, String errCode) {
		try {
			JSONObject _0061 = new JSONObject();
			_0061.put("cmd", "$0061");
			_0061.put("source", source);
			JSONArray content = new JSONArray();
			
			JSONObject rev = new JSONObject();
			rev.put("head", head);
			rev.put("cmd", cmd);
			rev.put("dev", addr);
			rev.put("result", "F");
			rev.put("data", errCode);
			rev.put("packet", "");
			
			// One formatted time string, in yyyy-MM-dd HH:mm:ss form, is used for stime, rtime,
			// ptime and etime alike, so all four show the same second.
			String currTime = DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
			rev.put("stime", currTime);
			rev.put("rtime", currTime);
			rev.put("ptime", currTime);
			rev.put("etime", currTime);
			content.add(rev);
			_0061.put("content", content);
			_0061.put("timestamp", System.currentTimeMillis());
			// Signed the same way as a queued packet, with the MD5 taken after the timestamp is
			// set and before local processing.
			_0061.put("sign", DigestUtils.md5Hex(_0061.toString()));
			process0061Impl.execute(_0061);
		} catch (Exception e) {
			logger.error("send 0060 fail.", e);
		}
	}
}
