/*
 * Turns Base64 text back into gzip bytes and inflates them into a UTF-8 string.
 */
package com.syviren.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

/**
 * 压缩字符串处理
 */
public class ZipUtil {

	/**
	 * 解压Base64编码的gzip数据, 返回UTF-8字符串
	 */
	public static String gunzip(String compressed) {
		// Bad Base64 throws IllegalArgumentException and is not wrapped; only gzip read errors
		// come out as UncheckedIOException.
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(compressed)))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
