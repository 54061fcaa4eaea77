/*
 * Pins the pure helpers of AmiUtil and ZipUtil. It covers how a device's ratio is applied to
 * values, which field codes count as day, month or event fields, and which data type they map to.
 * It also covers how key=value strings split into maps and how Base64 gzip text is unpacked.
 */
package com.syviren.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

/** The field and value rules that results, VEE estimates and the online list rest on. */
class AmiUtilTest {

	@Test
	void ptctAppliesOnlyToFlaggedFieldsOfDevicesWithARatio() {
		// Each number in a comma list is multiplied by the ratio and keeps its own decimal places:
		// 12.34×60=740.40, and 1 and 2 give 60 and 120. Non-numbers like x pass through unchanged,
		// and flag 0 or a null ratio leaves the value as it is.
		assertArrayEquals(new String[] { "12.34", "12.34" }, AmiUtil.getPtctValueEx((short) 1, "00010000=12.34"));
		assertEquals("740.40", AmiUtil.getPtctValue("60", "12.34", (short) 1));
		assertEquals("60,120,x", AmiUtil.getPtctValue("60", "1,2,x", (short) 1));
		assertEquals("12.34", AmiUtil.getPtctValue("60", "12.34", (short) 0));
		assertEquals("12.34", AmiUtil.getPtctValue(null, "12.34", (short) 1));
	}

	@Test
	void fieldKinds() {
		assertEquals("1", AmiUtil.checkDataType("00010000"));
		assertEquals("4", AmiUtil.checkDataType("05060101"));
		assertEquals("6", AmiUtil.checkDataType("06000001"));
		assertEquals("0", AmiUtil.checkDataType("04000101W"));
		assertTrue(AmiUtil.isDayField("CON0D229"));
		assertTrue(AmiUtil.isDayField("05060101"));
		assertTrue(AmiUtil.isMonthField("00010001"));
		assertFalse(AmiUtil.isMonthField("00010000"));
		assertTrue(AmiUtil.isEvent("03000002"));
		assertTrue(AmiUtil.isEvent("CON0E001"));
		assertFalse(AmiUtil.isEvent("00010000"));
	}

	@Test
	void strToMapKeepsOrderAndBareKeys() {
		// Items split on the regular expression \\| and each item splits at its first =, so a=2=3
		// keeps 2=3 as the value. A bare key maps to the empty string, insertion order is kept,
		// and null input gives an empty map.
		Map<String, String> map = AmiUtil.strToMap("b=-1|a=2=3|c", "\\|", "=");
		assertEquals("[b, a, c]", map.keySet().toString());
		assertEquals("2=3", map.get("a"));
		assertEquals("", map.get("c"));
		assertTrue(AmiUtil.strToMap(null, "\\|", "=").isEmpty());
	}

	@Test
	void gunzipReadsTheOnlineList() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write("AAA,BBB".getBytes(StandardCharsets.UTF_8));
		}
		// The list arrives gzipped and then Base64 encoded, and gunzip undoes both steps.
		assertEquals("AAA,BBB", ZipUtil.gunzip(Base64.getEncoder().encodeToString(bytes.toByteArray())));
	}
}
