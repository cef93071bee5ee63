// Stand-in for the host's API (see README).
package com.atlassian.confluence.api.model;

public class Expansions {
    public final String[] names;

    private Expansions(String[] names) {
        this.names = names;
    }

    public static Expansions of(String... names) {
        return new Expansions(names);
    }
}
