/*
 * Helpers that add a Subscription to a CompositeSubscriptions, discarding the result, and build a
 * Subscription from a lambda.
 */
@file:JvmName("SubscriptionKt")

package com.assaabloy.stg.android.aadcp.event

fun Subscription.addSubscriptionTo(subscriptions: CompositeSubscriptions) {
    subscriptions.add(this)
}

fun subscription(block: () -> Unit) = object : Subscription {
    override fun unsubscribe() = block()
}
