/*
 * MyBatis mapper for AaFluxDetail rows. Every operation takes a whole AaFluxDetail record as its
 * key carrier, including the lookups and deletes.
 */
package com.syviren.center.dao;

import com.syviren.model.AaFluxDetail;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AaFluxDetailMapper {
    int deleteByPrimaryKey(AaFluxDetail record);

    int insert(AaFluxDetail record);

    int insertSelective(AaFluxDetail record);

    AaFluxDetail selectByPrimaryKey(AaFluxDetail record);

    int updateByPrimaryKeySelective(AaFluxDetail record);

    int updateByPrimaryKey(AaFluxDetail record);
}
