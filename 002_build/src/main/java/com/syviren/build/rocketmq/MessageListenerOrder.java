/*
 * Adapts an IMessageProcessor to RocketMQ's orderly consumer by passing a batch's messages to it
 * one at a time, in order. setMessageProcessor must be called before any messages arrive.
 */
package com.syviren.build.rocketmq;

import java.util.List;

import org.apache.rocketmq.client.consumer.listener.ConsumeOrderlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeOrderlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerOrderly;
import org.apache.rocketmq.common.message.MessageExt;

public class MessageListenerOrder implements MessageListenerOrderly {

    private IMessageProcessor messageProcessor;

    public void setMessageProcessor(IMessageProcessor messageProcessor) {
        this.messageProcessor = messageProcessor;
    }

    @Override
    public ConsumeOrderlyStatus consumeMessage(List<MessageExt> msgs, ConsumeOrderlyContext context) {
        for(MessageExt msg: msgs){
            boolean result = messageProcessor.handleMessage(msg);
            if(!result){
                // Later messages in the batch are skipped, and RocketMQ pauses this queue and
                // retries it rather than moving past the failed message.
                return ConsumeOrderlyStatus.SUSPEND_CURRENT_QUEUE_A_MOMENT;
            }
        }
        return ConsumeOrderlyStatus.SUCCESS;
    }
}
