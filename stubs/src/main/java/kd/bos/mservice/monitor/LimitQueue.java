// Stand-in for the node's health manager API (a host, not rebuilt here): a bounded queue where the oldest item drops out.
package kd.bos.mservice.monitor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LimitQueue<T> {
    private final int limit;
    private final LinkedList<T> items = new LinkedList<>();

    public LimitQueue(int limit) {
        this.limit = limit;
    }

    public synchronized void offer(T item) {
        items.addLast(item);
        if (items.size() > limit) {
            items.removeFirst();
        }
    }

    public synchronized T getLast() {
        return items.isEmpty() ? null : items.getLast();
    }

    public synchronized List<T> getAll() {
        return new ArrayList<>(items);
    }

    public synchronized int size() {
        return items.size();
    }
}
