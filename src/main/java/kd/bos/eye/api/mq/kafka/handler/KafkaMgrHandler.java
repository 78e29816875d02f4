/*
 * Serves a monitoring view of Kafka by implementing MqMgr on top of the Kafka admin and consumer
 * clients. getMqMeta tells the caller which columns and operations exist, queueList lists topics,
 * and status and consumers give per-partition end offsets and consumer-group lag for one topic.
 * Every data method first gets the AdminClient through getMQAdmin, which reads it by reflection
 * from KafkaMQTopicUtil and caches it in ADMIN_CLIENT; later calls in the same method use that
 * field directly. Topic-to-group and topic-to-partition-count lookups are cached in two instance
 * maps that are never cleared, so a handler instance keeps whatever it first saw.
 */
package kd.bos.eye.api.mq.kafka.handler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.eye.api.mq.MqMgr;
import kd.bos.eye.api.mq.kafka.vo.KafkaConsumerDataVO;
import kd.bos.eye.api.mq.kafka.vo.KafkaListDataVO;
import kd.bos.eye.api.mq.kafka.vo.KafkaStatusDataVO;
import kd.bos.eye.api.mq.rabbit.ConfigPicker;
import kd.bos.eye.api.mq.support.vo.MqConsumerDataVO;
import kd.bos.eye.api.mq.support.vo.MqConsumerVO;
import kd.bos.eye.api.mq.support.vo.MqEyeMeta;
import kd.bos.eye.api.mq.support.vo.MqFieldVO;
import kd.bos.eye.api.mq.support.vo.MqListDataVO;
import kd.bos.eye.api.mq.support.vo.MqListVO;
import kd.bos.eye.api.mq.support.vo.MqStatusDataVO;
import kd.bos.eye.api.mq.support.vo.MqStatusVO;
import kd.bos.kafka.KafkaInfo;
import kd.bos.kafka.KafkamqFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.kafka.KafkaConfig;
import kd.bos.mq.kafka.KafkaMQTopicUtil;
import kd.bos.util.StringUtils;
import kd.bos.util.resource.Resources;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.ConsumerGroupDescription;
import org.apache.kafka.clients.admin.ConsumerGroupListing;
import org.apache.kafka.clients.admin.DescribeConsumerGroupsResult;
import org.apache.kafka.clients.admin.DescribeTopicsResult;
import org.apache.kafka.clients.admin.ListTopicsResult;
import org.apache.kafka.clients.admin.MemberDescription;
import org.apache.kafka.clients.admin.TopicDescription;
import org.apache.kafka.clients.admin.TopicListing;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.TopicPartitionInfo;

public class KafkaMgrHandler implements MqMgr {

    private static final Log LOGGER = LogFactory.getLog(KafkaMgrHandler.class);

    /**
     * group id of the consumer this handler uses to read end offsets
     */
    private static final String SYSTEM_GROUPID = "kafka-eye-system-group";

    /**
     * Prefix joined with a number (for example prefix+3) to form the resource key of each
     * localized column label.
     */
    private String resourceIdPrefix = "RocketmqMgrHandler_";

    /**
     * Second resource argument passed with every label lookup in this class.
     */
    private String systemType = "bos-eye-api-enterprise";

    /**
     * AdminClient
     */
    private AdminClient ADMIN_CLIENT;

    /**
     * topic and groupId
     */
    private Map<String, String> TOPIC_GROUPID_MAP = new HashMap<>();

    /**
     * topic and partitions
     */
    private Map<String, Integer> TOPIC_PARTITIONS_MAP = new HashMap<>();

    /**
     * Describes the handler to the UI: one queue column (topic) and two operations, status and
     * consumers. apiPage is false, which fits queueList returning every match at once rather than
     * a page.
     */
    @Override
    public MqEyeMeta getMqMeta() {
        MqEyeMeta mqEyeMeta = new MqEyeMeta();
        mqEyeMeta.setMqType("kafka");
        mqEyeMeta.setApiNewVersion(true);
        mqEyeMeta.setApiPage(false);
        mqEyeMeta.setQueueFields(Collections.singletonList(
                                new MqFieldVO("topic", Resources.getString("主题", resourceIdPrefix+3, systemType))));
        mqEyeMeta.setOperations(Arrays.asList(
                                new MqFieldVO("status", Resources.getString("状态", resourceIdPrefix+1, systemType)),
                                new MqFieldVO("consumers", Resources.getString("消费者", resourceIdPrefix+2, systemType))));
        return mqEyeMeta;
    }

