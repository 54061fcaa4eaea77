/*
 * Builds three RocketMQ push consumers as Spring beans, all subscribed to topic ws_node and all
 * passing messages to the same injected IMessageProcessor through a new MessageListenerConcurrent.
 * They differ only in group name, tag and message model: one group per application, one group per
 * application instance, and one broadcast group shared by all. Each consumer subscribes and then
 * starts before it is returned. With no NameServer configured, each bean is instead an unstarted
 * ConsumerNode built with no arguments.
 */
package com.syviren.build.config;

import com.syviren.build.exception.RocketMQException;
import com.syviren.build.rocketmq.ConsumerNode;
import com.syviren.build.rocketmq.IMessageProcessor;
import com.syviren.build.rocketmq.MessageListenerConcurrent;

import java.net.UnknownHostException;

import org.apache.commons.lang.StringUtils;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.protocol.heartbeat.MessageModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.context.annotation.Bean;

/**
 * RocketMQ消费者配置
 */
@SpringBootConfiguration
public class ConsumerNodeConfig {

	public static final Logger LOGGER = LoggerFactory.getLogger(ConsumerNodeConfig.class);
	
	@Value("${spring.application.name}")
	private String appName;

	/**
	 * Empty by default; a blank value turns all three beans into unstarted placeholders rather
	 * than failing startup.
	 */
	@Value("${rocketmq.namesrvUrl:}")
	private String namesrvUrl;
	
	/**
	 * These thread bounds apply identically to all three consumers, with defaults of 10 and 100.
	 */
	@Value("${rocketmq.consumer.threadMin:10}")
	private Integer threadMin;
	
	@Value("${rocketmq.consumer.threadMax:100}")
	private Integer threadMax;
	
	/**
	 * Supplies the per-instance id, used only for the point-to-point consumer's group and tag.
	 */
	@Autowired
	InstanceIdConfig instanceIdConfig;
	
	/**
	 * One processor is shared by the listeners of all three consumers, so it receives application,
	 * instance and broadcast messages alike.
	 */
	@Autowired
	private IMessageProcessor messageProcessor;
	
	/**
	 * RocketMq 的订阅模型(cluster or broadcast)决定了消息的消费方式
	 * 		cluster: 集群模式,消息以负载均衡的方式被集群机器中的任意一个消费者所消费
	 * 		broadcast: 广播模式,集群消费者都会对消息进行消费
	 * 
	 * RocketMq ConsumeFromWhere 决定了在消费者刚开始消费(第一次消费)消息的位置
	 * 		CONSUME_FROM_LAST_OFFSET: 直接从消息队列中当前最新的消息开始消费
	 * 		CONSUME_FROM_FIRST_OFFSET: 从该队列中最开始的消息开始消费
	 * 
	 * 按应用名订阅的集群消费者
	 */
	@Bean
	public ConsumerNode getRocketMQConsumerNode() throws RocketMQException, UnknownHostException {
		// Returns before any other field is read, so appName and the thread settings are unused
		// when no NameServer is set.
		if(StringUtils.isBlank(namesrvUrl))
			return new ConsumerNode();
		
		String nodeId = this.appName;
		// For appName gate this gives group consumer_node_gate; every instance of gate joins it,
		// and CLUSTERING then delivers each message to only one of them.
		String groupName = new StringBuilder("consumer_node_").append(nodeId).toString();
		String topic = "ws_node";

		// The tag is the bare application name, so only messages tagged exactly gate match this
		// subscription.
		String tag = nodeId;

		// GroupName
		ConsumerNode consumer = new ConsumerNode(groupName);
		// 指定NameServer地址，多个地址以 ; 隔开
		consumer.setNamesrvAddr(this.namesrvUrl);
		// 集群消费 CLUSTERING
		consumer.setMessageModel(MessageModel.CLUSTERING);
		// 最新的位置开始消费
		consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_LAST_OFFSET);
		
		// 设置最小线程数
		consumer.setConsumeThreadMin(threadMin);
		// 设置最大线程数
		consumer.setConsumeThreadMax(threadMax);
		
		MessageListenerConcurrent messageListener = new MessageListenerConcurrent();
		messageListener.setMessageProcessor(this.messageProcessor);
		
		// The listener is registered before start is called further down.
		consumer.registerMessageListener(messageListener);

