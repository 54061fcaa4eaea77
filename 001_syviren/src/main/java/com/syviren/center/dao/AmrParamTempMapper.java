/*
 * Read-only MyBatis mapper that fetches an AmrParamTemp by id, or through selectByDef with a temp
 * type.
 */
package com.syviren.center.dao;

import com.syviren.model.AmrParamTemp;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrParamTempMapper {

    AmrParamTemp selectByPrimaryKey(String id);

    AmrParamTemp selectByDef(String tempType);

}
