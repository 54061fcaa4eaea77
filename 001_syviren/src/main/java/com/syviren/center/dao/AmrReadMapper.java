/*
 * MyBatis mapper that inserts AmrRead records and deletes them by an old value.
 */
package com.syviren.center.dao;

import com.syviren.model.AmrRead;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrReadMapper {
    int deleteByOld(String old);
    int insertSelective(AmrRead record);
}
