package com.assaabloy.stg.aadcp.thingrpc.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each ConId to its list of actions. All methods lock on this instance, so actions run while
 * that lock is held.
 */
public class PubSub {
    public interface Action {
        /**
         * Called when a message is published.
         * @param conid key
         * @param msg message, may be any object
         * @return true if this action should be removed from the list of actions
         */
        boolean runAction(ConId conid, Object msg);
    }

    private final Map<ConId,List<Action>> subs = new HashMap<>();

    /**
     * Give key conid a new message. The Action for this conid might be deleted,
     * the Action runs in the thread of the caller.
     * @param conid key
     * @param msg message
     */
    public synchronized void publish(ConId conid, Object msg) {
        List<Action> l = subs.get(conid);
        if (l == null) return;
        List<Action> remove = new ArrayList<>();
        // Actions run in subscription order. Removals are collected and applied after the loop so
        // the list is not changed while it is being iterated.
        for (Action a : l) {
            if (a.runAction(conid, msg)) {
                remove.add(a);
            }
        }
        // removeAll drops every occurrence of an action added more than once.
        l.removeAll(remove);
    }

    /**
     * Add a subscriber with key conid.
     * @param conid key
     * @param act action to execute when a specific message arrives
     * @return number of Actions that registered to conid
     */
    public synchronized int subscribe(ConId conid, Action act) {
        List<Action> l = subs.get(conid);
        if (l == null) {
            l = new ArrayList<>();
            subs.put(conid, l);
        }
        // The same action may be added twice, and both copies then run on each publish.
        l.add(act);
        return l.size();
    }

    /**
     *
     * @param conid key
     * @return true if there is a subscription registered to conid
     */
    public synchronized boolean hasSubscription(ConId conid) {
        // Map entries are never removed, so an empty list counts as no subscription.
        List<Action> l = subs.get(conid);
        return l != null && !l.isEmpty();
    }

    /**
     * Remove a subscriber with key conid.
     * @param conid key
     * @param act action related to the key
     */
    public synchronized void unsubscribe(ConId conid, Action act) {
        List<Action> l = subs.get(conid);
        if (l == null) return;
        // Removes only the first matching occurrence.
        l.remove(act);
    }

    public synchronized int getSubCount(ConId conid) {
        List<Action> l = subs.get(conid);
        int s = l == null ? 0 : l.size();
        return s;
    }
}
