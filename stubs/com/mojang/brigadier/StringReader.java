// Stand-in for Mojang Brigadier (unavailable here): StringReader, a cursor over the command input.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public void skip() { cursor++; }

    /**
     * Cuts only at spaces; Brigadier's readers stop at the first character their type disallows.
     */
    public String readToken() {
        int start = cursor, end = string.indexOf(' ', cursor);
        cursor = end < 0 ? string.length() : end;
        return string.substring(start, cursor);
    }

    public String readRemaining() {
        String rest = string.substring(cursor);
        cursor = string.length();
        return rest;
    }
}
