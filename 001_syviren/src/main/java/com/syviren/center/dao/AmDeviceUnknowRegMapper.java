/*
 * MyBatis mapper for AmDeviceUnknowReg records keyed by a conId string. Rows can also be removed
 * by an address value instead of the key.
 */
package com.syviren.center.dao;

import com.syviren.center.dto.AmDeviceUnknowReg;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmDeviceUnknowRegMapper {
    
    int deleteByPrimaryKey(String conId);

    int deleteByAddr(String addr);
    
    int insertSelective(AmDeviceUnknowReg record);
    
    AmDeviceUnknowReg selectByPrimaryKey(String conId);

    int updateByPrimaryKeySelective(AmDeviceUnknowReg record);

}
