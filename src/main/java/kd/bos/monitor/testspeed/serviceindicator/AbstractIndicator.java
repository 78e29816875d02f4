/*
 * Measures the node's response time for a service by running the subclass's doTest on one daemon
 * scheduler thread, and keeps running statistics that subclasses read to rate health. touch
 * increments count and schedules a single test 1 ms later. The task records the cost, or 100000 ms
 * if an exception is thrown, into the running average and the recent-time queue, then decrements
 * count. count is therefore the number of tests scheduled but not yet finished. getAvgMs,
 * getOverTimeCount and getTestTime read this shared state, and checkException lets a subclass
 * decide whether a failure sets the error flag.
 */
package kd.bos.monitor.testspeed.serviceindicator;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.mservice.monitor.LimitQueue;
import kd.bos.mservice.monitor.items.Indicator;

public abstract class AbstractIndicator implements Indicator {
    /**
     * Sized 6; getLast is the current running average, and its size is the weight getOfferVal
     * gives to that average.
     */
    private LimitQueue<Double> cacheStatus = new LimitQueue<>(6);
    private LimitQueue<Long> timeSpends = new LimitQueue<>(5);
    /**
     * Number of tests scheduled but not yet finished; subclasses read it as a backlog signal
     * before trusting the average.
     */
    protected AtomicInteger count = new AtomicInteger(0);
    private Throwable testException;
    private boolean isError;
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, runnable -> {
        Thread thread = new Thread(runnable);
        thread.setName(this.getClass().getSimpleName() + "Scheduled-%d");
        thread.setDaemon(true);
        return thread;
    });

    protected int getAvgMs() {
        Double preindicator = cacheStatus.getLast();
        if (preindicator == null) {
            return 0;
        }
        return preindicator.intValue();
    }

    protected String getTestTime() {
        return "lastest speed test time(ms): " + timeSpends.getAll().toString();
    }

    /**
     * Example: recorded times [40, 1200, 100000] with std 1000 give 2.
     */
    protected int getOverTimeCount(long std) {
        int count = 0;
        for (long timeMs : timeSpends.getAll()) {
            if (timeMs > std) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void touch() {
        try {
            count.incrementAndGet();
            scheduler.schedule(() -> {
                long begin = System.currentTimeMillis();
                try {
                    doTest();
                    long costMills = System.currentTimeMillis() - begin;
                    cacheStatus.offer(getOfferVal(costMills));
                    timeSpends.offer(costMills);
                    // A recorded failure is cleared by a later success only when it was not
                    // classed as an error; an error keeps its exception until a later failure that
                    // checkException treats as recoverable.
                    if (!isError) {
                        testException = null;
                    }
                } catch (Exception e) {
                    // a failed test counts as a 100 second response
                    cacheStatus.offer(getOfferVal(100000));
                    timeSpends.offer(100000L);
                    testException = e;
                    isError = checkException(e);
                } finally {
                    // Runs on success and failure alike, so count falls back once the test ends.
                    count.decrementAndGet();
                }

            }, 1, TimeUnit.MILLISECONDS);
        } catch (Exception e) {

        }

    }

    /**
     * By default every failure is treated as recoverable, so isError stays false unless a subclass
     * overrides this.
     */
    protected boolean checkException(Exception e) {
        return false;
    }

    public abstract void doTest();

    // running average of the previous average and the new sample
    private double getOfferVal(long t) {
        // Example: with 3 stored averages and a last value of 100, a 300 ms sample gives
        // (100*3+300)/4 = 150; the first sample becomes the average as is.
        int itemsize = cacheStatus.size();
        if (itemsize == 0) {
            return t;
        }
        double preindicator = cacheStatus.getLast();
        return (preindicator * itemsize + t) / (itemsize + 1);

    }

    @Override
    public boolean canResponse() {
        return true;
    }

    @Override
    public boolean isError() {
        return isError;
    }

    public Throwable getTestException() {
        return testException;
    }

}
