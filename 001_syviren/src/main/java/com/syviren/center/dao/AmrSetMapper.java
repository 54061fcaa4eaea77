/*
 * MyBatis mapper that inserts AmrSet records and reads one back by a record key.
 */
package com.syviren.center.dao;

import com.syviren.model.AmrSet;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrSetMapper {

    int insertSelective(AmrSet amrSet);

    AmrSet selectByPrimaryKey(AmrSet record);
}
