package com.syvotec.woreply.utils;

/**
 * A background thread at a lowered priority, so its work yields to the screen.
 */
public class PriorityThread extends Thread {

    public PriorityThread(Runnable runnable) {
        super(runnable);
        setPriority(Thread.NORM_PRIORITY - 1);
    }
}