    /**
     * Returns the cached client if there is one; otherwise reads the private static ADMIN_CLIENT
     * field of KafkaMQTopicUtil. If that field is still null, null is returned and nothing is
     * cached, so the next call reads the field again. Callers treat null as no data and return an
     * empty VO. Any reflection error is logged and rethrown as KDException.
     */
    private AdminClient getMQAdmin() {
        try {
            if (ADMIN_CLIENT != null) {
                return ADMIN_CLIENT;
            }
            Field adminClientField = KafkaMQTopicUtil.class.getDeclaredField("ADMIN_CLIENT");
            adminClientField.setAccessible(true);
            ADMIN_CLIENT = (AdminClient) adminClientField.get(null);
            return ADMIN_CLIENT;
        } catch (Exception e) {
            LOGGER.error("error when KafkaMgrHandler getMQAdmin:", e);
            throw new KDException(BosErrorCode.kafkaException, "error when KafkaMgrHandler getMQAdmin", e);
        }
    }

    /**
     * Lists every topic on the cluster and keeps those whose name starts with the ConfigPicker
     * vhost; a non-empty "name" param also requires that the topic name contain it.
     */
    @Override
    public MqListVO queueList(Map<String, String> params) {
        MqListVO mqListVO = new MqListVO();
        AdminClient mqAdmin = getMQAdmin();
        if (mqAdmin == null) {
            return mqListVO;
        }
        try {
            String name = params.get("name");
            // listings() is a future; get() blocks until the broker answers, and any failure is
            // wrapped by the catch below.
            ListTopicsResult listTopicsResult = ADMIN_CLIENT.listTopics();
            Collection<TopicListing> topicListingCollection = listTopicsResult.listings().get();
            List<MqListDataVO> mqListDataVOList = new ArrayList<>(topicListingCollection.size());
            mqListVO.setItems(mqListDataVOList);
            ConfigPicker cp = new ConfigPicker();
            if (StringUtils.isNotEmpty(name)) {
                for (TopicListing tempTopic : topicListingCollection) {
                    if (tempTopic.name().startsWith(cp.getVhost()) && tempTopic.name().contains(name)) {
                        mqListDataVOList.add(new KafkaListDataVO(tempTopic.name()));
                    }
                }
            } else {
                for (TopicListing tempTopic : topicListingCollection) {
                    if (tempTopic.name().startsWith(cp.getVhost())) {
                        mqListDataVOList.add(new KafkaListDataVO(tempTopic.name()));
                    }
                }
            }

            // totalcount
            mqListVO.setTotal_count(topicListingCollection.size());
            // filter_count
            int filteredCount = mqListDataVOList.size();
            mqListVO.setFiltered_count(filteredCount);
            // page_size
            int pageSize = Integer.parseInt(params.get("page_size"));
            mqListVO.setPage_size(pageSize);
            // page_count
            int pageCount = filteredCount / pageSize + (filteredCount % pageSize == 0 ? 0 : 1);
            mqListVO.setPage_count(pageCount);
            // item_count
            mqListVO.setItem_count(filteredCount);

        } catch (Exception e) {
            LOGGER.error("error when KafkaMgrHandler queueList:", e);
            throw new KDException(BosErrorCode.kafkaException, "error when KafkaMgrHandler queueList", e);
        }
        return mqListVO;
    }

