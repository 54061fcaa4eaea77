/*
 * Checks and dispatches an incoming message body: the JSON is parsed, its "sign" value is compared
 * with the MD5 hex of the JSON text left after "sign" is removed, and the message goes to the
 * IMessageProcessorCmd bean named "subscribeCmd" plus the cmd value with every "$" removed. The
 * bean map is loaded from the Spring context on the first handleMessage call. The other interface
 * methods return fixed false or null.
 */
package com.syviren.center.platform;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.exception.InheExceptionBase;
import com.syviren.build.rocketmq.IMessageProcessorCmd;
import com.syviren.build.rocketmq.MessageProcessorImpl;
import com.syviren.build.utils.SpringUtil;
import com.syviren.client.InheMessageProcess;

import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class InheMessageProcessImpl implements  InheMessageProcess {

    public static final Logger LOGGER = LoggerFactory.getLogger(MessageProcessorImpl.class);

    /**
     * Keyed by Spring bean name; it stays null until init runs.
     */
    Map<String, IMessageProcessorCmd> map = null;
    public void init(){
        map = SpringUtil.getApplicationContext().getBeansOfType(IMessageProcessorCmd.class);
    }
    @Override
    public boolean payServer(JSONObject json) {
        return false;
    }

    @Override
    public boolean handleRoleSubmit(JSONObject json) {
        return false;
    }

    @Override
    public String handleRoleDetail(JSONObject json) {
        return null;
    }

    @Override
    public String handleMessage(String body) {

        if(map==null){
            init();
        }
        JSONObject msgJson = JSONObject.parseObject(body);
        //判断签名
        String signStr = msgJson.getString("sign");
        msgJson.remove("sign");
        String csign = DigestUtils.md5Hex(msgJson.toString());
        // The digest covers the JSON without "sign", so a mismatch throws before any processor is
        // looked up.
        if(!signStr.equals(csign)){
            throw new InheExceptionBase(-110001,"sign错误");
        }
        // For cmd "$Foo" the lookup key is "subscribeCmdFoo"; a name with no matching bean is
        // logged and thrown below.
        String cmd = "subscribeCmd"+msgJson.getString("cmd").replace("$","");
        if(map.containsKey(cmd)){
            return map.get(cmd).process(msgJson);
        }else{
            LOGGER.warn("CMD:"+msgJson.getString("cmd")+" has not class do it.");
            throw new InheExceptionBase(-110002,"CMD:"+msgJson.getString("cmd")+" has not class do it.");
        }
    }
}
