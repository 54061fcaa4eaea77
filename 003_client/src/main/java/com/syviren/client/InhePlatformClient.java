/*
 * Registers this service with the platform in the background and then sends signed JSON calls,
 * either to the platform or straight to another service. The run method starts a loop on the
 * shared thread pool that calls start, then sleeps for the token lifetime and registers again.
 * start stores the token and its lifetime in fields, and request and forward read that token from
 * other threads. Every outgoing message carries a fresh random send id and an MD5 sign. Every
 * reply is rejected when it is null, has a negative code or fails its signature check.
 */
package com.syviren.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syviren.build.config.InheThreadPool;
import com.syviren.build.exception.InheExceptionBase;
import com.syviren.build.result.ResultInfo;

import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 该类为平台定义客户端模块
 * 
 * <br>类名称：InhePlatformClient
 */
@Component
public class InhePlatformClient implements ApplicationRunner {
    
    // 日志记录类
    private static final Log logger = LogFactory.getLog(InhePlatformClient.class);

    // 应用名称，作为部署标识注册到平台
    @Value("${spring.application.name}")
    private String appName;
    
    /**
     * Read at the top of each loop pass; when false the loop never runs, the token stays empty and
     * request and forward always throw -100905.
     */
    @Value("${inhe.platformClient.enabled:true}")
    private Boolean enabled;

    // 平台服务器地址配置
    @Value("${inhe.platformClient.svrUrl}")
    private String svrUrl;

    // 平台注册密码
    @Value("${inhe.platformClient.pwd}")
    private String pwd;

    /**
     * Volatile because the pool thread writes it while callers of request and forward read it on
     * their own threads; an empty string means "not registered".
     */
    private volatile String token = "";
    /**
     * Token lifetime in minutes, written and read only by the registration loop's thread.
     */
    private Integer token_expire = 0;

