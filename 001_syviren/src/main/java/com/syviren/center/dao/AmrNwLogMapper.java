/*
 * MyBatis mapper that inserts, finds and updates AmrNwLog records, and reads a maximum step value
 * as an int.
 */
package com.syviren.center.dao;

import com.syviren.model.AmrNwLog;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrNwLogMapper {
    int insertSelective(AmrNwLog amrNwLog);

    AmrNwLog selectByPrimaryKey(AmrNwLog amrNwLog);

    int updateByPrimaryKeySelective(AmrNwLog amrNwLog);

    int selectMaxStep(AmrNwLog amrNwLog);
}
