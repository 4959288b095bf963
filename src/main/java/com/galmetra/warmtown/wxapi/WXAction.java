package com.galmetra.warmtown.wxapi;

import java.util.HashMap;

public final class WXAction {

    private HashMap<String, Runnable> actions = new HashMap<>();

    private WXAction() {
    }

    private static WXAction instance;

    public static WXAction getInstance() {
        if (instance == null) {
            instance = new WXAction();
        }
        return instance;
    }

    /**
     * A later register with the same transaction replaces the earlier action.
     */
    public void register(String transaction, Runnable action) {
        if (actions == null) {
            actions = new HashMap<>();
        }
        actions.put(transaction, action);
    }

    /**
     * An unknown transaction does nothing, and a run action stays registered for later calls.
     */
    public void runAction(String transaction) {
        if (actions != null) {
            Runnable action = actions.get(transaction);
            if (action != null) {
                action.run();
            }
        }
    }

}
