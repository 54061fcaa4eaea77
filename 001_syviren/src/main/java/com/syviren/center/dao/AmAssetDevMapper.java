/*
 * MyBatis mapper with one record lookup and an update that takes only a code string.
 */
package com.syviren.center.dao;

import com.syviren.center.dto.AmAssetDev;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmAssetDevMapper {
    AmAssetDev selectByKeyLike(AmAssetDev r);

    int updateByPrimaryKey(String newCode);
}