		// A subscription or start failure is logged and rethrown as RocketMQException, which fails
		// creation of this bean.
		try {
			// 订阅消息
			consumer.subscribe(topic, tag);
			// 启动
			consumer.start();
			LOGGER.info("consumer is start !!! groupName:{},topic:{},namesrvAddr:{}", groupName, topic, namesrvUrl);
		} catch (MQClientException e) {
			LOGGER.error("consumer is start !!! groupName:{},topic:{},namesrvAddr:{}", groupName, topic, namesrvUrl, e);
			throw new RocketMQException(e);
		}

		return consumer;
	}
	
	/**
	 * 按应用名和实例ID订阅的集群消费者(点对点)
	 */
	@Bean
	public ConsumerNode getRocketMQConsumerNodeP2p() throws RocketMQException, UnknownHostException {
		if(StringUtils.isBlank(namesrvUrl))
			return new ConsumerNode();
		
		String nodeId = this.appName;
		String appId = this.instanceIdConfig.getInstanceId();
		// With appName gate and instance id i1, the group is consumer_node_gate_i1 and the tag
		// below is gate_i1. Because the group is unique to this instance, clustering has no peer
		// to share with, so this instance alone receives messages tagged gate_i1.
		String groupName = new StringBuilder("consumer_node_").append(nodeId).append("_").append(appId).toString();
		String topic = "ws_node";

		String tag = new StringBuilder().append(nodeId).append("_").append(appId).toString();

		// GroupName
		ConsumerNode consumer = new ConsumerNode(groupName);
		// 指定NameServer地址，多个地址以 ; 隔开
		consumer.setNamesrvAddr(this.namesrvUrl);
		// 集群消费 CLUSTERING
		consumer.setMessageModel(MessageModel.CLUSTERING);
		// 最新的位置开始消费
		consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_LAST_OFFSET);
		
		// 设置最小线程数
		consumer.setConsumeThreadMin(threadMin);
		// 设置最大线程数
		consumer.setConsumeThreadMax(threadMax);
		
		MessageListenerConcurrent messageListener = new MessageListenerConcurrent();
		messageListener.setMessageProcessor(this.messageProcessor);
		
		consumer.registerMessageListener(messageListener);

		try {
			// 订阅消息
			consumer.subscribe(topic, tag);
			// 启动
			consumer.start();
			LOGGER.info("consumer is start !!! groupName:{},topic:{},namesrvAddr:{}", groupName, topic, namesrvUrl);
		} catch (MQClientException e) {
			LOGGER.error("consumer is start !!! groupName:{},topic:{},namesrvAddr:{}", groupName, topic, namesrvUrl, e);
			throw new RocketMQException(e);
		}

		return consumer;
	}
	
	
	/**
	 * 订阅广播消息的广播消费者
	 */
	@Bean
	public ConsumerNode getRocketMQConsumerNodeBroadcast() throws RocketMQException, UnknownHostException {
		if(StringUtils.isBlank(namesrvUrl))
			return new ConsumerNode();
		
		// This fixed group is shared by every application using this config; BROADCASTING below
		// makes each member consume every message instead of splitting them.
		String groupName = "consumer_node_broadcast";
		String topic = "ws_node";

		// Only messages tagged broadcast reach this consumer.
		String tag = "broadcast";

		// GroupName
		ConsumerNode consumer = new ConsumerNode(groupName);
		// 指定NameServer地址，多个地址以 ; 隔开
		consumer.setNamesrvAddr(this.namesrvUrl);
		// 广播消费 BROADCASTING
		consumer.setMessageModel(MessageModel.BROADCASTING);
		// 最新的位置开始消费
		consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_LAST_OFFSET);
		
		// 设置最小线程数
		consumer.setConsumeThreadMin(threadMin);
		// 设置最大线程数
		consumer.setConsumeThreadMax(threadMax);
		
		MessageListenerConcurrent messageListener = new MessageListenerConcurrent();
		messageListener.setMessageProcessor(this.messageProcessor);
		
		consumer.registerMessageListener(messageListener);

		try {
			// 订阅消息
			consumer.subscribe(topic, tag);
			// 启动
			consumer.start();
			LOGGER.info("consumer is start !!! groupName:{},topic:{},namesrvAddr:{}", groupName, topic, namesrvUrl);
		} catch (MQClientException e) {
			LOGGER.error("consumer is start !!! groupName:{},topic:{},namesrvAddr:{}", groupName, topic, namesrvUrl, e);
			throw new RocketMQException(e);
		}

		return consumer;
	}

}
