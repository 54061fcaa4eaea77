/*
 * MyBatis mapper for AmDeviceUnknow records. It offers a single lookup by string key, two list
 * queries, an insert, an update, and two deletes: one by key and one by a meters string.
 */
package com.syviren.center.dao;

import com.syviren.model.AmDeviceUnknow;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AmDeviceUnknowMapper {
    //查询葫芦档案
    AmDeviceUnknow selectByPrimaryKey(String con);
    //增加记录
    int insertSelective(AmDeviceUnknow r);
    //删除记录
    int DeleteRecordByCon(String con);

    int DeleteRecordMeters(@Param("meters") String meters);

    //查询葫芦档案
    List<AmDeviceUnknow> selectByConOrAddr(AmDeviceUnknow dto);
    //查询葫芦档案
    List<AmDeviceUnknow> selectByConOrAddr1(@Param("addr")String addr,@Param("tc1") String tc1);
    //更新记录
    int updateByPrimaryKeySelective(AmDeviceUnknow r);
}
