/*
 * Checks the signature of JSON command messages and sends each one to an IMessageProcessorCmd bean
 * chosen by bean name. The body's sign field is compared with an MD5 of the remaining JSON, and
 * cmd is then turned into a bean name. The returned boolean tells MessageListenerOrder whether to
 * move on or retry.
 */
package com.syviren.build.rocketmq;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.exception.RocketMQException;
import com.syviren.build.utils.SpringUtil;

import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.rocketmq.common.message.MessageExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class MessageProcessorImpl implements IMessageProcessor {

    public static final Logger LOGGER = LoggerFactory.getLogger(MessageProcessorImpl.class);

    Map<String, IMessageProcessorCmd> map = null;

    public void init(){
        map = SpringUtil.getApplicationContext().getBeansOfType(IMessageProcessorCmd.class);
    }

    @Override
    public boolean handleMessage(MessageExt messageExt) {

        // The command bean map is filled on the first message, when the application context can be
        // read through SpringUtil.
        if(map == null){
            init();
        }

        try {
            String msgBody = new String(messageExt.getBody());
            //处理消息
            JSONObject msgJson = JSONObject.parseObject(msgBody);
            //验证sign
            String sign = msgJson.getString("sign");
            if(sign == null){
                throw new RocketMQException("sign错误");
            }
            msgJson.remove("sign");
            // The hash covers the JSON as re-serialized without sign, so the sender must hash that
            // same text with sign left out.
            String cSign = DigestUtils.md5Hex(msgJson.toString());
            if(!sign.equals(cSign)){
                throw new RocketMQException("sign错误");
            }
            //执行命令
            String cmdClass = "subscribeCmd" + msgJson.getString("cmd").replace("$", "");
            if(map.containsKey(cmdClass)){
                map.get(cmdClass).process(msgJson);
            }else{
                // An unknown command is only logged and still counts as handled, so it is not
                // retried.
                LOGGER.warn("CMD:" + msgJson.getString("cmd") + " has not class do it.");
            }

        } catch (RocketMQException e) {
            //sign错误的消息丢弃
            LOGGER.error("", e);
        } catch (Exception e) {
            //处理失败的消息稍后重新消费
            LOGGER.error("", e);
            // false makes the orderly listener suspend and retry; a bad sign ends as
            // RocketMQException instead, which returns true and so drops the message.
            return false;
        }

        return true;
    }
}
