#!/usr/bin/env bash
# Starts S3Proxy (org.gaul:s3proxy from Maven Central) on 127.0.0.1:9103 with its in-memory store,
# standing in for the MinIO server: access key minio-key, secret key minio-secret.
# Does nothing if the port already answers.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
home=$here/target/s3proxy
port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
if port_open 9103; then
  echo "S3Proxy already running"; exit 0
fi
mkdir -p "$home"
mvn -q -B -f "$here/s3proxy/pom.xml" dependency:build-classpath -Dmdep.outputFile="$home/classpath.txt"
cat > "$home/s3proxy.conf" <<CONF
s3proxy.endpoint=http://127.0.0.1:9103
s3proxy.authorization=aws-v2-or-v4
s3proxy.identity=minio-key
s3proxy.credential=minio-secret
jclouds.provider=transient
jclouds.identity=minio-key
jclouds.credential=minio-secret
CONF
cat > "$home/logback.xml" <<XML
<configuration>
  <appender name="OUT" class="ch.qos.logback.core.ConsoleAppender">
    <encoder><pattern>%d{HH:mm:ss.SSS} %-5p %c{0} - %m%n</pattern></encoder>
  </appender>
  <root level="INFO"><appender-ref ref="OUT"/></root>
</configuration>
XML
nohup java -Dlogback.configurationFile="$home/logback.xml" -cp "$(cat "$home/classpath.txt")" org.gaul.s3proxy.Main --properties "$home/s3proxy.conf" > "$home/s3proxy.log" 2>&1 &
for _ in $(seq 1 60); do
  if port_open 9103; then echo "S3Proxy started on 127.0.0.1:9103"; exit 0; fi
  sleep 1
done
echo "S3Proxy did not start" >&2; exit 1
