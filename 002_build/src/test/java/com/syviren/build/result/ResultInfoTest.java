/*
 * Checks that a ResultInfo's sign holds after a round trip through Jackson or fastjson, and fails
 * once the result changes.
 */
package com.syviren.build.result;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.util.Set;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

/** The sign that the platform client and the controllers' answers rest on. */
class ResultInfoTest {

	@Test
	void signSurvivesTheWireAndCatchesTampering() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// The Set comes back as a list, but both serialise to ["AAA"], so the recomputed hash
		// matches.
		ResultInfo read = mapper.readValue(mapper.writeValueAsString(new ResultInfo(Set.of("AAA"))), ResultInfo.class);
		assertTrue(read.checkSign());
		assertTrue(JSON.parseObject(JSON.toJSONString(new ResultInfo(-1, "x")), ResultInfo.class).checkSign());

		// setResult does not re-sign, so the old sign no longer fits.
		read.setResult("BBB");
		assertFalse(read.checkSign());
	}
}
