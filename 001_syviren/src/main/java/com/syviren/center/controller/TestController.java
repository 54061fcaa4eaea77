/*
 * Diagnostic endpoints under /api/test. They list online devices from OnlineMonitorTask, forward a
 * raw action/body message through InhePlatformClient, feed a JSON body to
 * SubscribeCmd0053.process, and read, write or clear Redis entries through InheRedisTemplate. The
 * Redis readers build HTML fragments, escaping every key and value before joining them with line
 * breaks.
 */
package com.syviren.center.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syviren.build.exception.InheExceptionBase;
import com.syviren.build.redis.InheRedisTemplate;
import com.syviren.build.result.ResultInfo;
import com.syviren.center.subscribe.SubscribeCmd0053;
import com.syviren.center.task.OnlineMonitorTask;
import com.syviren.client.InheMessage;
import com.syviren.client.InhePlatformClient;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.HtmlUtils;

@RestController
@RequestMapping("/api/test")
public class TestController {

    @Autowired
    private InhePlatformClient inhePlatformClient;

    @Autowired
    SubscribeCmd0053 subscribeCmd0053;

    @Autowired
    private InheRedisTemplate redisTemplate;

    @Autowired
    private OnlineMonitorTask onlineMonitorTask;

    @GetMapping("/online-devs")
    public ResultInfo onlineDevs(String body) {
        ResultInfo resultInfo = null;
        try {
            resultInfo = new ResultInfo(onlineMonitorTask.getOnlineDevices());
        } catch (InheExceptionBase ex) {
            resultInfo = new ResultInfo(ex.getErrorCode(), ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            resultInfo = new ResultInfo(-10000, ex.getMessage());
            ex.printStackTrace();
        }
        return resultInfo;
    }

    @GetMapping("/request")
    public ResultInfo request(String action, String body) {
        ResultInfo resultInfo = null;
        try {
            InheMessage inheMessage = new InheMessage();
            inheMessage.setAction(action);
            inheMessage.setBody(body);
            resultInfo = new ResultInfo(inhePlatformClient.request(inheMessage));
        } catch (InheExceptionBase ex) {
            resultInfo = new ResultInfo(ex.getErrorCode(), ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            resultInfo = new ResultInfo(-10000, ex.getMessage());
            ex.printStackTrace();
        }
        return resultInfo;
    }

    @PostMapping("/request_task")
    public String request_task(@RequestBody String jsonData) {
        JSONObject root = JSON.parseObject(jsonData);
        return subscribeCmd0053.process(root);
    }

    @GetMapping("zset")
    public String zSet(String v, double s) {
        redisTemplate.zset("CMD_DEVAAA", v, s, 1L, TimeUnit.MINUTES);
        return "success";
    }

    @GetMapping("get_cmd")
    public String getCmd() {
        // The output opens with a line break, and two passes follow. First, CMD_INFO keys are
        // shown with their plain values, then CMD_DEV keys with the reverse-ordered sorted-set
        // contents from zgetRev.
        String result = "<br />";
        String key = "CMD_INFO";
        Set<String> list = redisTemplate.getStringKeys(key);
        for (String value: list) {
            // String.valueOf turns a null value into the text null before escaping, so htmlEscape
            // never receives null.
            result += HtmlUtils.htmlEscape(value) + "<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + HtmlUtils.htmlEscape(String.valueOf(redisTemplate.getValue(value))) + "<br/>";
        }
        String devKey = "CMD_DEV";
        Set<String> devs = redisTemplate.getStringKeys(devKey);
        for (String value: devs) {
            result += HtmlUtils.htmlEscape(value) + "<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + HtmlUtils.htmlEscape(String.valueOf(redisTemplate.zgetRev(value, 999999L))) + "<br/>";
        }
        return result;
    }

    @GetMapping("get_all")
    public String getAll() {
        // Uses the same formatting as getCmd, but over whatever keys getStringKeys returns for
        // this argument, all read as plain values.
        Set<String> list = redisTemplate.getStringKeys("");
        String result = "";
        for (String value: list) {
            result += HtmlUtils.htmlEscape(value) + "<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + HtmlUtils.htmlEscape(String.valueOf(redisTemplate.getValue(value))) + "<br/>";
        }
        return result;
    }

    @GetMapping("clear_cmd")
    public String clearCmd() {
        String key = "CMD_INFO";
        redisTemplate.clear(key);
        String devKey = "CMD_DEV";
        redisTemplate.clear(devKey);
        return "clear success!";
    }
}
