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
     * A later register with the same uuid replaces the earlier action.
     */
    public void register(String uuid, Runnable action) {
        if (actions == null) {
            actions = new HashMap<>();
        }
        actions.put(uuid, action);
    }

    /**
     * An unknown uuid does nothing, and a run action stays registered for later calls.
     */
    public void runAction(String uuid) {
        if (actions != null) {
            Runnable action = actions.get(uuid);
            if (action != null) {
                action.run();
            }
        }
    }

}
