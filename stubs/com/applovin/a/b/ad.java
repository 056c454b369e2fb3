// Stand-in for the AppLovin SDK (stubs/): only what the app calls, see README.
package com.applovin.a.b;

/** Shows the rewarded ad that an ac describes. */
public final class ad implements Runnable {
    private final ac task;

    public ad(ac task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.b.a(task.c, task.g, task.d, task.e, task.f);
    }
}
