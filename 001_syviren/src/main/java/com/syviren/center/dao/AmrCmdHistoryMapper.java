/*
 * MyBatis mapper for AmrCmdHistory records. It has single and batch inserts, batch deletes by a
 * list of codes, and operations that move or delete rows by reference code.
 */
package com.syviren.center.dao;

import com.syviren.model.AmrCmdHistory;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AmrCmdHistoryMapper {
    AmrCmdHistory selectByPrimaryKey(AmrCmdHistory record);
    List<AmrCmdHistory> selectByExpir();

    int deleteByPrimaryKey(String meter);
    int deleteByCodeBatch(@Param("list") List<String> list);
    int deleteByPrimaryKeyHis(String meter);
    int insertSelective(AmrCmdHistory record);
    /**
     * Takes the target table name along with the rows to insert.
     */
    int insertBatch(@Param("table") String table, @Param("list") List<AmrCmdHistory> list);
    int updateByPrimaryKeySelective(AmrCmdHistory record);
    int moveByRefCode(AmrCmdHistory record);
    int deleteByRefCode(AmrCmdHistory record);
}
