/*
 * Creates one RocketMQ producer bean in the fixed group producer_node, configures it from
 * properties and starts it before returning it. A blank NameServer value yields an unstarted
 * producer instead.
 */
package com.syviren.build.config;

import com.syviren.build.exception.RocketMQException;
import com.syviren.build.rocketmq.ProducerNode;

import org.apache.commons.lang.StringUtils;
import org.apache.rocketmq.client.exception.MQClientException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.context.annotation.Bean;

/**
 * RocketMq 生产者配置
 */
@SpringBootConfiguration
public class ProducerNodeConfig {

	public static final Logger LOGGER = LoggerFactory.getLogger(ProducerNodeConfig.class);
	
	@Value("${spring.application.name}")
	private String instanceName;
	
	/**
	 * Fixed group name, not read from configuration.
	 */
	private String GroupName = "producer_node";

	/**
	 * This placeholder has no default, so the property must be present for the bean to be created;
	 * only a present but blank value yields the unstarted producer.
	 */
	@Value("${rocketmq.namesrvUrl}")
	private String namesrvUrl;

	/**
	 * Defaults are a 131072-byte (128 KiB) message limit, a 10000 ms send timeout and 3 retries.
	 */
	@Value("${rocketmq.producer.maxSize:131072}")
	private int maxSize;

	@Value("${rocketmq.producer.timeout:10000}")
	private int timeout;

	/**
	 * Only the asynchronous-send retry count is set from this value; synchronous sends keep the
	 * client's own retry setting.
	 */
	@Value("${rocketmq.producer.retimes:3}")
	private int retimes;


	/**
	 * 创建并启动生产者, 未配置NameServer时返回未启动的生产者
	 */
	@Bean
	public ProducerNode getRocketMQProducerCmd() throws RocketMQException {
		if(StringUtils.isBlank(namesrvUrl))
			return new ProducerNode();

		// Group Name
		ProducerNode producer = new ProducerNode(GroupName);
		// NameServer地址
		producer.setNamesrvAddr(namesrvUrl);

		// The instance name is the application name, so every running instance of the application
		// reports the same name.
		producer.setInstanceName(instanceName);

		// 设置发送消息的字节最大数量
		producer.setMaxMessageSize(maxSize);

		// 设置发送消息的超时时间
		producer.setSendMsgTimeout(timeout);

		// 设置发送异步消息失败重试次数
		producer.setRetryTimesWhenSendAsyncFailed(retimes);

		// 启动 Producer
		try {
			// A start failure is logged and rethrown, which fails creation of the bean.
			producer.start();
			LOGGER.info(String.format("producer is start ! group:[%s],namesrv:[%s]", GroupName, namesrvUrl));
		} catch (MQClientException e) {
			LOGGER.error(String.format("producer is error %s", e.getMessage()), e);
			throw new RocketMQException(e);
		}
		return producer;
	}

}
