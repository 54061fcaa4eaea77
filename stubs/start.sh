#!/usr/bin/env bash
# Starts what the centre needs on this machine: Redis and MariaDB (services.sh), RocketMQ
# (rocketmq.sh), and the stand-ins of the other services, each in the background with its log in
# stubs/target/logs: the IoT server (IotServerStub), a comm node on 9101 (CommNodeStub, online
# addresses from $ONLINE, default "AAA") and the platform server on 9102 (PlatformStub).
# Needs the stand-ins built: mvn install -DskipTests
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
bash "$here/services.sh"
bash "$here/rocketmq.sh"

logs=$here/target/logs
mkdir -p "$logs"
mvn -q -B -f "$here/pom.xml" dependency:build-classpath -Dmdep.outputFile="$here/target/classpath.txt"
cp="$here/target/classes:$(cat "$here/target/classpath.txt")"
port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

pgrep -f stubs.IotServerStub >/dev/null || nohup java -cp "$cp" stubs.IotServerStub > "$logs/iot.log" 2>&1 &
port_open 9101 || nohup java -cp "$cp" stubs.CommNodeStub 9101 "${ONLINE:-AAA}" > "$logs/comm.log" 2>&1 &
port_open 9102 || nohup java -cp "$cp" stubs.PlatformStub 9102 center-pwd "${TOKEN_MINUTES:-30}" > "$logs/platform.log" 2>&1 &
for p in 9101 9102; do
  for _ in $(seq 1 30); do port_open $p && break; sleep 1; done
done
echo "stand-ins started; logs in $logs"
