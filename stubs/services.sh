#!/usr/bin/env bash
# Installs (Debian packages) and starts the loopback services that the monitor's jobs and tests
# use: MariaDB, ZooKeeper, Redis, RabbitMQ with its management plugin, ActiveMQ (Debian's broker,
# its queues read over JMX on port 1099) and Kafka (the broker from Maven Central, KRaft mode).
# Usage: bash stubs/services.sh start        (README and .ci/run both use it)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run=/tmp/eye-services
mkdir -p "$run"

install() {
    local missing=()
    command -v mariadbd >/dev/null || missing+=(mariadb-server)
    command -v redis-server >/dev/null || missing+=(redis-server)
    [ -x /usr/share/zookeeper/bin/zkServer.sh ] || missing+=(zookeeper)
    command -v rabbitmq-server >/dev/null || missing+=(rabbitmq-server)
    [ -f /usr/share/activemq/bin/activemq.jar ] || missing+=(activemq)
    if [ ${#missing[@]} -gt 0 ]; then
        apt-get update -qq
        DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
    fi
}

wait_for() {  # name, command
    for _ in $(seq 1 90); do
        if eval "$2" >/dev/null 2>&1; then return 0; fi
        sleep 1
    done
    echo "$1 did not start" >&2
    return 1
}

start_mariadb() {
    if ! mariadb-admin -uroot ping >/dev/null 2>&1; then
        [ -d "$run/mysql/mysql" ] || mariadb-install-db --user=root --datadir="$run/mysql" >/dev/null
        mkdir -p /run/mysqld
        nohup mariadbd --user=root --datadir="$run/mysql" --bind-address=127.0.0.1 --port=3306 \
            --socket=/run/mysqld/mysqld.sock >"$run/mariadb.log" 2>&1 &
        wait_for mariadb "mariadb-admin -uroot ping"
    fi
    mariadb -uroot -e "CREATE DATABASE IF NOT EXISTS eye; CREATE DATABASE IF NOT EXISTS eye2;
        CREATE USER IF NOT EXISTS 'eye'@'127.0.0.1' IDENTIFIED BY 'eye'; CREATE USER IF NOT EXISTS 'eye'@'localhost' IDENTIFIED BY 'eye';
        GRANT ALL ON eye.* TO 'eye'@'127.0.0.1'; GRANT ALL ON eye2.* TO 'eye'@'127.0.0.1';
        GRANT ALL ON eye.* TO 'eye'@'localhost'; GRANT ALL ON eye2.* TO 'eye'@'localhost';"
    mariadb -uroot eye <"$here/../src/main/resources/db/t_monitor_cage_switch.sql"
}

start_redis() {
    redis-cli -p 6379 ping >/dev/null 2>&1 ||
        redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --dir "$run" --logfile "$run/redis.log"
    wait_for redis "redis-cli -p 6379 ping"
}

start_zookeeper() {
    if ! (exec 3<>/dev/tcp/127.0.0.1/2181) 2>/dev/null; then
        mkdir -p "$run/zookeeper"
        printf 'tickTime=2000\ndataDir=%s/zookeeper\nclientPort=2181\nclientPortAddress=127.0.0.1\nadmin.enableServer=false\n' "$run" >"$run/zoo.cfg"
        ZOO_LOG_DIR="$run" nohup /usr/share/zookeeper/bin/zkServer.sh start-foreground "$run/zoo.cfg" >"$run/zookeeper.log" 2>&1 &
        wait_for zookeeper "(exec 3<>/dev/tcp/127.0.0.1/2181)"
    fi
}

start_rabbitmq() {
    export RABBITMQ_NODE_IP_ADDRESS=127.0.0.1 RABBITMQ_NODENAME=rabbit@localhost
    if rabbitmqctl -q ping >/dev/null 2>&1; then
        rabbitmqctl -q start_app  # the node runs; its app may have been stopped
    else
        rabbitmq-plugins --offline enable rabbitmq_management >/dev/null
        nohup rabbitmq-server >"$run/rabbitmq.log" 2>&1 &
        wait_for rabbitmq "rabbitmqctl -q await_startup"
    fi
    rabbitmqctl -q add_vhost eye 2>/dev/null || true
    rabbitmqctl -q add_user eye eye 2>/dev/null || true
    rabbitmqctl -q set_user_tags eye administrator
    rabbitmqctl -q set_permissions -p eye eye ".*" ".*" ".*"
    rabbitmqctl -q set_permissions -p / eye ".*" ".*" ".*"  # the default vhost, for the tests
}

port_open() {
    (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}

start_activemq() {
    if ! port_open 61616; then
        mkdir -p "$run/activemq"
        (cd "$run/activemq" && nohup java -Xmx256m -Dcom.sun.management.jmxremote.port=1099 \
            -Dcom.sun.management.jmxremote.rmi.port=1099 -Dcom.sun.management.jmxremote.host=127.0.0.1 \
            -Djava.rmi.server.hostname=127.0.0.1 -Dcom.sun.management.jmxremote.authenticate=false \
            -Dcom.sun.management.jmxremote.ssl=false -Dactivemq.home=/usr/share/activemq \
            -Dactivemq.base="$run/activemq" -Dactivemq.data="$run/activemq" -jar /usr/share/activemq/bin/activemq.jar \
            start "broker:(tcp://127.0.0.1:61616)?useJmx=true&persistent=false&brokerName=localhost" >"$run/activemq.log" 2>&1 &)
        wait_for activemq "port_open 61616"
    fi
}

start_kafka() {
    if ! port_open 9092; then
        mvn -q -B -f "$here/kafka/pom.xml" dependency:build-classpath -Dmdep.outputFile="$run/kafka.classpath" >/dev/null
        local cp
        cp=$(cat "$run/kafka.classpath")
        cat >"$run/kafka.properties" <<PROPS
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@127.0.0.1:9093
listeners=PLAINTEXT://127.0.0.1:9092,CONTROLLER://127.0.0.1:9093
advertised.listeners=PLAINTEXT://127.0.0.1:9092
controller.listener.names=CONTROLLER
listener.security.protocol.map=PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT
log.dirs=$run/kafka
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
group.initial.rebalance.delay.ms=0
PROPS
        [ -f "$run/kafka/meta.properties" ] || java -cp "$cp" kafka.tools.StorageTool format \
            -t "$(java -cp "$cp" kafka.tools.StorageTool random-uuid 2>/dev/null | tail -1)" -c "$run/kafka.properties" >/dev/null 2>&1
        nohup java -Xmx512m -cp "$cp" kafka.Kafka "$run/kafka.properties" >"$run/kafka.log" 2>&1 &
        wait_for kafka "port_open 9092"
    fi
}

case "${1:-start}" in
    start)
        install
        start_mariadb
        start_zookeeper
        start_redis
        start_rabbitmq
        start_activemq
        start_kafka
        ;;
    *) echo "usage: $0 start" >&2; exit 2 ;;
esac
