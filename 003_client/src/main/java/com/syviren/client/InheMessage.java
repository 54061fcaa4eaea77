/*
 * A mutable bean with no validation: all three fields start null and any value is accepted, so
 * callers must check them, as the client test does with a null action or target.
 */
package com.syviren.client;

/**
 * 平台消息: action 为平台接口名, target 为转发目标地址(host:port), body 为消息内容
 * 
 * <br>类名称：InheMessage
 */
public class InheMessage {

    private String action;

    private String body;

    private String target;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
