/*
 * Read-only MyBatis mapper that returns one AmrFields record by string id.
 */
package com.syviren.center.dao;

import com.syviren.model.AmrFields;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrFieldsMapper {
    AmrFields selectByPrimaryKey(String id);
}
