// Stand-in for Brigadier: written from the calls of the commands and the host stand-ins.
package com.mojang.brigadier.suggestion;

/** One completion text for the partial word starting at getStart(). */
public class Suggestion implements Comparable<Suggestion> {
    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    public String getText() { return text; }

    @Override
    public int compareTo(Suggestion other) {
        // Brigadier's compareTo compares text case-sensitively only.
        int c = text.compareToIgnoreCase(other.text);
        return c != 0 ? c : text.compareTo(other.text);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion s && s.start == start && s.text.equals(text);
    }

    @Override
    public int hashCode() { return 31 * start + text.hashCode(); }

    @Override
    public String toString() { return text; }
}
