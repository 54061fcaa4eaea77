#!/usr/bin/env bash
# Starts the real RocketMQ 4.9.7 name server (127.0.0.1:9876) and broker (127.0.0.1:10911)
# from Maven Central jars, and creates the topic ws_node. Does nothing if the name server already answers.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
home=${ROCKETMQ_HOME:-$here/target/rocketmq}
export ROCKETMQ_HOME=$home

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_port() {
  for _ in $(seq 1 60); do port_open "$1" && return 0; sleep 1; done
  echo "port $1 did not open" >&2; return 1
}

if port_open 9876 && port_open 10911; then
  echo "RocketMQ already running"; exit 0
fi

mkdir -p "$home/conf" "$home/logs" "$home/store"
mvn -q -B -f "$here/rocketmq/pom.xml" dependency:build-classpath -Dmdep.outputFile="$home/classpath.txt"
cp=$(cat "$home/classpath.txt")

for name in namesrv broker tools; do
  cat > "$home/conf/logback_$name.xml" <<XML
<configuration>
  <appender name="FILE" class="ch.qos.logback.core.FileAppender">
    <file>$home/logs/$name.log</file>
    <encoder><pattern>%d{HH:mm:ss.SSS} %-5p %c{0} - %m%n</pattern></encoder>
  </appender>
  <root level="INFO"><appender-ref ref="FILE"/></root>
</configuration>
XML
done

cat > "$home/conf/broker.conf" <<CONF
brokerClusterName=DefaultCluster
brokerName=broker-a
brokerId=0
brokerIP1=127.0.0.1
namesrvAddr=127.0.0.1:9876
listenPort=10911
autoCreateTopicEnable=true
storePathRootDir=$home/store
storePathCommitLog=$home/store/commitlog
mappedFileSizeCommitLog=67108864
diskMaxUsedSpaceRatio=95
CONF

opens="--add-opens java.base/java.nio=ALL-UNNAMED --add-opens java.base/sun.nio.ch=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED --add-exports java.base/jdk.internal.ref=ALL-UNNAMED"
jvm="-Xms256m -Xmx512m -Drocketmq.home.dir=$home"

if ! port_open 9876; then
  nohup java $jvm $opens -cp "$cp" org.apache.rocketmq.namesrv.NamesrvStartup > "$home/logs/namesrv.out" 2>&1 &
  wait_port 9876
fi
if ! port_open 10911; then
  nohup java $jvm $opens -cp "$cp" org.apache.rocketmq.broker.BrokerStartup -c "$home/conf/broker.conf" > "$home/logs/broker.out" 2>&1 &
  wait_port 10911
fi

# the topic exists before any consumer asks for its route
for _ in $(seq 1 30); do
  if java $opens -Drocketmq.home.dir="$home" -cp "$cp" org.apache.rocketmq.tools.command.MQAdminStartup \
      updateTopic -n 127.0.0.1:9876 -c DefaultCluster -t ws_node > "$home/logs/topic.out" 2>&1; then
    echo "RocketMQ started: namesrv 127.0.0.1:9876, broker 127.0.0.1:10911, topic ws_node"
    exit 0
  fi
  sleep 2
done
cat "$home/logs/topic.out" >&2
exit 1
