package com.syviren.client;

import com.alibaba.fastjson.JSONObject;

/**
 * 消息处理接口类，所有的消息均由此类处理
 * 
 * <br>类名称：InheMessageProcess
 */
public interface InheMessageProcess {
    /**
     * 处理推送消息，返回处理结果
     */
    public String handleMessage(String body);

    /**
     * 充值发货，返回结果信息
     */
    public boolean payServer(JSONObject body);

    /**
     * 获取角色详细信息
     */
    public String handleRoleDetail(JSONObject body);

    /**
     * 提交角色信息
     */
    public boolean handleRoleSubmit(JSONObject body);

}
