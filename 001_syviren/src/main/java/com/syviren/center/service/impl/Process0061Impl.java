/*
 * Handles a 0061 package of command results reported by a station. execute walks the content
 * array. For each entry, processCmd merges the report into the command info cached in Redis under
 * CMD_INFO plus the command id, refreshes that cache and saves history. The entry is then routed
 * by the first segment of its head: entries for this application go to the web socket, and a day
 * or month field triggers one forward of the whole package to the rcoll node. The other entries
 * are grouped per target, and each group is sent on to its station over RocketMQ. Successful event
 * fields also produce a 0052 message.
 */
package com.syviren.center.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syviren.build.eureka.NodeUtil;
import com.syviren.build.exception.InheExceptionBase;
import com.syviren.build.redis.InheRedisTemplate;
import com.syviren.build.rocketmq.ProducerNode;
import com.syviren.center.controller.RealtimeSocket;
import com.syviren.center.redis.RedisUpdateListener;
import com.syviren.center.send.SendCmdProxy;
import com.syviren.center.service.IProcess0061;
import com.syviren.utils.AmiUtil;
import com.syviren.utils.CodeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.client.producer.SendStatus;
import org.apache.rocketmq.common.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 以供GPRS终端向主站发送数据时调用把其数据存入redis中  接收内容gprs_content(集中器抄表流程回报)：0061
 * @project inhe-ami-center
 *
 */
@Service
@Transactional
public class Process0061Impl implements IProcess0061{
	private static final Logger logger = LoggerFactory.getLogger(Process0061Impl.class);
	@Autowired
	InheRedisTemplate redisTemplate;
	@Autowired
	ProducerNode producerNode;
	@Autowired
	SendCmdProxy sendCmdProxy;
	@Autowired
	NodeUtil nodeUtil;
	@Autowired
	RedisUpdateListener redisUpdateListener;
	@Value("${spring.application.name}")
	private String source;
	@Value("${spring.datasource.insert-batch-count:500}")
	private Integer batchCount;
	/**
	 * 数据处理
	 */
	@Override
	public void execute(JSONObject jobj) {
		//<work_station,cmd_array> 消息包与工作站的映射关系
		Map<String,JSONArray> nodeMap = new HashMap<String,JSONArray>();
		JSONArray content = jobj.getJSONArray("content");
		String station = jobj.getString("source");
		//整包只发送一次至采集节点
		boolean sentToRcoll = false;
		//入库
		for (int i = 0; i < content.size(); i++) {
			JSONObject cmdJson = content.getJSONObject(i);
			String cmd = cmdJson.getString("cmd");
			try {
				// head is read as tag/target; the target is used only when the tag is this
				// application's name, and a head without "/" then fails on head[1] and is logged
				// by the catch.
				String[] head = cmdJson.getString("head").split("/");
				String tag = head[0];
				//处理单个点
				JSONObject cmdValue = processCmd(cmdJson,station);
				// Commands with no cached info are skipped, but the finally block still calls
				// send0199 for them.
				if (cmdValue==null) continue;
				String field = cmdValue.getString("field");
				//事件处理
				if(AmiUtil.isEvent(field)){
					//把事件数据发送至0052异常事件处理流程
					sendToEventProcess(cmdValue);
				}
				//是否为中心处理,如果是则推送至 起始采集 的 起始中心
				if(source.equals(tag)){
					//推送至web前台
					RealtimeSocket.sendAppoint(cmdValue.toString(),head[1]);
					// The flag is set only after sendCmdToRcoll returns; if it throws, a later day
					// or month field in the same package tries again.
					if(!sentToRcoll && (AmiUtil.isDayField(field) || AmiUtil.isMonthField(field))){
						sendCmdToRcoll(jobj);
						sentToRcoll = true;
					}
				}else{
					//推送至对应计算节点
					JSONArray cmdArray = nodeMap.get(tag);
					if(cmdArray==null){
						cmdArray = new JSONArray();
						nodeMap.put(tag, cmdArray);
					}
					cmdArray.add(cmdJson);
				}
			} catch (Exception e) {
				logger.error("process cmd error: "+cmdJson.toString(),e);
			}finally{
				//数据处理完毕后允许发送下一条消息
				sendCmdProxy.send0199(cmd);
			}
		}
		// Runs after the loop, so any forward to rcoll above already carried the original content
		// array; from here jobj is rewritten for each tag in turn.
		for(String key : nodeMap.keySet()){
			jobj.put("content", nodeMap.get(key));
			// The previous sign is removed first so the MD5 is taken over the body without it,
			// then attached.
			jobj.remove("sign");
			jobj.put("sign", DigestUtils.md5Hex(jobj.toString()));
			//发送至指定工作站
			try {
				// Each station's send is attempted on its own; an exception is logged and the loop
				// moves to the next key.
				Message msg_obj = new Message("ws_node",key,CodeUtil.getMqCode(),jobj.toString().getBytes());
				SendResult result = producerNode.send(msg_obj);
				if(result.getSendStatus().equals(SendStatus.SEND_OK)){
					logger.info("transfer center -> "+key+" success."+jobj.toString());
				}
			} catch (Exception e) {
				logger.error("send to pointed work station failed. target station:"+key+" msg: "+jobj.toString(),e);
			}
		}
	}
	
