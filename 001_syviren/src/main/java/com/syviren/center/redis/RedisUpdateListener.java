/*
 * At startup a pool thread polls every 500 ms, under the lock "INSERT-CMD001", for up to
 * batchCount keys in the Redis sorted set CMD_UPDATE. Each key's JSON value becomes an amr_cmd row
 * through saveToAmrCmd when its result is "W", and the key leaves the set only once that save
 * succeeds. saveToAmrCmdHis takes a finished command JSON and builds the final record with
 * getCmdHisByJson. It updates READ and CST-READ2 rows in place, moves all other rows into
 * amr_cmd_history, and then calls veeEstimate for failed results. getInvalidDate and idProcess are
 * helpers shared by both record builders.
 */
package com.syviren.center.redis;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syviren.build.config.InheThreadPool;
import com.syviren.build.redis.InheRedisTemplate;
import com.syviren.build.redis.RedisDistributedLock;
import com.syviren.center.dao.AmrCmdHistoryMapper;
import com.syviren.center.dao.AmrOnlineMapper;
import com.syviren.center.send.SendCmdProxy;
import com.syviren.dao.AmrDeviceComMapper;
import com.syviren.model.AmrCmdHistory;
import com.syviren.utils.AmiUtil;
import com.syviren.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * 处理命令更新队列
 */
@Component
public class RedisUpdateListener implements ApplicationRunner {

    private static final Logger logger = LoggerFactory.getLogger(RedisUpdateListener.class);

    @Autowired
    InheRedisTemplate redisTemplate;

    @Autowired
    RedisDistributedLock redisDistributedLock;

    @Autowired
    AmrCmdHistoryMapper amrCmdHistoryMapper;

    @Autowired
    AmrDeviceComMapper amrDeviceComMapper;

    @Autowired
    AmrOnlineMapper amrOnlineMapper;

    @Autowired
    SendCmdProxy sendCmdProxy;

    /**
     * Application name; a command whose "head" starts with it is stored with isTask "N", and any
     * other head with "Y".
     */
    @Value("${spring.application.name}")
    private String source;

