// Stand-in for the host's API (see README).
package com.atlassian.confluence.api.model;

public class Expansion {
    public final String name;
    public final Expansions subExpansions;

    public Expansion(String name) {
        this(name, null);
    }

    public Expansion(String name, Expansions subExpansions) {
        this.name = name;
        this.subExpansions = subExpansions;
    }
}
