/*
 * Accumulates per-device traffic reports from 0053 messages into hourly flux rows. execute takes
 * the content object and hands it to processDevice. processDevice finds the device by address,
 * parses the reported window and counts, and looks up a row keyed by device id, time type "2" and
 * the start time cut down to the hour. If that row exists, the new counts are added to its totals;
 * otherwise a new row is filled from the device record and inserted. Both formatters are fields
 * shared across calls, and execute is synchronized, so calls on this bean run one at a time.
 */
package com.syviren.center.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.syviren.center.dao.AaFluxDetailMapper;
import com.syviren.center.service.IProcess0053;
import com.syviren.dao.AmrDeviceComMapper;
import com.syviren.dto.AmrDeviceCom;
import com.syviren.model.AaFluxDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Process0053Impl implements IProcess0053 {
	private static final Logger logger = LoggerFactory.getLogger(Process0053Impl.class);
	/**
	 * Parses the stime and etime strings; input in another layout raises ParseException, which the
	 * catch below logs.
	 */
	private SimpleDateFormat df  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Keeps only the date and hour, so reports starting at 10:05 and 10:50 on the same day land in
	 * the same row.
	 */
	private SimpleDateFormat df1  = new SimpleDateFormat("yyyy-MM-dd HH");
	@Autowired
	AmrDeviceComMapper amrDeviceComMapper;
	@Autowired
	AaFluxDetailMapper aaFluxDetailMapper;
	/**
	 * 分钟流量跟踪
	 */
	@Override
	public synchronized void execute(JSONObject jobj) {
		JSONObject content = jobj.getJSONObject("content");
		processDevice(content);
	}
	
	private void processDevice(JSONObject devJson){
		String devAddr = devJson.getString("dev");
		//加载设备
		AmrDeviceCom dev = amrDeviceComMapper.loadDeviceComEx(devAddr);
		// An unknown address is logged and the message is dropped without writing anything.
		if (dev == null) {
			logger.error(devAddr +" can't be found!");
			return;
		}
		// Only ParseException is caught; a missing or non-numeric count throws
		// NumberFormatException out to the caller.
		try {
			//开始时间
			Date sTime = df.parse(devJson.getString("stime"));
			//结束时间
			Date eTime = df.parse(devJson.getString("etime"));
			//上行消息个数
			Integer upTime = Integer.parseInt(devJson.getString("up_times"));
			//上行字节数
			Integer upFlow = Integer.parseInt(devJson.getString("up_flow"));
			//下行消息个数
			Integer downTime = Integer.parseInt(devJson.getString("down_times"));
			//下行字节数
			Integer downFlow = Integer.parseInt(devJson.getString("down_flow"));
			
			Long different = eTime.getTime() - sTime.getTime();
			// Whole minutes, truncated: 10:15:00 to 10:20:30 is 330000 ms, which gives 5.
			Long dTime = different / 1000 / 60;
			String NowTime = df1.format(sTime);
			
			AaFluxDetail record = new AaFluxDetail();
			record.setDeviceId(dev.getId());
			record.setTimeType("2");
			record.setNowTime(NowTime);
			// The lookup uses the three key fields set on record; on a miss, the same object is
			// filled in and inserted.
			AaFluxDetail detail = aaFluxDetailMapper.selectByPrimaryKey(record );
			
			if(detail != null){
				// The existing row keeps its start time and only its end moves, so it spans every
				// report merged into it.
				detail.setEndTime(eTime);
				detail.setUpMsg(detail.getUpMsg()+upTime);
				detail.setUpByte(detail.getUpByte()+upFlow);
				detail.setDownMsg(detail.getDownMsg()+downTime);
				detail.setDownByte(detail.getDownByte()+downFlow);
				detail.setTotalMsg(detail.getTotalMsg()+upTime+downTime);
				detail.setTotalByte(detail.getTotalByte()+upFlow+downFlow);
				detail.setDurationMin(detail.getDurationMin()+dTime.intValue());
				detail.setCdate(new Date());
				aaFluxDetailMapper.updateByPrimaryKeySelective(detail );
			}else{
				record.setDeviceNum(dev.getDeviceNum());
				record.setDeviceType(dev.getType());
				record.setRefCode(dev.getRefCode());
				record.setBranchCode(dev.getBranchCode());
				record.setDeptCode(dev.getDeptCode());
				record.setLindId(dev.getLineId());
				record.setTmId(dev.getTmId());
				record.setSupplier(dev.getSupplier());
				record.setServiceTypeCode(dev.getServiceTypeCode());
				record.setCstId(dev.getCstId());
				record.setCstName(dev.getCstName());
				record.setMeterSort(dev.getMeterSort());
				record.setStartTime(sTime);
				record.setEndTime(eTime);
				record.setUpMsg(upTime);
				record.setUpByte(upFlow);
				record.setDownMsg(downTime);
				record.setDownByte(downFlow);
				record.setTotalMsg(upTime+downTime);
				record.setTotalByte(upFlow+downFlow);
				record.setDurationMin(dTime.intValue());
				record.setCdate(new Date());
				aaFluxDetailMapper.insertSelective(record );
			}

		} catch (ParseException e) {
			logger.error("0053 time parse error: " + devJson, e);
		}
	}

}
