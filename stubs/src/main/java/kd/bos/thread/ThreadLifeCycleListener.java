// Stand-in for the platform's thread life cycle listener.
package kd.bos.thread;

public interface ThreadLifeCycleListener {
    void start();

    void end();
}
