/*
 * A RocketMQ producer, named by its producer group when one is given.
 */
package com.syviren.build.rocketmq;

import org.apache.rocketmq.client.producer.DefaultMQProducer;

/**
 * 消息生产者节点
 */
public class ProducerNode extends DefaultMQProducer {

    public ProducerNode() {
        super();
    }

    public ProducerNode(String group) {
        super(group);
    }
}
