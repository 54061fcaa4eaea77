/*
 * MyBatis mapper for AmrDevicePath records fetched by id. Deletion takes a conCode rather than the
 * id.
 */
package com.syviren.center.dao;

import com.syviren.center.dto.AmrDevicePath;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrDevicePathMapper {

    int deleteByConCode(String conCode);

    int insert(AmrDevicePath record);

    int insertSelective(AmrDevicePath record);

    AmrDevicePath selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(AmrDevicePath record);

    int updateByPrimaryKey(AmrDevicePath record);
}
