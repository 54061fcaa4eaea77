package com.syviren.build.minio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.exception.InheExceptionBase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;

/** MinioUtils against S3Proxy (stubs/s3proxy.sh) standing in for the MinIO server. */
@SpringBootTest(classes = MinioUtils.class, properties = { "minio.endpoint=http://127.0.0.1:9103",
		"minio.accesskey=minio-key", "minio.secretkey=minio-secret" })
class MinioUtilsTest {

	@Autowired
	MinioUtils minio;

	@Test
	void uploadReadStatShareAndRemove() throws Exception {
		// A time-stamped bucket name keeps runs from colliding.
		String bucket = "test-" + System.currentTimeMillis();
		byte[] content = "meter file".getBytes(StandardCharsets.UTF_8);
		JSONObject uploaded = minio.uploadFile(new MockMultipartFile("file", "data.tar.gz", "application/gzip", content), bucket);
		assertEquals(bucket, uploaded.getString("bucket"));
		String name = uploaded.getString("file");
		// The stored name is 16 digits plus the last extension of the uploaded name, so
		// data.tar.gz ends up with .gz.
		assertTrue(name.matches("\\d{16}\\.gz"), name);
		assertTrue(minio.getBucket(bucket).isPresent());
		assertTrue(minio.getAllBuckets().stream().anyMatch(b -> b.name().equals(bucket)));

		try (InputStream in = minio.getObject(bucket, name)) {
			assertArrayEquals(content, in.readAllBytes());
		}
		assertEquals(content.length, minio.getObjectInfo(bucket, name).length());
		// The URL from getObjectURL opens with a plain URL connection and returns the same bytes.
		try (InputStream in = new URL(minio.getObjectURL(bucket, name, 60)).openStream()) {
			assertArrayEquals(content, in.readAllBytes());
		}

		minio.putObject(bucket, "plain.txt", new ByteArrayInputStream(content));
		assertEquals(content.length, minio.getObjectInfo(bucket, "plain.txt").length());
		minio.removeObject(bucket, "plain.txt");
		minio.removeObject(bucket, name);
		// Once removed, the object's info can no longer be read, and getObjectInfo throws.
		assertThrows(Exception.class, () -> minio.getObjectInfo(bucket, name));
		// an upload of unknown size leaves a multipart upload behind, so the bucket removed is another one
		minio.createBucket(bucket + "-b");
		// Creating a bucket that already exists does not throw.
		minio.createBucket(bucket + "-b");
		minio.removeBucket(bucket + "-b");
		assertFalse(minio.getBucket(bucket + "-b").isPresent());

		InheExceptionBase empty = assertThrows(InheExceptionBase.class,
				() -> minio.uploadFile(new MockMultipartFile("file", "a.png", "image/png", new byte[0]), bucket));
		// An empty file is refused with -100000 instead of being stored.
		assertEquals(-100000, empty.getErrorCode());
	}
}
