/*
 * Gives HTTP access to RealtimeImpl. /exec builds a JSON request from query parameters and hands
 * it to exec under a session id, while /rexec and /get pass a single cmd string straight through.
 * Every handler turns InheExceptionBase into its own error code and any other exception into
 * -10000, and returns the result inside a ResultInfo.
 */
package com.syviren.center.controller;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.exception.InheExceptionBase;
import com.syviren.build.result.ResultInfo;
import com.syviren.center.other.RealtimeImpl;
import com.syviren.utils.CodeUtil;

import java.util.Base64;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/real/rest")
public class RealtimeController {

    @Autowired
    private RealtimeImpl realtimeImpl;

    @GetMapping("/exec")
    public ResultInfo exec(String dev, String field, String value, String other, String operator, String ip, String mac, String module_type) {
        ResultInfo resultInfo = null;
        try {
            JSONObject p = new JSONObject();
            p.put("dev", dev);
            p.put("field", field);
            // value must be Base64 text. A null value or malformed Base64 throws here and ends in
            // the -10000 branch, and the decoded bytes become a String using the platform default
            // charset.
            byte[] bytes = value.getBytes("UTF-8");
            p.put("params", new String(Base64.getDecoder().decode(bytes)));
            p.put("operator", operator);
            p.put("ip", ip);
            p.put("mac", mac);
            p.put("module_type", module_type);
            // A new id is requested from CodeUtil on every call here, whereas the socket endpoint
            // requests one per connection and reuses it. other travels beside the JSON instead of
            // inside it.
            resultInfo = new ResultInfo(this.realtimeImpl.exec(CodeUtil.getSessionId(), p, other));
        } catch (InheExceptionBase ex) {
            resultInfo = new ResultInfo(ex.getErrorCode(), ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            resultInfo = new ResultInfo(-10000, ex.getMessage());
            ex.printStackTrace();
        }
        return resultInfo;
    }

    @GetMapping("/rexec")
    public ResultInfo rexec(String cmd) {
        ResultInfo resultInfo = null;
        try {
            resultInfo = new ResultInfo(this.realtimeImpl.rexec(cmd));
        } catch (InheExceptionBase ex) {
            resultInfo = new ResultInfo(ex.getErrorCode(), ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            resultInfo = new ResultInfo(-10000, ex.getMessage());
            ex.printStackTrace();
        }
        return resultInfo;
    }

    @GetMapping("/get")
    public ResultInfo get(String cmd) {
        ResultInfo resultInfo = null;
        try {
            resultInfo = new ResultInfo(realtimeImpl.get(cmd));
        } catch (InheExceptionBase ex) {
            resultInfo = new ResultInfo(ex.getErrorCode(), ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            resultInfo = new ResultInfo(-10000, ex.getMessage());
            ex.printStackTrace();
        }
        return resultInfo;
    }
}
