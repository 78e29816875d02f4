package kd.bos.eye.api.mq.rabbit.action;

import java.util.Map;

import kd.bos.eye.api.mq.rabbit.RabbitmqAction;

/**
 * A page of queues: page (1), page_size (100), name filter, sort field and asc; the defaults
 * apply when the request leaves a value out.
 */
public class RabbitmqQueuesAction extends RabbitmqAction {
    private final String page;
    private final String pageSize;
    private final String name;
    private final String sort;
    private final String asc;

    public RabbitmqQueuesAction(Map<String, String> params) {
        super(params);
        // Page and page size stay strings, and a value that is not a number passes here unchecked.
        this.page = params.getOrDefault("page", "1");
        this.pageSize = params.getOrDefault("page_size", "100");
        this.name = params.getOrDefault("name", "");
        this.sort = params.getOrDefault("sort", "");
        // Unlike the others, asc has no default and is null when absent.
        this.asc = params.get("asc");
    }

    public String getPage() {
        return page;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getName() {
        return name;
    }

    public String getSort() {
        return sort;
    }

    public String getAsc() {
        return asc;
    }
}