    @Autowired
    RestTemplate restTemplate;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        
        // 注册后按过期时间（分钟）休眠再重新注册，失败时5秒后重试; 在线程池中运行, 不阻塞启动
        InheThreadPool.threadPool.submit(() -> {
        // Registration repeats for the life of the process; nothing here stops the loop once it
        // starts.
        while(enabled) {
            try {
                start();
                // Sleeps for the token lifetime, e.g. an expire of 30 gives 30 * 60 * 1000 =
                // 1,800,000 ms; an expire of 0 re-registers at once, and a missing expire fails on
                // unboxing and is handled by the catch.
                Thread.sleep(token_expire * 60 * 1000);
            } catch (Exception e) {
                logger.error("start fail.", e);
                // A failed registration leaves the token empty, so calls are refused until the
                // retry five seconds later succeeds.
                Thread.sleep(5 * 1000);
            }
        }
        // Returning a value makes the lambda a Callable, which lets the checked
        // InterruptedException from Thread.sleep pass out of it.
        return null;
        });
    }

    /**
     * 启动注册
     */
    private void start() throws Exception {
        logger.debug("register start.");

        if (null == svrUrl || "".equals(svrUrl)) {
            throw new InheExceptionBase(-100900, "platform url can not null.");
        }
        if (null == appName || "".equals(appName)) {
            throw new InheExceptionBase(-100901, "platform deploy id can not null.");
        }
        if (null == pwd || "".equals(pwd)) {
            throw new InheExceptionBase(-100902, "platform password can not null.");
        }

        // Clears the old credentials first, so any failure below leaves request and forward
        // refusing calls rather than using a stale token.
        token = "";
        token_expire = 0;
        
        JSONObject request = new JSONObject();
        request.put("version", 0);
        request.put("send", getSend());
        request.put("deploy_id", appName);
        request.put("pwd", pwd);
        // The sign is the MD5 of the JSON text before the "sign" key is added, so the receiver
        // must remove "sign" and hash the remainder to compare.
        request.put("sign", DigestUtils.md5Hex(request.toString()));

        String url = new StringBuilder(svrUrl).append("/api/client/register").toString();

        ResultInfo result = restTemplate.postForObject(url, request, ResultInfo.class);
        if (null == result) {
            throw new InheExceptionBase(-100903, "request fail.");
        }
        // A negative code from the platform is rethrown with the platform's own code and message.
        if (result.getCode() < 0) {
            throw new InheExceptionBase(result.getCode(), result.getMessage());
        }
        if (!result.checkSign()) {
            throw new InheExceptionBase(-100904, "sign error.");
        }

        // The result is turned into text and parsed again, so whatever object type it arrives as
        // can be read as a JSON object holding token and expire.
        JSONObject detail = JSON.parseObject(result.getResult().toString());
        token = detail.getString("token");
        token_expire = detail.getInteger("expire");

        logger.debug("register success.");
    }

    /**
     * 调用平台接口
     */
    public String request(InheMessage inheMessage) throws Exception {
        if (null == svrUrl || "".equals(svrUrl)) {
            throw new InheExceptionBase(-100900, "platform url can not null.");
        }
        if (null == token || "".equals(token)) {
            throw new InheExceptionBase(-100905, "token is null.");
        }
        if (null == inheMessage.getAction() || "".equals(inheMessage.getAction())) {
            throw new InheExceptionBase(-100906, "action is null.");
        }

        JSONObject request = new JSONObject();
        request.put("version", 0);
        request.put("send", getSend());
        request.put("body", inheMessage.getBody());
        request.put("sign", DigestUtils.md5Hex(request.toString()));

        // The action becomes the final path segment, e.g. action "roleInfo" posts to svrUrl +
        // "/api/client/roleInfo".
        String url = new StringBuilder(svrUrl).append("/api/client/")
                .append(inheMessage.getAction()).toString();

        HttpHeaders header = new HttpHeaders();
        // The token from the latest registration goes in the Access-Token header.
        header.set("Access-Token", token);

        HttpEntity<JSONObject> requestEntity = new HttpEntity<JSONObject>(request, header);

        ResultInfo result = restTemplate.postForObject(url, requestEntity, ResultInfo.class);
        if (null == result) {
            throw new InheExceptionBase(-100903, "request fail.");
        }
        if (result.getCode() < 0) {
            throw new InheExceptionBase(result.getCode(), result.getMessage());
        }
        if (!result.checkSign()) {
            throw new InheExceptionBase(-100904, "sign error.");
        }

        return result.getResult().toString();
    }

    /**
     * 转发消息到目标服务的推送接口
     */
    public String forward(InheMessage inheMessage) throws Exception {
        if (null == token || "".equals(token)) {
            throw new InheExceptionBase(-100905, "token is null.");
        }
        if (null == inheMessage.getTarget() || "".equals(inheMessage.getTarget())) {
            throw new InheExceptionBase(-100907, "target is null.");
        }

        JSONObject request = new JSONObject();
        request.put("version", 0);
        request.put("send", getSend());
        request.put("body", inheMessage.getBody());
        request.put("sign", DigestUtils.md5Hex(request.toString()));

        // The target is a host with an optional port; the request goes directly to that service
        // over plain HTTP, not through svrUrl.
        String url = new StringBuilder("http://").append(inheMessage.getTarget()).append("/api/client/push").toString();

        HttpHeaders header = new HttpHeaders();
        header.set("Access-Token", token);

        HttpEntity<JSONObject> requestEntity = new HttpEntity<JSONObject>(request, header);

        ResultInfo result = restTemplate.postForObject(url, requestEntity, ResultInfo.class);
        if (null == result) {
            throw new InheExceptionBase(-100903, "request fail.");
        }
        if (result.getCode() < 0) {
            throw new InheExceptionBase(result.getCode(), result.getMessage());
        }
        if (!result.checkSign()) {
            throw new InheExceptionBase(-100904, "sign error.");
        }

        // Casts instead of calling toString, so a result that is not already a String throws
        // ClassCastException.
        return (String) result.getResult();
    }

    /**
     * 获取消息标示
     */
    private String getSend() {
        // A random UUID is 36 characters; removing its four hyphens leaves a 32-character hex id
        // for each message.
        String id = UUID.randomUUID().toString();
        return id.replace("-", "");
    }

}
