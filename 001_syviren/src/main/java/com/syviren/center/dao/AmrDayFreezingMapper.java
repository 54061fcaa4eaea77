/*
 * MyBatis mapper for day-freezing records, plus selectSummary, which merges two selectSummaryEx
 * passes. It fills the shared AmDevice filter with the period and a table name, queries
 * amr_day_freezing and then its history table, and folds the in-progress counts into the history
 * groups that share both branch code and meter sort.
 */
package com.syviren.center.dao;

import com.syviren.dto.AmrFreezingSummary;
import com.syviren.model.AmDevice;
import com.syviren.model.AmrDayFreezing;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrDayFreezingMapper {

    AmrDayFreezing selectByPrimaryKey(AmrDayFreezing record);
    int deleteByPrimaryKey(AmrDayFreezing record);
    int insertSelective(AmrDayFreezing record);
    AmrDayFreezing selectByDeviceNum(AmrDayFreezing record);
    int updateVeeByPrimaryKeySelective(AmrDayFreezing amrDayFreezing);

    List<AmrFreezingSummary> selectSummaryEx(AmDevice entity);

    /**
     * Mutates the caller's amDevice and leaves its type set to the history table. Example: a
     * history row B1/'-' with 10 total and 8 succ, plus an in-progress B1 row with a null sort and
     * 3 and 1, gives 13 and 9. An unmatched in-progress B2 row is appended as is.
     */
    default List<AmrFreezingSummary> selectSummary(AmDevice amDevice,String dataPeriod){

        amDevice.setTmId(dataPeriod);
        amDevice.setType("amr_day_freezing");
        List<AmrFreezingSummary>  execingList =  selectSummaryEx(amDevice);

        amDevice.setType("amr_day_freezing_history");
        List<AmrFreezingSummary>  finishedList =  selectSummaryEx(amDevice);

        //相加
        for(AmrFreezingSummary finished : finishedList){
            if(finished.getMeterSort() == null) finished.setMeterSort("-");
            for(AmrFreezingSummary execing : execingList){
                if(execing.getMeterSort() == null) execing.setMeterSort("-");
                if(finished.getBranchCode().equals(execing.getBranchCode())
                        && finished.getMeterSort().equals(execing.getMeterSort())){
                   finished.setTotal(finished.getTotal() + execing.getTotal());
                   finished.setSuccTotal((finished.getSuccTotal() + execing.getSuccTotal()));
                }
            }
        }
        //无对应历史记录的进行中数据也计入
        for(AmrFreezingSummary execing : execingList){
            // Needed again because the first loop never touches in-progress rows when the history
            // list is empty.
            if(execing.getMeterSort() == null) execing.setMeterSort("-");
            if(finishedList.stream().noneMatch(finished -> finished.getBranchCode().equals(execing.getBranchCode())
                    && finished.getMeterSort().equals(execing.getMeterSort()))){
                finishedList.add(execing);
            }
        }

        return finishedList;
    };

}
