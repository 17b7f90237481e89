package com.alraria.mobilesdk.adapter.thingrpc

import com.assaabloy.stg.android.aadcp.Session

/**
 * @see priority
 */
interface Conversation<T>: Comparable<Conversation<T>> {
    enum class Priority {
        LOW, HIGH
    }

    fun execute(session: Session): T

    /**
     * Priority of the communication stream used by this conversation; [Priority.LOW] unless overridden.
     *
     * @return communication stream priority.
     */
    fun priority(): Priority {
        return Priority.LOW
    }

    /**
     * Arguments are reversed, so HIGH sorts before LOW and ordered collections take high-priority
     * conversations first.
     */
    override fun compareTo(other: Conversation<T>): Int {
        return other.priority().compareTo(priority())
    }
}
