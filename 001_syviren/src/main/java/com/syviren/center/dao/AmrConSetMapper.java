/*
 * MyBatis mapper that inserts AmrConSet records, updates them selectively and looks them up by
 * string id.
 */
package com.syviren.center.dao;

import com.syviren.model.AmrConSet;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrConSetMapper {
    int insertSelective(AmrConSet record);

    /*
     查集中器详情
     */
    AmrConSet selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(AmrConSet record);
}
