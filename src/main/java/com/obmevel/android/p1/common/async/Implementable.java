/*
 * Subclasses supply the work in implement and a label through the constructor, which getName
 * returns, so the task can be posted wherever a Runnable is accepted.
 */
package com.obmevel.android.p1.common.async;

/**
 * A named task: run() calls implement().
 */
public abstract class Implementable implements Runnable {
    private final String mName;

    public Implementable(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public abstract void implement();

    @Override
    public void run() {
        implement();
    }
}