    /**
     * Builds one row per partition of the topic, giving its end offset as logSize. Column labels
     * are set before the admin check, so a null client still yields a VO with headers and no
     * items.
     */
    @Override
    public MqStatusVO status(String topic) {
        MqStatusVO mqStatusVO = new MqStatusVO(topic);
        List<MqFieldVO> statusFields = new ArrayList<>();
        statusFields.add(new MqFieldVO("topic", Resources.getString("主题", resourceIdPrefix+3, systemType)));
        statusFields.add(new MqFieldVO("partition", Resources.getString("分区", resourceIdPrefix+4, systemType)));
        statusFields.add(new MqFieldVO("logSize", Resources.getString("消息总数", resourceIdPrefix+5, systemType)));
        mqStatusVO.setStatusFields(statusFields);
        AdminClient mqAdmin = getMQAdmin();
        if (mqAdmin == null) {
            return mqStatusVO;
        }
        KafkaConsumer<String, byte[]> kafkaConsumer = null;
        try {
            // Only one topic is described, so the map holds a single entry; an unknown topic makes
            // the future's get() throw.
            DescribeTopicsResult describeTopicsResult = ADMIN_CLIENT.describeTopics(Collections.singletonList(topic));
            Map<String, KafkaFuture<TopicDescription>> topic2futureMap = describeTopicsResult.values();
            List<MqStatusDataVO> statusDataVOList = new ArrayList<>();
            mqStatusVO.setItems(statusDataVOList);
            // A fresh consumer under the system group id, used only to read end offsets; it is
            // closed in the finally block on both success and failure.
            kafkaConsumer = getKafkaConsumer();
            for (Map.Entry<String, KafkaFuture<TopicDescription>> tempEntry : topic2futureMap.entrySet()) {
                TopicDescription topicDescription = tempEntry.getValue().get();
                List<TopicPartitionInfo> partitionInfoList = topicDescription.partitions();
                // putIfAbsent keeps the first count seen for the topic, which getPartitionsByTopic
                // later reuses without asking the broker.
                TOPIC_PARTITIONS_MAP.putIfAbsent(topic, partitionInfoList.size());
                for (TopicPartitionInfo tempPartition : partitionInfoList) {
                    KafkaStatusDataVO kafkaStatusDataVO = new KafkaStatusDataVO();
                    kafkaStatusDataVO.setTopic(topic);
                    int partition = tempPartition.partition();
                    kafkaStatusDataVO.setPartition(partition);
                    // get logSize : mq total size
                    TopicPartition tp = new TopicPartition(topic,partition);
                    // Assigning just this partition before endOffsets limits the consumer to it;
                    // endOffsets waits up to 3000 ms, and a timeout throws and is wrapped below.
                    kafkaConsumer.assign(Collections.singleton(tp));
                    Map<TopicPartition, Long> endLogSize = kafkaConsumer.endOffsets(Collections.singleton(tp), Duration.ofMillis(3000));
                    // Unboxing the map value throws NullPointerException if the partition is
                    // missing from the reply, which also ends up in the catch.
                    long realLogSize = endLogSize.get(tp);
                    kafkaStatusDataVO.setLogSize(realLogSize);

                    statusDataVOList.add(kafkaStatusDataVO);
                }
            }
        } catch (Exception e) {
            LOGGER.error("error when KafkaMgrHandler status:", e);
            throw new KDException(BosErrorCode.kafkaException, "error when KafkaMgrHandler status", e);
        } finally {
            if (kafkaConsumer != null) {
                kafkaConsumer.close();
            }
        }
        return mqStatusVO;
    }

