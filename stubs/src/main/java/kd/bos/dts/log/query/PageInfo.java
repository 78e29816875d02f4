// Stand-in for the DTS log query's page: the rows of the page and the counts of all matches.
package kd.bos.dts.log.query;

import java.util.List;

public class PageInfo<T> {
    private final List<T> list;
    private final long total;
    private final int page;
    private final int size;

    public PageInfo(List<T> list, long total, int page, int size) {
        this.list = list;
        this.total = total;
        this.page = page;
        this.size = size;
    }

    public List<T> getList() {
        return list;
    }

    public long getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }
}
