/*
 * Groups Subscriptions for one shared teardown. Once unsubscribed, the group stays closed: later
 * additions are unsubscribed immediately, delete returns false and size returns zero. The volatile
 * flag allows a first check without the lock, and that check is repeated under the object's lock.
 */
package com.assaabloy.stg.android.aadcp.event

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class CompositeSubscriptions() : Subscription {
    @Volatile
    var isUnsubscribed = false
        private set
    /**
     * This is a concurrent set, so size can read it without the lock, and an equal subscription is
     * stored only once.
     */
    private val resources = Collections.newSetFromMap(ConcurrentHashMap<Subscription, Boolean>())

    constructor(vararg subscriptions: Subscription) : this() {
        resources.addAll(subscriptions)
    }

    // Unsubscribes every resource, then rethrows the first failure, if any.
    override fun unsubscribe() {
        ArrayList<Throwable>()
            .apply {
                synchronized(this@CompositeSubscriptions) {
                    isUnsubscribed = true
                    resources.forEach {
                        try {
                            it.unsubscribe()
                        } catch (error: Throwable) {
                            add(error)
                        }
                    }
                    resources.clear()
                }
            }
            .firstOrNull()?.also {
                // Errors after the first are dropped. The flag is already set and the set cleared,
                // so a throw here still leaves the group closed.
                throw it
            }
    }

    fun add(subscription: Subscription): Boolean {
        if (!isUnsubscribed) {
            synchronized(this) {
                if (!isUnsubscribed) {
                    resources.add(subscription)
                    return true
                }
            }
        }
        // This line is reached only when the group is closed: the rejected subscription is
        // unsubscribed here, outside the lock.
        subscription.unsubscribe()
        return false
    }

    fun delete(subscription: Subscription): Boolean = when {
        isUnsubscribed -> false
        else -> synchronized(this) {
            if (isUnsubscribed) {
                false
            } else {
                resources.remove(subscription)
            }
        }
    }

    fun size(): Int = when {
        isUnsubscribed -> 0
        else -> resources.size
    }
}
