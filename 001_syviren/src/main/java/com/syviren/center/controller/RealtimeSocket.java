/*
 * Serves the /api/real/socket WebSocket endpoint, where the container creates one instance per
 * connection. Each instance registers itself in a shared static map under a session id from
 * CodeUtil. Incoming JSON messages of type exec or get are dispatched to RealtimeImpl, and the
 * ResultInfo reply goes back on the same connection. The static sendAll and sendAppoint let other
 * code push text to every registered connection or to one session id.
 */
package com.syviren.center.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syviren.build.exception.InheExceptionBase;
import com.syviren.build.result.ResultInfo;
import com.syviren.build.utils.SpringUtil;
import com.syviren.center.other.RealtimeImpl;
import com.syviren.utils.CodeUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.springframework.stereotype.Component;

@ServerEndpoint(value = "/api/real/socket")
@Component
public class RealtimeSocket {

    /**
     * Changed only through the synchronized static helpers under the class lock, and kept
     * separately from the map size.
     */
    private static int onlineCount = 0;
    /**
     * Static because every connection has its own instance. ConcurrentHashMap lets sendAll iterate
     * while connections open and close on other threads.
     */
    private static Map<String, RealtimeSocket> webSocketSet = new ConcurrentHashMap<String, RealtimeSocket>();
    //连接
    private Session session;
    private String sessionId;

    /**
     * 连接建立成功调用的方法
     */
    @OnOpen
    public void onOpen(Session session) {
        this.session = session;
        this.sessionId = CodeUtil.getSessionId();
        // The id generated here is the key that sendAppoint callers must use to reach this
        // connection.
        webSocketSet.put(this.sessionId, this);//加入set中
        addOnlineCount();           //在线数加1
        System.out.println("有新连接加入！当前在线人数为" + getOnlineCount());
    }

    /**
     * 连接关闭调用的方法
     */
    @OnClose
    public void onClose() {
        // Removal uses the id chosen in onOpen, so only this connection's entry is dropped.
        subOnlineCount();           //在线数减1
        webSocketSet.remove(this.sessionId);  //从set中删除
        System.out.println("有一连接关闭！当前在线人数为" + getOnlineCount());
    }

    /**
     * 收到客户端消息后调用的方法
     *
     * @param message
     * @param session
     */
    @OnMessage
    public void onMessage(String message, Session session) {
        ResultInfo resultInfo = null;
        try {
            JSONObject params = JSON.parseObject(message);
            // A missing or empty type yields error -110300. A type other than exec or get leaves
            // resultInfo null, which is still serialized and sent.
            if (params == null || params.getString("type") == null || "".equals(params.getString("type"))) {
                resultInfo = new ResultInfo(-110300, "请求参数错误");
            } else {
                // The bean is fetched from the context on each message because the WebSocket
                // container, not Spring, instantiates these per-connection objects, so field
                // injection does not reach them.
                RealtimeImpl realtimeImpl = SpringUtil.getBean("realtimeImpl", RealtimeImpl.class);
                if ("exec".equals(params.getString("type"))) {
                    resultInfo = new ResultInfo(realtimeImpl.exec(this.sessionId, params.getJSONObject("data"), null));
                } else if ("get".equals(params.getString("type"))) {
                    resultInfo = new ResultInfo(realtimeImpl.get(params.getString("data")));
                }
            }
        } catch (InheExceptionBase ex) {
            resultInfo = new ResultInfo(ex.getErrorCode(), ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            resultInfo = new ResultInfo(-110000, ex.getMessage());
            ex.printStackTrace();
        }
        // The reply is sent after both success and failure, so the client hears back either way. A
        // send failure is only printed.
        try {
            sendMessage(JSON.toJSONString(resultInfo));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @OnError
    public void onError(Session session, Throwable error) {
        System.out.println("发生错误");
        error.printStackTrace();
    }

    /**
     * synchronized serializes writes on this connection, since a reply and pushes from sendAll or
     * sendAppoint can arrive from different threads.
     */
    public synchronized void sendMessage(String message) throws IOException {
        this.session.getBasicRemote().sendText(message);
    }

    /**
     * 群发自定义消息
     */
    public static void sendAll(String message) {
        // An IOException on one connection is printed and the loop moves on to the remaining
        // connections.
        for (String key: webSocketSet.keySet()) {
            try {
                RealtimeSocket item = webSocketSet.get(key);
                item.sendMessage(message);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送消息给指定用户
     * @param message
     * @param sessionId
     */
    public static void sendAppoint(String message, String sessionId) {
        try {
            // An unknown or already removed session id is ignored without error.
            RealtimeSocket item = webSocketSet.get(sessionId);
            if (item != null) {
                item.sendMessage(message);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized int getOnlineCount() {
        return onlineCount;
    }

    public static synchronized void addOnlineCount() {
        RealtimeSocket.onlineCount++;
    }

    public static synchronized void subOnlineCount() {
        RealtimeSocket.onlineCount--;
    }
}
