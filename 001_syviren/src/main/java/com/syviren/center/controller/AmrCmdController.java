/*
 * Exposes one GET endpoint that takes a command reference code and a command value and passes them
 * to the history mapper. The mapper runs moveByRefCode and then deleteByRefCode, and the outcome
 * is wrapped in a ResultInfo.
 */
package com.syviren.center.controller;

import com.syviren.build.exception.InheExceptionBase;
import com.syviren.build.result.ResultInfo;
import com.syviren.center.dao.AmrCmdHistoryMapper;
import com.syviren.model.AmrCmdHistory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cmd")
public class AmrCmdController {

    private final Logger logger = LoggerFactory.getLogger(AmrCmdController.class);

    @Autowired
    AmrCmdHistoryMapper amrCmdHistoryMapper;

    @GetMapping("/exec-task")
    public ResultInfo exec(String refCode, String field) {
        ResultInfo resultInfo = null;
        try {
            refreshTask(refCode, field);
            resultInfo = new ResultInfo(true);
        } catch (InheExceptionBase ex) {
            resultInfo = new ResultInfo(ex.getErrorCode(), ex.getMessage());
            logger.error("", ex);
        } catch (Exception ex) {
            resultInfo = new ResultInfo(-10000, ex.getMessage());
            logger.error("", ex);
        }
        return resultInfo;
    }

    public void refreshTask(String refCode, String field) {
        AmrCmdHistory amrCmdHistory = new AmrCmdHistory();
        amrCmdHistory.setCmdRefCode(refCode);
        amrCmdHistory.setCmd(field);
        // Order matters here: moveByRefCode sees the rows before deleteByRefCode removes them. The
        // two calls are separate, so if the delete throws, the move has already taken effect.
        amrCmdHistoryMapper.moveByRefCode(amrCmdHistory);
        amrCmdHistoryMapper.deleteByRefCode(amrCmdHistory);
    }
}
