/*
 * Wraps a MinIO client for bucket and object operations, plus a multipart upload that stores files
 * under generated names. The client is built once in run, which Spring calls after the context
 * starts, and only when an endpoint is configured. Every other method uses the client directly, so
 * they all depend on run having created it. Most methods pass straight through to the client and
 * let its exceptions propagate.
 */
package com.syviren.build.minio;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.exception.InheExceptionBase;

import io.minio.MinioClient;
import io.minio.ObjectStat;
import io.minio.messages.Bucket;

import java.io.InputStream;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class MinioUtils implements ApplicationRunner {

	/**
	 * Set only by run; it stays null if the endpoint is blank or construction fails.
	 */
	private MinioClient client;

	/**
	 * All three default to empty; the access key and secret key are passed on exactly as given.
	 */
	@Value("${minio.endpoint:}")
	private String endpoint;

	@Value("${minio.accesskey:}")
	private String accesskey;

	@Value("${minio.secretkey:}")
	private String secretkey;

	@Override
	public void run(ApplicationArguments args) throws Exception {
		try {
			if (endpoint != null && !"".equals(endpoint))
				client = new MinioClient(endpoint, accesskey, secretkey);
		} catch (Exception e) {
			// A construction failure is only printed, so application startup continues without a
			// client.
			e.printStackTrace();
		}
	}

	/**
	 * 创建存储bucket
	 *
	 * @param bucketName
	 *            bucket名称
	 */
	public void createBucket(String bucketName) throws Exception {
		// Checks before creating, so calling this for an existing bucket does nothing; uploadFile
		// calls it on every upload.
		if (!client.bucketExists(bucketName)) {
			client.makeBucket(bucketName);
		}
	}

	/**
	 * 获取全部bucket
	 */
	public List<Bucket> getAllBuckets() throws Exception {
		return client.listBuckets();
	}

	/**
	 * 根据bucketName获取信息
	 *
	 * @param bucketName
	 *            bucket名称
	 */
	public Optional<Bucket> getBucket(String bucketName) throws Exception {
		// Lists every bucket and picks the first whose name exactly equals bucketName, giving an
		// empty Optional when none match.
		return client.listBuckets().stream().filter(b -> b.name().equals(bucketName)).findFirst();
	}

	/**
	 * 根据bucketName删除信息
	 *
	 * @param bucketName
	 *            bucket名称
	 */
	public void removeBucket(String bucketName) throws Exception {
		client.removeBucket(bucketName);
	}

	/**
	 * 获取url并设置过期时间
	 *
	 * @param bucketName 
	 *            bucket名称
	 * @param objectName 
	 *            文件名称
	 * @param expires 
	 *            外链有效时间（单位：秒）
	 * @return url
	 */
	public String getObjectURL(String bucketName, String objectName, Integer expires) throws Exception {
		// The returned presigned URL allows reading the object without further credentials until
		// it expires.
		return client.presignedGetObject(bucketName, objectName, expires);
	}

	/**
	 * 获取文件
	 *
	 * @param bucketName
	 *            bucket名称
	 * @param objectName
	 *            文件名称
	 * @return 二进制流
	 */
	public InputStream getObject(String bucketName, String objectName) throws Exception {
		return client.getObject(bucketName, objectName);
	}

	/**
	 * 上传文件
	 *
	 * @param bucketName
	 *            bucket名称
	 * @param objectName
	 *            文件名称
	 * @param stream
	 *            文件流
	 */
	public void putObject(String bucketName, String objectName, InputStream stream) throws Exception {
		// The size is whatever stream.available() reports at call time, and the content type is
		// fixed to application/octet-stream; the overload below takes an exact size and type.
		client.putObject(bucketName, objectName, stream, stream.available(), "application/octet-stream");

	}

	/**
	 * 上传文件
	 *
	 * @param bucketName
	 *            bucket名称
	 * @param objectName
	 *            文件名称
	 * @param stream
	 *            文件流
	 * @param size
	 *            大小
	 * @param contextType
	 *            类型
	 */
	public void putObject(String bucketName, String objectName, InputStream stream, long size, String contextType)
			throws Exception {
		client.putObject(bucketName, objectName, stream, size, contextType);
	}

	/**
	 * 获取文件信息
	 *
	 * @param bucketName
	 *            bucket名称
	 * @param objectName
	 *            文件名称
	 */
	public ObjectStat getObjectInfo(String bucketName, String objectName) throws Exception {
		return client.statObject(bucketName, objectName);
	}

	/**
	 * 删除文件
	 *
	 * @param bucketName
	 *            bucket名称
	 * @param objectName
	 *            文件名称
	 */
	public void removeObject(String bucketName, String objectName) throws Exception {
		client.removeObject(bucketName, objectName);
	}

	/**
	 * 上传文件, 文件名为时间戳加三位随机数并保留原扩展名
	 * 
	 * @param file
	 * @param bucketName
	 * @return 包含bucket和文件名的结果
	 * @throws Exception
	 */
	public JSONObject uploadFile(MultipartFile file, String bucketName) throws Exception{
		// Rejects a missing or zero-byte file with code -100000 before any bucket is created.
		if(null == file || 0 == file.getSize()) {
			throw new InheExceptionBase(-100000, "上传文件不能为空");
		}
		
		createBucket(bucketName);
		
		// Splits the original name on dots and keeps the last piece as the extension:
		// report.final.pdf gives pdf, while a name with no dot keeps the whole name after the
		// added dot.
		String[] tmp = file.getOriginalFilename().split("\\.");

		Random random = new Random();

		// The name is the current milliseconds followed by three random digits, each 0 to 9, then
		// the extension, so names from the same millisecond differ only in those three digits.
		String fileName = new StringBuilder().append(System.currentTimeMillis()).append(random.nextInt(10)).append(random.nextInt(10)).append(random.nextInt(10)).append(".").append(tmp[tmp.length - 1]).toString();

		// try-with-resources closes the upload stream even if putObject throws; the object is
		// stored with the multipart's own content type.
		try (InputStream in = file.getInputStream()) {
			client.putObject(bucketName, fileName, in, file.getContentType());
		}

		// The result carries only the bucket and the generated name; the original filename is not
		// returned.
		JSONObject res = new JSONObject();
		res.put("bucket", bucketName);
		res.put("file", fileName);

		return res;
	}
}
