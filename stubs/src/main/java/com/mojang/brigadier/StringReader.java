// Stand-in for Brigadier: written from the calls of the commands and the host stand-ins.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** A cursor over a command line, with the token readers the argument types use. */
public class StringReader {
    private static final SimpleCommandExceptionType UNCLOSED_QUOTE =
        new SimpleCommandExceptionType(() -> "Unclosed quoted string");
    private static final SimpleCommandExceptionType INVALID_ESCAPE =
        new SimpleCommandExceptionType(() -> "Invalid escape sequence in quoted string");
    private static final SimpleCommandExceptionType EXPECTED_FLOAT =
        new SimpleCommandExceptionType(() -> "Expected float");

    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) skip();
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
            || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private static boolean isQuote(char c) {
        return c == '"' || c == '\'';
    }

    /** Reads characters allowed in an unquoted string; may return an empty string. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    /** Reads a quoted string ("..." or '...', backslash escapes the quote and itself) or an unquoted one. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || !isQuote(peek())) return readUnquotedString();
        int start = cursor;
        char quote = read();
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = read();
            if (c == '\\') {
                if (canRead() && (peek() == quote || peek() == '\\')) {
                    out.append(read());
                    continue;
                }
                cursor--;
                throw INVALID_ESCAPE.createWithContext(this);
            }
            if (c == quote) return out.toString();
            out.append(c);
        }
        // The cursor is moved back to the opening quote before this throw; Brigadier leaves it at
        // the end of the input.
        cursor = start;
        throw UNCLOSED_QUOTE.createWithContext(this);
    }

    /** Host-side for the float argument: reads digits, '.' and '-' as a float. */
    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) skip();
        String number = string.substring(start, cursor);
        if (number.isEmpty()) throw EXPECTED_FLOAT.createWithContext(this);
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException(() -> "Invalid float '" + number + "'", string, start);
        }
    }
}