	/**
	 * 数据处理
	 */
	private JSONObject processCmd(JSONObject cmdJson, String station){
		String cmd = cmdJson.getString("cmd");
		//按cmd读取缓存的命令信息
		String cmdKey = new StringBuilder("CMD_INFO").append(cmd).toString();
		// If nothing usable is cached, the parse gives null and the caller skips this command.
		JSONObject cmdValue = JSON.parseObject(redisTemplate.getValue(cmdKey));
		if(cmdValue==null) return null;
		cmdValue.put("source", station);
		cmdValue.put("result", cmdJson.getString("result"));
		cmdValue.put("packet", cmdJson.getString("packet"));
		cmdValue.put("data", cmdJson.getString("data"));
		cmdValue.put("stime", cmdJson.getString("stime"));
		cmdValue.put("rtime", cmdJson.getString("rtime"));
		cmdValue.put("ptime", cmdJson.getString("ptime"));
		cmdValue.put("etime", cmdJson.getString("etime"));
		cmdValue.put("op_times", cmdJson.getString("op_times"));
		cmdValue.put("file_content", cmdJson.getString("file_content"));
		//修改redis缓存
		Integer expire = cmdValue.getInteger("expire");
		// The entry is written back with its own expire value in minutes, or with 10 minutes when
		// none is stored.
		redisTemplate.set(cmdKey, cmdValue.toString(), expire == null ? 10 : expire.intValue(), TimeUnit.MINUTES);
		//修改计量系统数据库
		redisUpdateListener.saveToAmrCmdHis(cmdValue);
		return cmdValue;
	}

	/**
	 * 发送至采集节点
	 */
	private void sendCmdToRcoll(JSONObject body) throws Exception{
		// With no registered rcoll node, the package is dropped with an info log and no exception,
		// so the caller still marks it as sent.
		if(nodeUtil.getNodeList("inhe-ami-rcoll").size()==0){
			logger.info("inhe-ami-rcoll not found. rcoll message not send: "+body.toString());
			return ;
		}
		body.remove("sign");
		body.put("sign", DigestUtils.md5Hex(body.toString()));
		Message msg_obj = new Message("ws_node","inhe-ami-rcoll",CodeUtil.getMqCode(),body.toString().getBytes());
		SendResult result = producerNode.send(msg_obj);
		if(result.getSendStatus().equals(SendStatus.SEND_OK)){
			logger.info("send to rcoll success:"+body.toJSONString());
		}else{
			// A status other than SEND_OK becomes an exception, which the caller's catch logs.
			throw new InheExceptionBase(-10000 ,"send mq message fail.");
		}
	}

	/**
	 * Forwards only successful results (result "S") whose data has a key=value form; for data
	 * "k=v", the content gets data "v" plus a field named "v" holding file_content.
	 */
	private void sendToEventProcess(JSONObject cmdJson) {
		if(!"S".equals(cmdJson.getString("result"))) return;
		JSONObject content = new JSONObject();
		content.put("dev", cmdJson.getJSONObject("dev").getString("addr"));
		content.put("type", "99");//标记手动触发
		content.put("field", cmdJson.getString("field"));
		String [] data = cmdJson.getString("data").split("=");
		if(data.length<2) return;
		content.put("data",data[1]);
		content.put(data[1], cmdJson.getString("file_content"));
		JSONObject body = new JSONObject();
		body.put("cmd", "$0052");
		body.put("source", source);
		body.put("content", content);
		body.put("timestamp", System.currentTimeMillis());
		sendCmdProxy.send0052(body);
	}
}