    /**
     * Reports lag for the consumer group found for the topic, one row per partition from 0 to the
     * partition count minus one. Partitions with a committed offset use it; the rest are filled in
     * as if nothing had been consumed.
     */
    @Override
    public MqConsumerVO consumers(String topic) {
        MqConsumerVO mqConsumerVO = new MqConsumerVO(topic);
        List<MqFieldVO> consumersFields = new ArrayList<>();
        consumersFields.add(new MqFieldVO("subscriptionGroup", Resources.getString("订阅组", resourceIdPrefix+6, systemType)));
        consumersFields.add(new MqFieldVO("partition", Resources.getString("分区", resourceIdPrefix+4, systemType)));
        consumersFields.add(new MqFieldVO("brokerOffset", Resources.getString("代理者位点", resourceIdPrefix+7, systemType)));
        consumersFields.add(new MqFieldVO("consumerOffset", Resources.getString("消费者位点", resourceIdPrefix+8, systemType)));
        consumersFields.add(new MqFieldVO("diffTotal", Resources.getString("差值", resourceIdPrefix+9, systemType)));
        consumersFields.add(new MqFieldVO("groupActiveThreads", Resources.getString("组内活跃线程数", resourceIdPrefix+10, systemType)));
        mqConsumerVO.setConsumersFields(consumersFields);
        AdminClient mqAdmin = getMQAdmin();
        if (mqAdmin == null) {
            return mqConsumerVO;
        }
        KafkaConsumer<String, byte[]> kafkaConsumer = null;
        try {
            List<MqConsumerDataVO> consumerDataVOList = new ArrayList<>(5);
            mqConsumerVO.setItems(consumerDataVOList);
            // only one partition consumed by only one thread in a group
            String group = getGroupIdByTopic(topic);
            DescribeConsumerGroupsResult descConsumerGroup = ADMIN_CLIENT.describeConsumerGroups(Collections.singletonList(group));
            // members() counts every active member of the group, whatever topics it is assigned,
            // and this count is put in groupActiveThreads on every row.
            Collection<MemberDescription> consumerMetaInfoColl = descConsumerGroup.describedGroups().get(group).get().members();

            // create system group consumer
            kafkaConsumer = getKafkaConsumer();

            // Committed offsets for the group cover all topics it consumes, so the loop skips
            // entries for other topics.
            Map<TopicPartition/*tp*/, OffsetAndMetadata/*offset*/> partitionOffsetAndMetadataMap = ADMIN_CLIENT.listConsumerGroupOffsets(group).partitionsToOffsetAndMetadata().get();
            Map<Integer/*partition*/, KafkaConsumerDataVO> partition2ConsumerDataVO_map = new HashMap<>(partitionOffsetAndMetadataMap.size());
            for (Map.Entry<TopicPartition, OffsetAndMetadata> tempEntry : partitionOffsetAndMetadataMap.entrySet()) {
                TopicPartition topicPartition = tempEntry.getKey();
                if (!topicPartition.topic().equals(topic)) {
                    continue;
                }
                OffsetAndMetadata offsetAndMetadata = tempEntry.getValue();
                KafkaConsumerDataVO kafkaConsumerDataVO = new KafkaConsumerDataVO();
                // add subscriptionGroup
                kafkaConsumerDataVO.setSubscriptionGroup(group);
                // add partition
                kafkaConsumerDataVO.setPartition(topicPartition.partition());
                // get logSize : mq total size
                TopicPartition tp = new TopicPartition(topic, topicPartition.partition());
                kafkaConsumer.assign(Collections.singleton(tp));
                Map<TopicPartition, Long> endLogSize = kafkaConsumer.endOffsets(Collections.singleton(tp), Duration.ofMillis(3000));
                long realLogSize = endLogSize.get(tp);
                // add brokerOffset : real time log size
                kafkaConsumerDataVO.setBrokerOffset(realLogSize);
                // add consumerOffset
                kafkaConsumerDataVO.setConsumerOffset(offsetAndMetadata.offset());
                // add diffTotal
                long diffTotal = realLogSize - offsetAndMetadata.offset();
                kafkaConsumerDataVO.setDiffTotal(diffTotal);
                // add groupActiveThreads
                kafkaConsumerDataVO.setGroupActiveThreads(consumerMetaInfoColl.size());
                // Keyed by partition number so the loop below can tell which partitions have no
                // committed offset.
                partition2ConsumerDataVO_map.put(topicPartition.partition(), kafkaConsumerDataVO);
            }
            // add missing partition in normal consumers report from map
            int partitions = getPartitionsByTopic(topic);
            // Walking 0..partitions-1 orders rows by partition; a committed partition with an
            // index at or above the count is not added to the list.
            for (int i = 0; i < partitions; i++) {
                KafkaConsumerDataVO kafkaConsumerDataVO = partition2ConsumerDataVO_map.get(i);
                if (kafkaConsumerDataVO == null) {
                    // A partition the group never committed gets consumerOffset 0, so its
                    // diffTotal is the whole end offset: an end offset of 50 gives a lag of 50.
                    kafkaConsumerDataVO = new KafkaConsumerDataVO();
                    // add subscriptionGroup
                    kafkaConsumerDataVO.setSubscriptionGroup(group);
                    // add partition
                    kafkaConsumerDataVO.setPartition(i);
                    // get logSize : mq total size
                    TopicPartition tp = new TopicPartition(topic, i);
                    kafkaConsumer.assign(Collections.singleton(tp));
                    Map<TopicPartition, Long> endLogSize = kafkaConsumer.endOffsets(Collections.singleton(tp), Duration.ofMillis(3000));
                    long realLogSize = endLogSize.get(tp);
                    // add brokerOffset : real time log size
                    kafkaConsumerDataVO.setBrokerOffset(realLogSize);
                    // set consumerOffset
                    kafkaConsumerDataVO.setConsumerOffset(0);
                    // set diffTotal
                    kafkaConsumerDataVO.setDiffTotal(realLogSize);
                    // set groupActiveThreads
                    kafkaConsumerDataVO.setGroupActiveThreads(consumerMetaInfoColl.size());
                }
                consumerDataVOList.add(kafkaConsumerDataVO);
            }
        } catch (Exception e) {
            LOGGER.error("error when KafkaMgrHandler consumers:", e);
            throw new KDException(BosErrorCode.kafkaException, "error when KafkaMgrHandler consumers", e);
        } finally {
            if (kafkaConsumer != null) {
                kafkaConsumer.close();
            }
        }
        return mqConsumerVO;
    }

