/*
 * MyBatis mapper for AmrConDeviceError records. The key for lookup, update and delete travels
 * inside a whole record object rather than as a plain id.
 */
package com.syviren.center.dao;

import com.syviren.model.AmrConDeviceError;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrConDeviceErrorMapper {
    int deleteByPrimaryKey(AmrConDeviceError record);

    int insertSelective(AmrConDeviceError record);

    AmrConDeviceError selectByPrimaryKey(AmrConDeviceError record);

    int updateByPrimaryKeySelective(AmrConDeviceError record);
}
