/*
 * Receives signed calls from the platform or from other services and passes each message body to
 * the application's InheMessageProcess implementation. Every public method first runs check, which
 * requires version 0 and recomputes the MD5 sign the same way InhePlatformClient builds it. It
 * then hands off the body: a JSON object for payment, role detail and role submit, or plain text
 * for push.
 */
package com.syviren.client.service;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.exception.InheExceptionBase;
import com.syviren.client.InheMessageProcess;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 返回客服端接口服务
 * 
 * <br>类名称：InheClientService
 */
@Component
public class InheClientService {

    @Autowired
    private InheMessageProcess inheMessageProcess;

    /**
     * Must equal the "version" value of 0 that InhePlatformClient puts in every request.
     */
    private Integer version = 0;
 
    /**
     * 消息校验
     */
    private void check(JSONObject request) {
        if (null == request) {
            throw new InheExceptionBase(-101015, "无效的请求参数");
        }
        
        if (version != request.getInteger("version")) {
            throw new InheExceptionBase(-101016, "接口版本错误");
        }
      
        // Removing "sign" before hashing rebuilds the exact text the sender hashed; this also
        // takes the key out of the caller's request object.
        String sign = request.getString("sign");
        request.remove("sign");
        String cSign = DigestUtils.md5Hex(request.toString());
        if (!cSign.equals(sign)) {
            throw new InheExceptionBase(-101017, "签名错误");
        }
        
        if(null == inheMessageProcess) {
            throw new InheExceptionBase(-101026, "微服务未实现inheMessageProcess接口");
        }
    }

    /**
     * 充值发货
     */
    public boolean payServer(JSONObject request) throws Exception {
        check(request);
        // The body is read only after check passes, so an unsigned or wrong-version request never
        // reaches the handler.
        return inheMessageProcess.payServer(request.getJSONObject("body"));
    }

    /**
     * 获取角色详情
     */
    public String roleDetail(JSONObject request) throws Exception {
        check(request);
        return inheMessageProcess.handleRoleDetail(request.getJSONObject("body"));
    }

    /**
     * 角色数据提交
     */
    public boolean roleSubmit(JSONObject request) throws Exception {
        check(request);
        return inheMessageProcess.handleRoleSubmit(request.getJSONObject("body"));
    }

    /**
     * 远程消息发送
     */
    public String push(JSONObject request) throws Exception {
        check(request);
        // The body is read as a string here, unlike the other handlers, which get a JSON object.
        return inheMessageProcess.handleMessage(request.getString("body"));
    }
}
