/*
 * Receives POSTs at /api/client/{action}, parses the raw body as JSON and calls the service method
 * of the same name, wrapping its return value in a ResultInfo. No exception leaves the method:
 * platform exceptions keep their own code and message, anything else becomes code -10000, and both
 * are logged.
 */
package com.syviren.client.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syviren.build.exception.InheExceptionBase;
import com.syviren.build.result.ResultInfo;
import com.syviren.client.service.InheClientService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 平台调用本服务的入口, 交由InheClientService处理
 * 
 * <br>类名称：InheClientController
 */
@RestController
@RequestMapping("/api/client")
public class InheClientController {

    private static final Log logger = LogFactory.getLog(InheClientController.class);

    @Autowired
    private InheClientService inheClientService;

    /**
     * The pattern admits only these four actions; any other path is not matched by this mapping
     * and never reaches the method.
     */
    @PostMapping("/{action:push|payServer|roleDetail|roleSubmit}")
    public ResultInfo handle(@PathVariable String action, @RequestBody String request) {
        ResultInfo resultInfo = null;
        try {
            JSONObject json = JSON.parseObject(request);
            switch (action) {
            case "push":
                resultInfo = new ResultInfo(inheClientService.push(json));
                break;
            case "payServer":
                resultInfo = new ResultInfo(inheClientService.payServer(json));
                break;
            case "roleDetail":
                resultInfo = new ResultInfo(inheClientService.roleDetail(json));
                break;
            // Reached only by roleSubmit because of the path pattern; an action added to the
            // pattern without its own case would land here too.
            default:
                resultInfo = new ResultInfo(inheClientService.roleSubmit(json));
            }
        } catch (InheExceptionBase ex) {
            // Caught ahead of the generic handler so the service's own error code reaches the
            // caller.
            resultInfo = new ResultInfo(ex.getErrorCode(), ex.getMessage());
            logger.error("", ex);
        } catch (Exception ex) {
            // Any other failure, invalid JSON included, is reported as -10000; its message may be
            // null.
            resultInfo = new ResultInfo(-10000, ex.getMessage());
            logger.error("", ex);
        }
        return resultInfo;
    }
}
