package com.alraria.mobilesdk.adapter.thingrpc

/**
 * @see priority
 */
internal interface Conversation<T>: Comparable<Conversation<T>> {
    enum class Priority {
        LOW, HIGH
    }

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
