/*
 * Handles one consumed message; returning false asks for later redelivery.
 */
package com.syviren.build.rocketmq;

import org.apache.rocketmq.common.message.MessageExt;

/**
 * 消息处理接口, 返回false时消息稍后重新消费
 */
public interface IMessageProcessor {

    boolean handleMessage(MessageExt messageExt);
}
