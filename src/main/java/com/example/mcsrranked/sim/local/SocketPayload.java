/*
 * Wraps an event's argument array with a read cursor. Each getNext call consumes one argument and
 * converts it, so callers must read in the order the arguments were sent.
 */
package com.example.mcsrranked.sim.local;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Event arguments read in order through a cursor. Numbers and booleans may also arrive as strings,
 * JSON values as elements or as JSON text.
 */
public class SocketPayload {
    private final Object[] args;
    private int cursor;

    public SocketPayload(Object... args) {
        // A null array becomes empty, so hasNext is false at once.
        this.args = args != null ? args : new Object[0];
    }

    public SocketPayload copy() {
        // The copy shares the same array but starts its own cursor at 0.
        return new SocketPayload(this.args);
    }

    public boolean hasNext() {
        return this.cursor < this.args.length;
    }

    public int getNextInteger() {
        // The cursor advances before conversion, so a failed parse or out-of-range read still
        // consumes the slot. Numbers are narrowed with intValue (3.9 gives 3), and null becomes
        // the text "null", which fails to parse.
        Object value = this.args[this.cursor++];
        return value instanceof Number number ? number.intValue() : Integer.parseInt(String.valueOf(value).trim());
    }

    public long getNextLong() {
        Object value = this.args[this.cursor++];
        return value instanceof Number number ? number.longValue() : Long.parseLong(String.valueOf(value).trim());
    }

    public String getNextString() {
        Object value = this.args[this.cursor++];
        return value != null ? value.toString() : null;
    }

    public boolean getNextBoolean() {
        Object value = this.args[this.cursor++];
        // Non-Boolean values go through parseBoolean, so "TRUE" gives true, while null or any
        // other text gives false.
        return value instanceof Boolean bool ? bool : Boolean.parseBoolean(String.valueOf(value).trim());
    }

    public JsonObject getNextJsonObject() {
        return nextJson().getAsJsonObject();
    }

    public JsonArray getNextJsonArray() {
        return nextJson().getAsJsonArray();
    }

    private JsonElement nextJson() {
        Object value = this.args[this.cursor++];
        return value instanceof JsonElement element ? element : new JsonParser().parse(String.valueOf(value));
    }
}
