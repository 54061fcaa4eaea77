/*
 * Every ten minutes, under the Redis lock "INSERT-CMD003", expired command rows are streamed from
 * the selectByExpir statement and closed out with fixed failure values. READ and CST-READ2 rows
 * are updated in place by execUpdate. All other rows are buffered and handed to execMove in
 * batches of batchCount; execMove reinserts them into amr_cmd_history and may call send0112. A run
 * that cannot take the lock does nothing.
 */
package com.syviren.center.redis;

import com.syviren.build.redis.InheRedisTemplate;
import com.syviren.build.redis.RedisDistributedLock;
import com.syviren.center.dao.AmrCmdHistoryMapper;
import com.syviren.center.send.SendCmdProxy;
import com.syviren.model.AmrCmdHistory;
import com.syviren.utils.AmiUtil;
import com.syviren.utils.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.ResultContext;
import org.apache.ibatis.session.ResultHandler;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 监听过期消息
 */
@Component
public class RedisExpirationListener {

    private static final Logger logger = LoggerFactory.getLogger(RedisExpirationListener.class);

    @Autowired
    RedisDistributedLock redisDistributedLock;

    @Autowired
    AmrCmdHistoryMapper amrCmdHistoryMapper;

    @Autowired
    SendCmdProxy sendCmdProxy;

    @Autowired
    SqlSessionTemplate template;

    @Autowired
    InheRedisTemplate redisTemplate;

    /**
     * Flush size for the move buffer; 500 when the property is unset.
     */
    @Value("${spring.datasource.insert-batch-count:500}")
    private Integer batchCount;

    /**
     * 检测过期数据
     */
    @Scheduled(cron="0 0/10 * * * ?")
    public void clearExpir(){
        try {
            // Keeps instances from closing out the same expired rows at the same time; without the
            // lock this run returns at once.
            if (!redisDistributedLock.lock("INSERT-CMD003")) {
                return;
            }
            List<String> codeList = new ArrayList<>();
            List<AmrCmdHistory> list = new ArrayList<AmrCmdHistory>();
            // Rows reach the handler one at a time, so at most batchCount rows to move are held in
            // memory; codeList and list always grow and clear together.
            template.select("com.syviren.center.dao.AmrCmdHistoryMapper.selectByExpir", new ResultHandler<Object>() {
                @Override
                public void handleResult(ResultContext<?> resultContext) {
                    AmrCmdHistory amrCmdHistory = (AmrCmdHistory) resultContext.getResultObject();
                    String cmdType = amrCmdHistory.getCmdType();
                    if (!"READ".equals(cmdType) && !"CST-READ2".equals(cmdType)) {
                        codeList.add(amrCmdHistory.getCode());
                        list.add(amrCmdHistory);
                    } else {
                        execUpdate(amrCmdHistory);
                    }
                    // Example with batchCount 500 and 1200 rows to move: the buffer is flushed at
                    // 500 and again at 1000, and the remaining 200 are flushed after the select
                    // ends.
                    if (list.size() == batchCount) {
                        execMove(codeList, list);
                        codeList.clear();
                        list.clear();
                    }
                }
            });
            // Flushes the last partial batch, which the size check in the handler never reached.
            if (codeList.size() > 0) {
                execMove(codeList, list);
                codeList.clear();
                list.clear();
            }
        }finally {
            redisDistributedLock.unlock("INSERT-CMD003");
        }
    }

    /**
     * 更新过期表记
     * @param amrCmdHistory
     */
    private void execUpdate(AmrCmdHistory amrCmdHistory){
        // Marks the row as finished and failed with the same values execMove uses, then updates it
        // by primary key so it stays in its current table.
        amrCmdHistory.setDataLevel("F");
        amrCmdHistory.setOpStatus("6");
        amrCmdHistory.setOpResult("F");
        amrCmdHistory.setOpReslutData("-30200");
        amrCmdHistory.setOpTimes((short) 1);
        amrCmdHistory.setOpEndTime(new Date());
        amrCmdHistoryMapper.updateByPrimaryKeySelective(amrCmdHistory);
    }

    /**
     * 至转数据至AmrCmdHistory
     * @param codeList
     * @param list
     */
    private void execMove(List<String> codeList, List<AmrCmdHistory> list) {
        if(list == null||list.size() == 0){
            return ;
        }
        // One try covers the whole batch: an exception stops the rows left in it and is only
        // logged, so clearExpir still goes on to its next batch.
        try {
            String[] dataTypeArr = {"1","4","6"};
            for(AmrCmdHistory amrCmdHistory : list){
                amrCmdHistory.setDataLevel("F");
                amrCmdHistory.setOpStatus("6");
                amrCmdHistory.setOpResult("F");
                amrCmdHistory.setOpReslutData("-30200");
                amrCmdHistory.setOpTimes((short) 1);
                amrCmdHistory.setOpEndTime(new Date());
                //插入AmrCmdHistory
                amrCmdHistoryMapper.deleteByPrimaryKey(amrCmdHistory.getCode());
                // The row is deleted under its code and then inserted again with its table
                // property set to amr_cmd_history, which moves it into the history table.
                amrCmdHistory.setTable("amr_cmd_history");
                amrCmdHistoryMapper.insertSelective(amrCmdHistory);

                // 0112 veeEstimate
                String field = amrCmdHistory.getCmd();
                // send0112 follows only when checkDataType gives "1", "4" or "6"; opTime is passed
                // as yyyy-MM-dd HH:mm:ss text.
                String dataType = AmiUtil.checkDataType(field);
                if (Arrays.asList(dataTypeArr).contains(dataType)){
                    sendCmdProxy.send0112(field, amrCmdHistory.getDeviceAddress(),field, dataType, DateUtil.dateToString(amrCmdHistory.getOpTime(), "yyyy-MM-dd HH:mm:ss"), null, amrCmdHistory.getCode(), "1","0");
                }
            }
        }catch (Exception e){
            logger.error("move cmd to history error.", e);
        }
    }

}
