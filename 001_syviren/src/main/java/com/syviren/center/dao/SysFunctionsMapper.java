/*
 * Read-only MyBatis mapper that returns one SysFunctions record by its code.
 */
package com.syviren.center.dao;

import com.syviren.model.SysFunctions;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysFunctionsMapper {
    SysFunctions selectByPrimaryKey(String code);
}
