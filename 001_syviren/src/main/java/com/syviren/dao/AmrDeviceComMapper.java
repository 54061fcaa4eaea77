/*
 * MyBatis mapper that loads one device's communication record by address and sets the online flag
 * for many addresses at once. The @Param name "list" is the name the mapped SQL uses to reach the
 * address list.
 */
package com.syviren.dao;

import com.syviren.dto.AmrDeviceCom;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AmrDeviceComMapper {
    //按地址加载启用的设备通信档案
    AmrDeviceCom loadDeviceComEx(String addr);
    //批量设为在线
    int updateOnlineBatch(@Param("list") List<String> list);
    //批量设为离线
    int updateOfflineBatch(@Param("list") List<String> list);
}
