// Stand-in for Brigadier: written from the calls of the commands and the host stand-ins.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

/** A sorted list of distinct suggestions. */
public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        // Brigadier's constructor keeps the given list as is.
        this.list = List.copyOf(new TreeSet<>(list));
    }

    public List<Suggestion> getList() { return list; }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }
}
