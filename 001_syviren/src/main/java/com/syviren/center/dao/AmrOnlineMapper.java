/*
 * MyBatis mapper for AmrOnline records. Besides the single lookup and insert, it writes online and
 * offline entries in batches from a list of strings.
 */
package com.syviren.center.dao;

import com.syviren.model.AmrOnline;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AmrOnlineMapper {
    AmrOnline selectByPrimaryKey(AmrOnline record);

    int insertSelective(AmrOnline record);

    int insertOnlineBatch(@Param("list") List<String> list);
    int insertOfflineBatch(@Param("list") List<String> list);
}