    /**
     * Creates a new consumer from the "mq.server" Kafka settings on each call; the caller owns it
     * and must close it.
     */
    private KafkaConsumer<String, byte[]> getKafkaConsumer() {
        KafkaInfo kafkaInfo = KafkamqFactory.getKafkaInfo("mq.server");
        Properties consumerConfig = KafkaConfig.getConsumerConfig(kafkaInfo);
        // swap system group id
        consumerConfig.put(ConsumerConfig.GROUP_ID_CONFIG, SYSTEM_GROUPID);
        return new KafkaConsumer<>(consumerConfig);
    }

    /**
     * Maps a topic to the first consumer group, in listing order, that has an active member
     * assigned one of the topic's partitions. Only hits are cached; a miss returns "" and the next
     * call scans again.
     */
    private String getGroupIdByTopic(String topic) {
        if (TOPIC_GROUPID_MAP.containsKey(topic)){
            return TOPIC_GROUPID_MAP.get(topic);
        }
        String groupId = "";
        boolean isFind = false;
        try {
            // Each group costs one describe call, so the scan grows with the number of groups on
            // the cluster until a match is found.
            Collection<ConsumerGroupListing> groupListingCollection =  ADMIN_CLIENT.listConsumerGroups().all().get();
            for(ConsumerGroupListing tempConsumerGroupListing : groupListingCollection) {
                String tempGroupId = tempConsumerGroupListing.groupId();
                DescribeConsumerGroupsResult descConsumerGroup = ADMIN_CLIENT.describeConsumerGroups(Collections.singletonList(tempGroupId));
                Collection<MemberDescription> consumerMetaInfoColl = descConsumerGroup.describedGroups().get(tempGroupId).get().members();
                for (MemberDescription tempMemberDescription : consumerMetaInfoColl) {
                    // Groups with no active members have no assignments and can never match here,
                    // even if they hold committed offsets for the topic.
                    Set<TopicPartition> topicPartitionSet = tempMemberDescription.assignment().topicPartitions();
                    for (TopicPartition tempTopicPartition : topicPartitionSet) {
                        if (tempTopicPartition.topic().equals(topic)){
                            groupId = tempGroupId;
                            isFind = true;
                            TOPIC_GROUPID_MAP.put(topic, groupId);
                            break;
                        }
                    }
                    // isFind leaves the member loop and then the group loop, because the inner
                    // break only exits the partition loop.
                    if (isFind){
                        break;
                    }
                }
                if (isFind) {
                    break;
                }
            }
        } catch (Exception e) {
            LOGGER.error("error when KafkaMgrHandler getGroupIdByTopic:", e);
            throw new KDException(BosErrorCode.kafkaException, "error when KafkaMgrHandler getGroupIdByTopic", e);
        }
        return groupId;
    }

    /**
     * Returns the cached partition count, or describes the topic and caches its size. The loop
     * runs once because only one topic is described; a failed describe is logged and rethrown as
     * KDException instead of returning 0.
     */
    private int getPartitionsByTopic(String topic) {
        if (TOPIC_PARTITIONS_MAP.containsKey(topic)) {
            return TOPIC_PARTITIONS_MAP.get(topic);
        }
        int partitions = 0;
        try {
            DescribeTopicsResult describeTopicsResult = ADMIN_CLIENT.describeTopics(Collections.singletonList(topic));
            Map<String, KafkaFuture<TopicDescription>> topic2futureMap = describeTopicsResult.values();
            for (Map.Entry<String, KafkaFuture<TopicDescription>> tempEntry : topic2futureMap.entrySet()) {
                TopicDescription topicDescription = tempEntry.getValue().get();
                List<TopicPartitionInfo> partitionInfoList = topicDescription.partitions();
                TOPIC_PARTITIONS_MAP.putIfAbsent(topic, partitionInfoList.size());
                partitions = partitionInfoList.size();
            }
        } catch (Exception e) {
            LOGGER.error("error when KafkaMgrHandler getPartitionsByTopic:", e);
            throw new KDException(BosErrorCode.kafkaException, "error when KafkaMgrHandler getPartitionsByTopic", e);
        }
        return partitions;
    }
}
