// Stand-in for the host's API (see README).
package com.atlassian.upm.api.util;

public final class Option<A> {
    private final A value;

    private Option(A value) {
        this.value = value;
    }

    public static <A> Option<A> none() {
        return new Option<>(null);
    }

    public boolean isDefined() {
        return value != null;
    }

    /**
     * An empty option returns null here; UPM's Option throws instead.
     */
    public A get() {
        return value;
    }
}
