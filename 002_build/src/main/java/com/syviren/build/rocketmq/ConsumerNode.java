/*
 * A RocketMQ push consumer, named by its consumer group when one is given.
 */
package com.syviren.build.rocketmq;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;

/**
 * 消息消费者节点
 */
public class ConsumerNode extends DefaultMQPushConsumer {

    public ConsumerNode() {
        super();
    }

    public ConsumerNode(String group) {
        super(group);
    }
}
