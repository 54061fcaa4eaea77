/*
 * MyBatis mapper for AmrNwDevice records grouped under a conId. It covers insert, update and
 * lookup, listing by con as VtAmrNwDevice rows, a count, a maximum times value and deletion by
 * conId.
 */
package com.syviren.center.dao;

import com.syviren.center.dto.VtAmrNwDevice;
import com.syviren.model.AmrNwDevice;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrNwDeviceMapper {
    int insertSelective(AmrNwDevice amrNwDevice);

    /**
     * 查询集中器组网设备
     */
    AmrNwDevice selectByPrimaryKey(AmrNwDevice amrNwDevice);

    List<VtAmrNwDevice> selectByCon(AmrNwDevice record);

    int updateByPrimaryKeySelective(AmrNwDevice amrNwDevice);

    int selectCountByConId(String conId);

    int selectMaxTimesByConId(String conId);

    int deleteByConId(String conId);
}
