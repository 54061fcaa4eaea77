/*
 * Builds realtime device commands as JSON, caches them in Redis and dispatches them to a device or
 * its concentrator; it also re-sends stored commands and reads a command's state back with
 * PT/CT-adjusted data. exec and rexec assemble a field object and hand it to sendToDevice.
 * sendToDevice caches the full command under "CMD_INFO" plus its code, registers that key in
 * "CMD_UPDATE", then calls requestData. requestData loads the device, formats the parameter
 * string, rewrites the cached command and sends a $0060 request; any exception inside it is
 * reported through send0061 instead of being thrown. get reads the cache first and falls back to
 * the history table.
 */
package com.syviren.center.other;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syviren.build.exception.InheExceptionBase;
import com.syviren.build.redis.InheRedisTemplate;
import com.syviren.center.dao.AmrCmdHistoryMapper;
import com.syviren.center.dao.AmrFieldsMapper;
import com.syviren.center.send.SendCmdProxy;
import com.syviren.dao.AmrDeviceComMapper;
import com.syviren.dto.AmrDeviceCom;
import com.syviren.model.AmrCmdHistory;
import com.syviren.model.AmrFields;
import com.syviren.utils.AmiUtil;
import com.syviren.utils.CodeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class RealtimeImpl {
	private static final Logger logger = LoggerFactory.getLogger(RealtimeImpl.class);

	@Autowired
	InheRedisTemplate redisTemplate;
	@Autowired
	SendCmdProxy sendCmdProxy;
	@Autowired
	AmrFieldsMapper amrFieldsMapper;
	@Autowired
	AmrDeviceComMapper amrDeviceComMapper;
	@Autowired
	AmrCmdHistoryMapper amrCmdHistoryMapper;

	/**
	 * Default head prefix, used when a caller passes a blank source.
	 */
	@Value("${spring.application.name}")
	private String source;
	/**
	 * When "Y", get converts successful result data with the device's own PT/CT value.
	 */
	@Value("${inhe.ptct}")
	private String ptct;

	/**
	 * Creates a new command with a fresh code from CodeUtil and returns that code, so the caller
	 * can poll it later through get.
	 */
	public String exec(String sessionId, JSONObject params, String otherSource) {
		logger.debug(params.toString());
		JSONObject fieldJson = new JSONObject();
		fieldJson.put("code", CodeUtil.getCmdCode());
		if (StringUtils.isBlank(otherSource)) {
			otherSource = source;
		}
		// With a blank otherSource the application name is used, giving a head such as
		// "app/session1".
		fieldJson.put("head", otherSource + "/" + sessionId);

		fieldJson.put("field", params.getString("field"));
		// A field containing "W" anywhere is a set command, e.g. "CONAPN18W" gives R-SET. The
		// field must be present, since a null value throws here.
		if (fieldJson.getString("field").indexOf("W") == -1)
			fieldJson.put("cmd_type", "R-READ");
		else
			fieldJson.put("cmd_type", "R-SET");

		fieldJson.put("ref_code", "");
		fieldJson.put("params", params.getString("params"));
		// Zero cycle and times make sendToDevice give the cached command a 10 minute lifetime.
		fieldJson.put("cycle", 0);
		fieldJson.put("times", 0);
		fieldJson.put("operator", params.getString("operator"));
		fieldJson.put("ip", params.getString("ip"));
		fieldJson.put("mac", params.getString("mac"));
		fieldJson.put("module_type", params.getString("module_type"));
		// The "dev" parameter is the device address that requestData looks the device up by.
		sendToDevice(params.getString("dev"), fieldJson);

		return fieldJson.getString("code");
	}

	/**
	 * Re-sends a stored command, looked up first in the history table, then in the pending table.
	 */
	public String rexec(String cmd) {
		// The history table (data level F) is searched first. A hit is deleted by primary key.
		// Otherwise the pending table (level C) is searched, and a hit there is deleted as a batch
		// of one. Either way the old row is removed before the same code is sent again.
		AmrCmdHistory amrCmdHistory = new AmrCmdHistory();
		amrCmdHistory.setDataLevel("F");
		amrCmdHistory.setCode(cmd);
		amrCmdHistory.setTable("amr_cmd_history");
		amrCmdHistory = amrCmdHistoryMapper.selectByPrimaryKey(amrCmdHistory);
		if (amrCmdHistory == null) {
			amrCmdHistory = new AmrCmdHistory();
			amrCmdHistory.setDataLevel("C");
			amrCmdHistory.setCode(cmd);
			amrCmdHistory.setTable("amr_cmd");
			amrCmdHistory = amrCmdHistoryMapper.selectByPrimaryKey(amrCmdHistory);
			if (amrCmdHistory == null) {
				throw new InheExceptionBase(-93051, "The cmd cannot found:" + cmd);
			}
			List<String> codeList = new ArrayList<>();
			codeList.add(cmd);
			amrCmdHistoryMapper.deleteByCodeBatch(codeList);
		} else
			amrCmdHistoryMapper.deleteByPrimaryKeyHis(cmd);

		JSONObject fieldJson = new JSONObject();
		fieldJson.put("code", cmd);
		// The head is restored from the stored record's remarks column. Operator, ip and mac are
		// not set, so they stay null in the cached command.
		fieldJson.put("head", amrCmdHistory.getRemarks());
		fieldJson.put("field", amrCmdHistory.getCmd());
		fieldJson.put("cmd_type", amrCmdHistory.getCmdType());
		fieldJson.put("ref_code", amrCmdHistory.getCmdRefCode());
		fieldJson.put("params", amrCmdHistory.getCmdContent());
		fieldJson.put("params_format", "no_attach_addr");
		fieldJson.put("cycle", 0);
		fieldJson.put("times", 0);
		sendToDevice(amrCmdHistory.getDeviceAddress(), fieldJson);
		return cmd;
	}

	/**
	 * Copies the field object into the full command layout with result "W" and priority 9.
	 * op_content starts as the raw params and is replaced later by the formatted string from
	 * requestData.
	 */
	public void sendToDevice(String addr, JSONObject fieldJson) {
		JSONObject cmdJson = new JSONObject();
		cmdJson.put("code", fieldJson.getString("code"));
		cmdJson.put("head", fieldJson.getString("head"));
		JSONObject devJson = new JSONObject();
		devJson.put("addr", addr);
		devJson.put("id", "-");
		cmdJson.put("dev", devJson);
		cmdJson.put("field", fieldJson.getString("field"));
		cmdJson.put("cmd_type", fieldJson.getString("cmd_type"));
		cmdJson.put("ref_code", fieldJson.getString("ref_code"));
		cmdJson.put("params", fieldJson.getString("params"));
		cmdJson.put("params_format", fieldJson.getString("params_format"));
		cmdJson.put("op_content", fieldJson.getString("params"));

		// cycle and times are stored as given, even if null, but expire treats null as 0.
		Integer cycle = fieldJson.getInteger("cycle");
		Integer times = fieldJson.getInteger("times");
		cmdJson.put("cycle", cycle);
		cmdJson.put("times", times);
		cycle = cycle == null ? 0 : cycle;
		times = times == null ? 0 : times;
		// Example: cycle 5 and times 3 give 15 + 10 = 25 minutes. A negative product, including
		// one that wrapped on overflow, is clamped to 0, giving 10.
		Integer expire = cycle * times;
		expire = (expire < 0 ? 0 : expire) + 10;

		cmdJson.put("file_name", fieldJson.getString("file_name"));
		cmdJson.put("file_text", fieldJson.getString("file_text"));
		cmdJson.put("expire", expire);
		cmdJson.put("priority", 9);
		cmdJson.put("result", "W");
		cmdJson.put("data", "");
		cmdJson.put("stime", "");
		cmdJson.put("rtime", "");
		cmdJson.put("etime", "");
		cmdJson.put("operator", fieldJson.getString("operator"));
		cmdJson.put("ip", fieldJson.getString("ip"));
		cmdJson.put("mac", fieldJson.getString("mac"));
		cmdJson.put("module_type", fieldJson.getString("module_type"));
		cmdJson.put("trans_value", fieldJson.getString("trans_value"));
		String cmdKey = "CMD_INFO" + fieldJson.getString("code");
		// The command is cached before dispatch, so it stays readable through get even when
		// requestData fails.
		redisTemplate.set(cmdKey, cmdJson.toString(), expire, TimeUnit.MINUTES);
		redisTemplate.zset("CMD_UPDATE", cmdKey, 9d, 999999L, TimeUnit.DAYS);
		requestData(cmdJson);
	}

	/**
	 * Turns one cached command into a $0060 request for the device, updates the cache entry with
	 * device details, and reports any failure with send0061 under the command's head and code.
	 */
	private void requestData(JSONObject cmdJson) {
		JSONObject devJson = cmdJson.getJSONObject("dev");
		try {
			// A null device becomes error -94030, which the catch block reports.
			AmrDeviceCom device = amrDeviceComMapper.loadDeviceComEx(devJson.getString("addr"));
			if (device == null) {
				throw new InheExceptionBase(-94030, "The device is prohibited or cannot found.");
			}

			JSONObject body = new JSONObject();
			body.put("cmd", "$0060");
			JSONObject comJson = new JSONObject();
			comJson.put("scheme", device.getDeviceID());
			comJson.put("con", device.getConCode() == null ? "" : device.getConCode());
			comJson.put("dev", device.getDeviceAddress());
			// Only connection type "1" adds ip, port and mode to the communication part.
			if ("1".equals(device.getConnType())) {
				comJson.put("ip", device.getIp());
				comJson.put("port", device.getPort());
				comJson.put("mode", "1");
			}
			JSONArray arrayJson = new JSONArray();
			JSONObject taskJson = new JSONObject();
			taskJson.put("head", cmdJson.getString("head"));
			taskJson.put("cmd", cmdJson.getString("code"));
			taskJson.put("field", cmdJson.getString("field"));
			// sp holds the first character of params and decides whether a "|" separator is added.
			// A params of "-" means no parameters, with sp "|". For example, "-" gives an empty
			// params and sp "|", and "5" gives sp "5".
			String params = StringUtils.defaultString(cmdJson.getString("params"));
			String sp = "";
			if (!params.equals("")) {
				sp = params.substring(0, 1);
				if (params.equals("-")) {
					sp = "|";
					params = "";
				}
			}
			// The measure code defaults to "|0" when the device has none.
			String mCode = "|0";
			if (device.getMeserueCode() != null && !device.getMeserueCode().equals("")) {
				mCode = "|" + device.getMeserueCode();
			}
			String dAddress = device.getDeviceAddress();
			// A controller code is appended after a comma, e.g. "1001,7".
			if (device.getControllorCode() != null && !"".equals(device.getControllorCode())) {
				dAddress = device.getDeviceAddress() + "," + device.getControllorCode();
			}
			// Params that already start with the device address are passed on unchanged.
			if (!params.startsWith(device.getDeviceAddress())) {
				if (cmdJson.getString("field").indexOf("W") == -1) {
					// Read example: dAddress "1001", params "5" and mCode "|0" give "1001|5|0". A
					// params of "-" gives "1001|0", and an empty params gives "1001||0".
					params = dAddress + (sp.equals("|") ? params + mCode : ("|" + params + mCode));
				} else {
					String field = cmdJson.getString("field");
					// Blank params for these three fields become "$EMPTY|$EMPTY".
					if (field.equals("CONAPN18W") || field.equals("CONAPN19W") || field.equals("CONAPN20W")) {
						if (StringUtils.isBlank(params)) {
							params = "$EMPTY|$EMPTY";
						} else {
							String[] array = params.split("\\|");
							// Only a value of exactly two "|" parts is rebuilt. Blank entries in
							// the ";" list of the second part become "$EMPTY", and only its first
							// two entries are kept, a missing second entry also becoming "$EMPTY".
							if (array.length == 2) {
								String[] array2 = array[1].split(";", -1);
								for (int i = 0; i < array2.length; i++) {
									if (StringUtils.isBlank(array2[i])) {
										array2[i] = "$EMPTY";
									}
								}
								// Example: "a|x;" splits into "a" and "x;", whose second entry is
								// blank, giving "a|x;$EMPTY". "a|;y;z" gives "a|$EMPTY;y".
								params = array[0] + "|" + array2[0] + ";" + (array2.length > 1 ? array2[1] : "$EMPTY");
							}
						}
					} else if (field.equals("2D000002W") || field.equals("2D000102W") || field.equals("2D000202W") || field.equals("2D000302W")) {
						// Only blank params are replaced for these four fields. Other values pass
						// through as they are.
						if (StringUtils.isBlank(params)) {
							params = "$EMPTY|$EMPTY";
						}
					}
					// Write commands also carry the device password, empty when it is null.
					// Example: "1001", "pw", "5" and "|0" give "1001|pw|5|0". sp still comes from
					// the params as they were before any "$EMPTY" rewrite.
					params = dAddress + "|" + (device.getDevicePwd() == null ? "" : device.getDevicePwd()) + (sp.equals("|") ? params + mCode : ("|" + params + mCode));
				}
			}
			taskJson.put("params", params);
			taskJson.put("cycle", cmdJson.getString("cycle"));
			taskJson.put("max_times", cmdJson.getString("times"));
			taskJson.put("op_times", "0");
			taskJson.put("priority", cmdJson.getString("priority"));
			taskJson.put("expire", cmdJson.getString("expire"));
			taskJson.put("file_name", cmdJson.getString("file_name"));
			taskJson.put("file_text", cmdJson.getString("file_text"));
			arrayJson.add(taskJson);

			// The dev object gains device details and every entry of the points map. A point key
			// equal to an existing key such as "id" overwrites it.
			devJson.put("id", device.getId());
			devJson.put("svn_type", device.getServiceTypeCode());
			devJson.put("svn_no", device.getServiceID());
			devJson.put("scheme", device.getDeviceID());
			String conAddr = device.getConCode() == null ? "" : device.getConCode();
			devJson.put("con", conAddr);
			devJson.put("ptct", device.getPtct());
			Map<String, String> points = device.getPoints();
			if (points != null) {
				for (String key : points.keySet()) {
					devJson.put(key, points.get(key));
				}
			}

			String cmdKey = "CMD_INFO" + cmdJson.getString("code");
			cmdJson.put("dev", devJson);
			cmdJson.put("op_content", params);
			cmdJson.put("processed", "Y");
			// The cache entry is rewritten with processed "Y" before the networking checks below.
			// A command rejected by those checks therefore still shows as processed until it
			// expires.
			redisTemplate.set(cmdKey, cmdJson.toString(), cmdJson.getInteger("expire"), TimeUnit.MINUTES);

			comJson.put("cmds", arrayJson);
			body.put("timestamp", System.currentTimeMillis());
			body.put("content", comJson);
			// A type "0" device with a concentrator is checked through that concentrator's
			// canExecmd flag, and one without a concentrator is not checked. Devices of any other
			// type are checked on their own flag.
			if ("0".equals(device.getType())) {
				if (conAddr != null && !"".equals(conAddr)) {
					AmrDeviceCom con = amrDeviceComMapper.loadDeviceComEx(conAddr);
					if (con == null) {
						throw new InheExceptionBase(-94030, "The device is prohibited or cannot found.");
					}
					if (!con.getCanExecmd()) {
						throw new InheExceptionBase(-30270, "The device is networking.");
					}
				}
			} else {
				if (!device.getCanExecmd()) {
					throw new InheExceptionBase(-30270, "The device is networking.");
				}
			}
			// The request goes to the concentrator address when there is one, otherwise to the
			// device itself.
			if (!"".equals(conAddr))
				sendCmdProxy.send0060(body, conAddr);
			else
				sendCmdProxy.send0060(body, device.getDeviceAddress());
		} catch (InheExceptionBase e) {
			logger.error("", e);
			sendCmdProxy.send0061(cmdJson.getString("head"), cmdJson.getString("code"), devJson.getString("addr"), e.getErrorCode() + "");
		} catch (Exception e) {
			logger.error("", e);
			sendCmdProxy.send0061(cmdJson.getString("head"), cmdJson.getString("code"), devJson.getString("addr"), "-30220");
		}
	}

	/**
	 * Returns the command as a JSON string, from the cache if present or else rebuilt from the
	 * history table (level F). It throws -93051 when neither holds the code.
	 */
	public String get(String cmd) {
		String cmdKey = "CMD_INFO" + cmd;
		String cmdValue = redisTemplate.getValue(cmdKey);
		JSONObject cmdJson = null;
		if (cmdValue == null) {
			AmrCmdHistory amrCmdHistory = new AmrCmdHistory();
			amrCmdHistory.setDataLevel("F");
			amrCmdHistory.setCode(cmd);
			amrCmdHistory = amrCmdHistoryMapper.selectByPrimaryKey(amrCmdHistory);
			if (amrCmdHistory == null) {
				throw new InheExceptionBase(-93051, "The cmd cannot found:" + cmd);
			}
			cmdJson = new JSONObject();
			cmdJson.put("code", amrCmdHistory.getCode());
			JSONObject dev = new JSONObject();
			dev.put("id", amrCmdHistory.getDeviceCode());
			dev.put("addr", amrCmdHistory.getDeviceAddress());
			dev.put("svn_type", amrCmdHistory.getServiceTypeCode());
			dev.put("svn_no", "");
			dev.put("scheme", "");
			dev.put("con", "");
			dev.put("ptct", "");
			cmdJson.put("dev", dev);
			cmdJson.put("field", amrCmdHistory.getCmd());
			cmdJson.put("cmd_type", amrCmdHistory.getCmdType());
			cmdJson.put("ref_code", amrCmdHistory.getCmdRefCode());
			// params keeps only the last "|" segment of the stored content, e.g. "1001|pw|5|0"
			// gives "0". The full content goes to op_content.
			String[] params = amrCmdHistory.getCmdContent().split("\\|");
			cmdJson.put("params", params[params.length - 1]);
			cmdJson.put("op_content", amrCmdHistory.getCmdContent());
			cmdJson.put("cycle", amrCmdHistory.getCmdCycle());
			cmdJson.put("times", amrCmdHistory.getCmdTimes());
			cmdJson.put("priority", amrCmdHistory.getCmdPriority());
			cmdJson.put("result", amrCmdHistory.getOpResult());
			cmdJson.put("data", amrCmdHistory.getOpReslutData());
			cmdJson.put("stime", amrCmdHistory.getOpStartTime());
			cmdJson.put("rtime", amrCmdHistory.getOpReadTime());
			cmdJson.put("etime", amrCmdHistory.getOpEndTime());
		} else
			cmdJson = JSON.parseObject(cmdValue);

		// Only successful ("S") results are converted. getPtctValueEx splits the data into the raw
		// value v[0] and a second value v[1], and both are written back as "field=value".
		if ("S".equals(cmdJson.getString("result"))) {
			if ("Y".equals(ptct)) {
				AmrDeviceCom device = amrDeviceComMapper.loadDeviceComEx(cmdJson.getJSONObject("dev").getString("addr"));
				String field = cmdJson.getString("field");
				Short fieldPTCTFlag = getFieldPTCTFlag(cmdJson.getString("field"));
				String[] v = AmiUtil.getPtctValueEx(fieldPTCTFlag, cmdJson.getString("data"));
				// The device may be gone, in which case a null PT/CT is passed to the conversion.
				String realValue = AmiUtil.getPtctValue(device == null ? null : device.getPtct(), v[1], fieldPTCTFlag);
				cmdJson.put("data", field + "=" + v[0]);
				cmdJson.put("data_ptct", field + "=" + realValue);
			} else {
				String field = cmdJson.getString("field");
				String[] v = AmiUtil.getPtctValueEx(getFieldPTCTFlag(cmdJson.getString("field")), cmdJson.getString("data"));
				cmdJson.put("data", field + "=" + v[0]);
				cmdJson.put("data_ptct", field + "=" + v[1]);
			}
		}
		return cmdJson.toString();
	}

	/**
	 * Reads the PT/CT calculation flag of a field, from the cache or else from the field table (then cached for 30 days).
	 */
	public Short getFieldPTCTFlag(String field) {
		// The cache key uses the full field name, but the table lookup uses its first 8
		// characters, e.g. "CONAPN18W" is looked up as "CONAPN18".
		String comKey = "CMDFIELD:" + field;
		JSONObject devJson = JSON.parseObject(redisTemplate.getValue(comKey));
		Short ptctCalcFlag = 0;
		if (devJson == null) {
			if (field.length() > 8) {
				field = field.substring(0, 8);
			}
			AmrFields amrfields = amrFieldsMapper.selectByPrimaryKey(field);
			devJson = new JSONObject();
			if (amrfields != null) {
				devJson.put("id", amrfields.getId());
				devJson.put("description", amrfields.getDescription());
				devJson.put("fieldtype", amrfields.getFieldType());
				devJson.put("datatype", amrfields.getDataType());
				devJson.put("dataformat", amrfields.getDataFormat());
				devJson.put("parentid", amrfields.getParentId());
				devJson.put("fieldunit", amrfields.getFieldUnit());
				devJson.put("resultid", amrfields.getResultId());
				devJson.put("langid", amrfields.getLandId());
				devJson.put("obiscode", amrfields.getObisCode());
				devJson.put("ptctflag", amrfields.getPtctCalcFlag());
				ptctCalcFlag = amrfields.getPtctCalcFlag();
				redisTemplate.set(comKey, devJson.toString(), 30L, TimeUnit.DAYS);
			} else {
				// Unknown fields are cached with flag "0" as well, so later calls skip the table
				// until the entry expires.
				devJson.put("id", field);
				devJson.put("description", field);
				devJson.put("fieldtype", "");
				devJson.put("datatype", "");
				devJson.put("dataformat", "");
				devJson.put("parentid", "");
				devJson.put("fieldunit", "");
				devJson.put("resultid", "");
				devJson.put("langid", "");
				devJson.put("obiscode", "");
				devJson.put("ptctflag", "0");
				ptctCalcFlag = 0;
				redisTemplate.set(comKey, devJson.toString(), 30L, TimeUnit.DAYS);
			}
		} else {
			// A cache hit returns the stored ptctflag without touching the table.
			ptctCalcFlag = devJson.getShort("ptctflag");
		}
		return ptctCalcFlag;
	}
}
