/*
 * Gives callers one component through which each command sender is reached, with one method per
 * packet type passing its arguments through unchanged. Only send0112 adds logic: it filters by
 * field before calling its sender.
 */
package com.syviren.center.send;

import com.alibaba.fastjson.JSONObject;
import com.syviren.utils.AmiUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SendCmdProxy {
	@Autowired
	SendCmd0050 sendCmd0050;
	@Autowired
	SendCmd0051 sendCmd0051;
	@Autowired
	SendCmd0052 sendCmd0052;
	@Autowired
	SendCmd0060 sendCmd0060;
	@Autowired
	SendCmd0061 sendCmd0061;

	@Autowired
	SendCmd0064 sendCmd0064;

	@Autowired
	SendCmd0063 sendCmd0063;

	@Autowired
	SendCmd0199 sendCmd0199;

	@Autowired
	SendCmd0112 sendCmd0112;

	public void send0051(String addr, String time) {
		sendCmd0051.send(addr, time);
	}

	public void send0052(JSONObject body) {
		sendCmd0052.send(body);
	}

	/**
	 * An InheExceptionBase thrown by SendCmd0060 after a failed send passes straight through to
	 * the caller.
	 */
	public void send0060(JSONObject jobj, String addr) {
		sendCmd0060.send(jobj, addr);
	}

	public void send0061(String head, String cmd, String addr, String errCode) {
		sendCmd0061.send(head, cmd, addr, errCode);
	}

	public void send0064(JSONObject msgBody) {
		sendCmd0064.send(msgBody);
	}

	public void send0063(String type, String addr) {
		sendCmd0063.send(type, addr);
	}

	public void send0199(String cmd) {
		sendCmd0199.send(cmd);
	}

	public void send0112(String field, String device_addr, String cmd, String dataType,
			String time, String data, String sourceCode, String sort, String type) {
		// Day and month fields are dropped here without any message; any other field triggers the
		// send, and the field name itself is not forwarded to SendCmd0112.
		if(!AmiUtil.isDayField(field) && !AmiUtil.isMonthField(field)) {  //非日、月字段
			sendCmd0112.send(device_addr, cmd, dataType, time, data, sourceCode, sort, type);
		}
		
	}

}
