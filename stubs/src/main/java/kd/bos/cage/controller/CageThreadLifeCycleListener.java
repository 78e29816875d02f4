// Stand-in for the cage's thread listener, which on a host with cgroups moves threads in and out
// of the tenant's group; there is no cgroup host here, so it does nothing.
package kd.bos.cage.controller;

import kd.bos.thread.ThreadLifeCycleListener;

public class CageThreadLifeCycleListener implements ThreadLifeCycleListener {
    @Override
    public void start() {
    }

    @Override
    public void end() {
    }
}
