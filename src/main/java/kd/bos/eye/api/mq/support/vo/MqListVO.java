/*
 * Holds one page of queue list rows with the counts that describe the paging, as a plain bean
 * whose snake_case property names are the keys the page reads. No count is derived from another
 * here; each is stored as given.
 */
package kd.bos.eye.api.mq.support.vo;

import java.util.List;

/**
 * A page of the queue list with its counts, named as the page reads them.
 */
public class MqListVO {
    private String vhost;
    /**
     * Typed to the base row class, so it holds Kafka rows such as KafkaListDataVO as well as other
     * MQ rows.
     */
    private List<MqListDataVO> items;
    /**
     * The int counts start at 0, so a page whose counts were never set reports zero totals and
     * zero pages.
     */
    private int total_count;
    private int filtered_count;
    private int item_count;
    private int page_size;
    private int page_count;

    public String getVhost() {
        return vhost;
    }

    public void setVhost(String vhost) {
        this.vhost = vhost;
    }

    public List<MqListDataVO> getItems() {
        return items;
    }

    public void setItems(List<MqListDataVO> items) {
        this.items = items;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public int getFiltered_count() {
        return filtered_count;
    }

    public void setFiltered_count(int filtered_count) {
        this.filtered_count = filtered_count;
    }

    public int getItem_count() {
        return item_count;
    }

    public void setItem_count(int item_count) {
        this.item_count = item_count;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public int getPage_count() {
        return page_count;
    }

    public void setPage_count(int page_count) {
        this.page_count = page_count;
    }
}
