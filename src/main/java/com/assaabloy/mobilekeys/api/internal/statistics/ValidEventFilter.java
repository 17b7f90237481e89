package com.assaabloy.mobilekeys.api.internal.statistics;

import java.util.Set;

/**
 * The kinds of events the statistics may report (Gson).
 */
public class ValidEventFilter {
    private final Set<String> events;

    public ValidEventFilter(Set<String> events) {
        this.events = events;
    }

    public Set<String> getEvents() {
        return events;
    }
}
