/*
 * MyBatis mapper for AmrDeviceNode records. Records are looked up by device id, deleted by conId,
 * inserted fully or selectively, and updated in three variants.
 */
package com.syviren.center.dao;

import com.syviren.center.dto.AmrDeviceNode;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrDeviceNodeMapper {
    
    int deleteByConID(String conId);
    
    int insert(AmrDeviceNode record);
    
    int insertSelective(AmrDeviceNode record);
    
    AmrDeviceNode selectByDeviceID(String deviceId);
    
    int updateByPrimaryKeySelective(AmrDeviceNode record);
    
    int updateByPrimaryKeyWithBLOBs(AmrDeviceNode record);
    
    int updateByPrimaryKey(AmrDeviceNode record);
}
