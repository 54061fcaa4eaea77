/*
 * MyBatis mapper for AmrNw records keyed by conId. It also reads a single temp type string for a
 * conId.
 */
package com.syviren.center.dao;

import com.syviren.model.AmrNw;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrNwMapper {

    AmrNw selectByPrimaryKey(String conId);

    int insertSelective(AmrNw amrNw);

    int updateByPrimaryKeySelective(AmrNw amrNw);

    String selectTempTypeByConId(String conId);
}