    /**
     * Largest number of keys read from CMD_UPDATE in one pass; 1000 when the property is unset.
     */
    @Value("${spring.datasource.insert-batch-count:1000}")
    private Integer batchCount;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // The submitted loop has no exit: it sleeps 500 ms, runs insertCmd, and logs any exception
        // so that one failed pass does not stop polling.
        InheThreadPool.threadPool.submit(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(500);
                        insertCmd();
                    } catch (Exception e) {
                        logger.error("RedisUpdateListener insertCmd error.", e);
                    }
                }
            }
        });
    }

    private void insertCmd() {
        try {
            // Keeps instances from draining the queue together; a pass that cannot get the lock is
            // skipped.
            if (!redisDistributedLock.lock("INSERT-CMD001")) {
                return;
            }
            Set<String> cmdKeys = redisTemplate.zgetRev("CMD_UPDATE", batchCount);
            if (cmdKeys.size() == 0) {
                return;
            }

            for (String cmdKey : cmdKeys) {
                try {
                    JSONObject cmdJson = JSONObject.parseObject(redisTemplate.getValue(cmdKey));
                    // When a key's value is gone, the parse yields null and the key is simply
                    // dropped from the set.
                    if (cmdJson == null) {
                        redisTemplate.zdelete("CMD_UPDATE", cmdKey);
                        continue;
                    }
                    // Keys whose result is not "W" write nothing but are still removed afterwards;
                    // a save that throws leaves its key in the set for the next pass.
                    saveToAmrCmd(cmdJson) ;
                    //保存成功后才移出队列, 失败的下一轮再试
                    redisTemplate.zdelete("CMD_UPDATE", cmdKey);
                } catch (Exception e) {
                    logger.error("RedisUpdateListener saveToAmrCmd error.", e);
                }
            }
        }finally {
            redisDistributedLock.unlock("INSERT-CMD001");
        }
    }

    private void saveToAmrCmd(JSONObject cmdJson) throws Exception {
        // Only a "W" result is written; any other result makes this method do nothing.
        if("W".equals(cmdJson.getString("result"))){
            JSONObject devJson = cmdJson.getJSONObject("dev");

            AmrCmdHistory amrCmdHistory = new AmrCmdHistory();
            amrCmdHistory.setDataLevel("C");
            amrCmdHistory.setCode(cmdJson.getString("code"));
            amrCmdHistory.setTable("amr_cmd");
            String head = cmdJson.getString("head");
            if(head.startsWith(source)){
                amrCmdHistory.setIsTask("N");
            }else{
                amrCmdHistory.setIsTask("Y");
            }
            amrCmdHistory.setServiceTypeCode("-");
            amrCmdHistory.setDeviceCode(devJson.getString("id"));
            amrCmdHistory.setDeviceAddress(devJson.getString("addr"));
            amrCmdHistory.setDeviceSim("-");
            amrCmdHistory.setConCode("-");
            // The invalid time is stime plus expire minutes (see getInvalidDate).
            amrCmdHistory.setInvalidTime(getInvalidDate(cmdJson.getString("stime"), cmdJson.getString("expire")));
            String commType = "1";
            // Any "W" in the field gives commType "0", while getCmdHisByJson checks only the last
            // character, so "AWB" is "0" here and "1" there.
            if(cmdJson.getString("field").indexOf("W") >= 0){
                commType = "0";
            }
            String refCode = cmdJson.getString("ref_code");
            if(refCode == null||"".equals(refCode)){
                refCode = "-";
            }
            amrCmdHistory.setCommType(commType);
            amrCmdHistory.setCmd(cmdJson.getString("field"));
            amrCmdHistory.setCmdType(cmdJson.getString("cmd_type"));
            amrCmdHistory.setCmdRefCode(refCode);
            amrCmdHistory.setCmdCycle(cmdJson.getShort("cycle"));
            String content = cmdJson.getString("op_content");
            if(content == null||"".equals(content)){
                content = "-";
            }
            amrCmdHistory.setCmdContent(content);
            // getShortValue gives 0 for a missing "times", so a first write stores 1, and "times"
            // 2 stores 3.
            amrCmdHistory.setCmdTimes((short) (cmdJson.getShortValue("times") + 1));
            amrCmdHistory.setCmdPriority(cmdJson.getShort("priority"));
            amrCmdHistory.setOpStatus("1");
            amrCmdHistory.setOpResult(cmdJson.getString("result"));
            amrCmdHistory.setOpTime(new Date());
            amrCmdHistory.setOpTimes((short) 0);
            amrCmdHistory.setActive("Y");
            amrCmdHistory.setCoperator("center");
            amrCmdHistory.setCdate(new Date());
            amrCmdHistory.setRemarks(head);
            amrCmdHistoryMapper.insertSelective(amrCmdHistory);
            logger.info("saveToAmrCmd: "+cmdJson.toString());
        }
    }

    /**
     * 处理AmrCmdHistory相关的命令
     *
     * @param cmdJson
     */
    public void saveToAmrCmdHis(JSONObject cmdJson) {
        try{
            String cmdType = cmdJson.getString("cmd_type");
            AmrCmdHistory amrCmdHistory = getCmdHisByJson(cmdJson);
            // READ and CST-READ2 records are updated under their code. Every other type is deleted
            // by code and reinserted with table amr_cmd_history, which moves it to history.
            if ("READ".equals(cmdType) || "CST-READ2".equals(cmdType)) {
                amrCmdHistoryMapper.updateByPrimaryKeySelective(amrCmdHistory);
                logger.info("update AmrCmd: "+cmdJson.toString());
            }else{
                amrCmdHistoryMapper.deleteByPrimaryKey(amrCmdHistory.getCode());
                amrCmdHistory.setTable("amr_cmd_history");
                amrCmdHistoryMapper.insertSelective(amrCmdHistory);
                logger.info("transToAmrCmdHis: "+cmdJson.toString());
            }
            // veeEstimate runs only for a final "F", which includes an "S" downgraded in
            // getCmdHisByJson. It also requires a field that AmiUtil treats as neither a day field
            // nor a month field.
            if("F".equals(amrCmdHistory.getOpResult()) && !AmiUtil.isDayField(cmdJson.getString("field")) && !AmiUtil.isMonthField(cmdJson.getString("field"))){
                veeEstimate(cmdJson);
            }
        }catch (Exception e){
            // Exceptions are logged and not rethrown, so a bad message does not reach the caller.
            logger.error("RedisUpdateListener saveToAmrCmdHis error.", e);
        }
    }

    private AmrCmdHistory getCmdHisByJson(JSONObject cmdJson) throws Exception {

        // idProcess must run before the record is filled in, because it rewrites "file_content" in
        // cmdJson, and that text is read below for the EEEEE check and for the result detail.
        JSONObject devJson = cmdJson.getJSONObject("dev");

        //需要数据标识特殊转换
        idProcess(cmdJson);

        AmrCmdHistory amrCmdHistory = new AmrCmdHistory();
        amrCmdHistory.setDataLevel("F");
        amrCmdHistory.setCode(cmdJson.getString("code"));
        String head = cmdJson.getString("head");
        amrCmdHistory.setIsTask(head.startsWith(source) ? "N" : "Y");
        amrCmdHistory.setServiceTypeCode(StringUtils.isBlank(devJson.getString("svn_type")) ? "-" : devJson.getString("svn_type"));
        amrCmdHistory.setDeviceCode(devJson.getString("id"));
        amrCmdHistory.setDeviceAddress(devJson.getString("addr"));
        amrCmdHistory.setDeviceSim("-");
        amrCmdHistory.setConCode(StringUtils.isBlank(devJson.getString("con")) ? "-" : devJson.getString("con"));
        String field = cmdJson.getString("field");
        amrCmdHistory.setCommType(field.endsWith("W") ? "0" : "1");
        amrCmdHistory.setCmd(field);
        amrCmdHistory.setCmdType(cmdJson.getString("cmd_type"));
        amrCmdHistory.setCmdRefCode(StringUtils.isBlank(cmdJson.getString("ref_code")) ? "-" : cmdJson.getString("ref_code"));
        amrCmdHistory.setCmdCycle(cmdJson.getShort("cycle"));
        amrCmdHistory.setCmdContent(StringUtils.isBlank(cmdJson.getString("op_content")) ? "-" : cmdJson.getString("op_content"));
        // cmdTimes and opTimes both come straight from "op_times", with no +1 as in saveToAmrCmd.
        amrCmdHistory.setCmdTimes(cmdJson.getShort("op_times"));
        amrCmdHistory.setCmdPriority(cmdJson.getShort("priority"));
        amrCmdHistory.setOpStatus("6");
        amrCmdHistory.setOpResult(cmdJson.getString("result"));
        amrCmdHistory.setOpTime(DateUtil.stringToDate(cmdJson.getString("stime"), "yyyy-MM-dd HH:mm:ss"));
        amrCmdHistory.setOpTimes(amrCmdHistory.getCmdTimes());

        //定制数据异常处理
        if("S".equals(amrCmdHistory.getOpResult())){
            // An "S" result becomes "F" when file_content contains "EEEEE", except for field
            // CON00047.
            String detail = cmdJson.getString("file_content");
            if(detail!=null&&detail.indexOf("EEEEE")>=0 && !"CON00047".equals(field)){
                amrCmdHistory.setOpResult("F");
            }
            if("GPRSLISTW".equals(field)||"CTGROUP1".equals(field)){
                // For GPRSLISTW and CTGROUP1, "data" is split by strToMap with "|" and "=" as
                // separators. The first value starting with "-" turns the result to "F"; for
                // example, "b" in "a=1|b=-2".
                Map<String,String> map = AmiUtil.strToMap(cmdJson.getString("data"), "\\|", "=");
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if(entry.getValue().startsWith("-" )){
                        amrCmdHistory.setOpResult("F");
                        String cmdKey = "CMD_INFO" + cmdJson.getString("code");
                        // The cached CMD_INFO entry for this code is also rewritten with result
                        // "F". Its TTL is the entry's own expire minutes, or 10 minutes when it
                        // has none; a missing entry is left alone.
                        JSONObject cmdValue = JSON.parseObject(redisTemplate.getValue(cmdKey));
                        if(cmdValue != null){
                            cmdValue.put("result", "F");
                            Integer expire = cmdValue.getInteger("expire");
                            redisTemplate.set(cmdKey, cmdValue.toString(), expire == null ? 10 : expire.intValue(), TimeUnit.MINUTES);
                        }
                        break;
                    }
                }
            }
        }

        amrCmdHistory.setOpReslutData(cmdJson.getString("data"));
        amrCmdHistory.setOpReslutDetail(cmdJson.getString("file_content"));
        amrCmdHistory.setOpReslutPacket(cmdJson.getString("packet"));
        amrCmdHistory.setOpReadTime(DateUtil.stringToDate(cmdJson.getString("rtime"), "yyyy-MM-dd HH:mm:ss"));
        amrCmdHistory.setOpStartTime(DateUtil.stringToDate(cmdJson.getString("stime"), "yyyy-MM-dd HH:mm:ss"));
        amrCmdHistory.setOpEndTime(DateUtil.stringToDate(cmdJson.getString("etime"), "yyyy-MM-dd HH:mm:ss"));

        amrCmdHistory.setInvalidTime(getInvalidDate(cmdJson.getString("stime"), cmdJson.getString("expire")));
        amrCmdHistory.setActive("Y");
        amrCmdHistory.setRemarks(head);
        amrCmdHistory.setCoperator(cmdJson.getString("operator") == null ? "system" : cmdJson.getString("operator"));
        amrCmdHistory.setCdate(new Date());
        return amrCmdHistory;
    }


    private void veeEstimate(JSONObject cmdJson) {
        try{
            JSONObject devJson = cmdJson.getJSONObject("dev");
            String field = cmdJson.getString("field");
            String dataType = AmiUtil.checkDataType(field);
            String[] dataTypeArr = {"1","4","6"};
            // Only data types "1", "4" and "6" from checkDataType trigger send0112, and "etime" is
            // passed on as the raw string.
            if (Arrays.asList(dataTypeArr).contains(dataType)){
                sendCmdProxy.send0112(field, devJson.getString("addr"), field, dataType, cmdJson.getString("etime"), null, cmdJson.getString("code"), "1", "0");
            }
        }catch (Exception e){
            // Logged only, so a failed send does not undo the record already saved by
            // saveToAmrCmdHis.
            logger.error("veeEstimate error.", e);
        }
    }

    /**
     * 根据开始时间和过期时间计算
     * @param stime
     * @param expire
     * @return
     */
    private Date getInvalidDate(String stime, String expire) {
        // Starts from the current time and replaces it with stime when stime parses as yyyy-MM-dd
        // HH:mm:ss; a bad stime is logged and the current time is kept.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        Date expiredate = cal.getTime();

        try {
            if (stime != null && !"".equals(stime)){
                expiredate = sd.parse(stime);
            }
        } catch (Exception e) {
            logger.error("getInvalidDate error.", e);
        }
        // expire is a count of minutes parsed as a short, so "30" gives 30 minutes after the
        // start. A non-numeric value, or one over 32767, throws out of the method, and an empty
        // expire returns the start itself.
        if (expire != null && !"".equals(expire)){
            cal.setTime(expiredate);
            cal.add(Calendar.MINUTE, Short.parseShort(expire));
            expiredate = cal.getTime();
        }
        return expiredate;
    }

    /**
     * 数据标识转换
     * @param cmdJson
     */
    private void idProcess(JSONObject cmdJson){
        //处理变更
        String [] dayFreezing = {"CON0D229", "CON0D280", "CON0D281"};
        // Rewrites identifiers in file_content: CTDC0002 becomes 03000002 for the fields listed in
        // dayFreezing, and CTDU0002 becomes 03000102 for CON0D232.
        String field = cmdJson.getString("field");
        String fileContent = cmdJson.getString("file_content");
        if(Arrays.asList(dayFreezing).contains(field)){
            if(fileContent !=null){
                fileContent = fileContent.replace("CTDC0002", "03000002");
            }
        }else if("CON0D232".equals(field)){
            if(fileContent !=null){
                fileContent = fileContent.replace("CTDU0002", "03000102");
            }
        }
        // The value is put back even when nothing changed, so a missing file_content ends up as a
        // key holding null.
        cmdJson.put("file_content", fileContent);
    }

}
