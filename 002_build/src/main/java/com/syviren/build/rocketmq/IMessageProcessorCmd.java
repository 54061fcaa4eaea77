/*
 * Processes one command's message body and returns a string result.
 */
package com.syviren.build.rocketmq;

import com.alibaba.fastjson.JSONObject;

/**
 * 单个命令的处理接口, Bean名为 subscribeCmd + 命令号(如 subscribeCmd0061)
 */
public interface IMessageProcessorCmd {

    String process(JSONObject msgBody);
}
