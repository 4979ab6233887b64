/*
 * Runs a list of steps one after another, and each step decides when to advance by calling next on
 * the bus. The index field is the only shared state; start resets it, so calling start again
 * reruns the chain from the first action.
 */
package com.jaltano.bnsmallsdk.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按顺序执行的动作链，每个动作调用 next() 进入下一个，全部执行完后回调 finish
 */
public class BnActionBus {

    private final List<Action> actions = new ArrayList<>();
    private Finish finish;
    private int index = -1;

    public static BnActionBus build() {
        return new BnActionBus();
    }

    public BnActionBus addAction(Action action) {
        actions.add(action);
        return this;
    }

    public BnActionBus addFinish(Finish finish) {
        this.finish = finish;
        return this;
    }

    public void start() {
        index = -1;
        next();
    }

    /**
     * Synchronized so concurrent next calls advance one step each. Example with two actions:
     * successive calls take index to 0, 1 and then 2, which runs finish once; later calls only
     * move index past the end.
     */
    public synchronized void next() {
        index++;
        if (index < actions.size()) {
            actions.get(index).run(this);
        } else if (index == actions.size() && finish != null) {
            finish.run();
        }
    }

    public interface Action {
        void run(BnActionBus bus);
    }

    public interface Finish {
        void run();
    }
}
