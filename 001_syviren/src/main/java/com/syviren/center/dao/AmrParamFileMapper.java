/*
 * Read-only MyBatis mapper that fetches an AmrParamFile record by its file name.
 */
package com.syviren.center.dao;

import com.syviren.model.AmrParamFile;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrParamFileMapper {

    AmrParamFile selectByPrimaryKey(String fileName);
}
