/*
 * Adapts an IMessageProcessor to RocketMQ's concurrent listener, passing the messages of a batch
 * to handleMessage in order. setMessageProcessor must be called before consumption starts, or
 * handleMessage is called on null.
 */
package com.syviren.build.rocketmq;

import java.util.List;

import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.common.message.MessageExt;

public class MessageListenerConcurrent implements MessageListenerConcurrently {

    private IMessageProcessor messageProcessor;

    public void setMessageProcessor(IMessageProcessor messageProcessor) {
        this.messageProcessor = messageProcessor;
    }

    @Override
    public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs, ConsumeConcurrentlyContext context) {
        // The first false stops the loop and the whole batch is redelivered, including messages
        // already handled, so processors must tolerate repeats. An empty batch counts as consumed.
        for(MessageExt msg: msgs){
            boolean result = messageProcessor.handleMessage(msg);
            if(!result){
                return ConsumeConcurrentlyStatus.RECONSUME_LATER;
            }
        }
        return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
    }
}
