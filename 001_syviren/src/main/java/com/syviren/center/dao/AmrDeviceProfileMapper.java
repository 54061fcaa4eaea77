/*
 * MyBatis mapper that reads an AmrDeviceProfile by a record-carried key and inserts selectively.
 */
package com.syviren.center.dao;

import com.syviren.model.AmrDeviceProfile;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrDeviceProfileMapper {
    AmrDeviceProfile selectByPrimaryKey(AmrDeviceProfile record);

    int insertSelective(AmrDeviceProfile record);
}
