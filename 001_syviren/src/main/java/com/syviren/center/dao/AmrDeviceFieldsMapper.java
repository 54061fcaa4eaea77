/*
 * MyBatis mapper that looks up, inserts and selectively updates AmrDeviceFields, with each call
 * taking a whole record as its argument.
 */
package com.syviren.center.dao;

import com.syviren.model.AmrDeviceFields;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrDeviceFieldsMapper {
    AmrDeviceFields selectByPrimaryKey(AmrDeviceFields record);
    
    int insertSelective(AmrDeviceFields record);
    
    int updateByPrimaryKeySelective(AmrDeviceFields record);
}
