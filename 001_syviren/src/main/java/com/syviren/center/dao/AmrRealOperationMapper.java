/*
 * MyBatis mapper that finds an AmrRealOperation by meter, inserts one selectively, and deletes by
 * code.
 */
package com.syviren.center.dao;

import com.syviren.model.AmrRealOperation;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrRealOperationMapper {
    AmrRealOperation selectByPrimaryKey(String meter);
    int insertSelective(AmrRealOperation record);
    int deleteByCode(String code);
}
