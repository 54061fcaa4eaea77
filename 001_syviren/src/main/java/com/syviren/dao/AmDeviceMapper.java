/*
 * MyBatis mapper interface; @Mapper makes MyBatis supply its implementation.
 */
package com.syviren.dao;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmDeviceMapper {
    //按在线状态(Y/N)查询设备地址
    List<String> selectByOnline(String onlines);
}
