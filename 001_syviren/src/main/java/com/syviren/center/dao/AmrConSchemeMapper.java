/*
 * MyBatis mapper for AmrConScheme records keyed by a string id. It offers full and selective
 * insert and update, plus a WithBLOBs update variant.
 */
package com.syviren.center.dao;

import com.syviren.center.dto.AmrConScheme;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrConSchemeMapper {
    int deleteByPrimaryKey(String id);

    int insert(AmrConScheme record);

    int insertSelective(AmrConScheme record);

    AmrConScheme selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(AmrConScheme record);

    int updateByPrimaryKeyWithBLOBs(AmrConScheme record);

    int updateByPrimaryKey(AmrConScheme record);
}
