/*
 * Abstract TimerTask that carries a name fixed at construction; subclasses supply run().
 */
package com.syvotec.woreply.utils;

import java.util.TimerTask;

public abstract class NamedTimerTask extends TimerTask {


    public NamedTimerTask(String name) {
        this.name = name;
    }

    private final String name;

    public String getName() {
        return name;
    }
}
