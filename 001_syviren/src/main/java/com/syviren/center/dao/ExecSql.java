/*
 * Runs caller-built SQL text. ${} splices the string into the statement verbatim, with no
 * parameter binding.
 */
package com.syviren.center.dao;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ExecSql {
    @Insert("${sqlStr}")
    void execSQL(@Param("sqlStr") String sqlStr);
}
