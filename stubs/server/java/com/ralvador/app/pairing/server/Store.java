/*
 * Stand-in for the app's own backend: the store behind PairingServer. Named collections of JSON records, kept
 * in memory and, when the setting pairing.server.store names a file, written to it after each change.
 */
package com.ralvador.app.pairing.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
    private final JsonObject data;
    private final Path file;

    Store(Path file) throws IOException {
        this.file = file;
        if (file != null && Files.exists(file)) {
            data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        } else {
            data = new JsonObject();
            data.addProperty("seq", 1000);
        }
    }

    /** Empties every collection (ids stay unique): a fresh store for the next test class. */
    public synchronized void clear() {
        data.remove("cols");
        save();
    }

    /** A new id, unique over all collections. */
    public synchronized int nextId() {
        int id = data.get("seq").getAsInt() + 1;
        data.addProperty("seq", id);
        return id;
    }

    /** The live array of a collection (created empty on first use). Callers hold the store's lock while writing. */
    public synchronized JsonArray col(String name) {
        JsonObject cols = data.has("cols") ? data.getAsJsonObject("cols") : new JsonObject();
        data.add("cols", cols);
        if (!cols.has(name)) cols.add(name, new JsonArray());
        return cols.getAsJsonArray(name);
    }

    /** Records of a collection that pass the test, newest first. */
    public synchronized List<JsonObject> find(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = col(name);
        for (int i = a.size() - 1; i >= 0; i--) {
            JsonObject o = a.get(i).getAsJsonObject();
            if (test.test(o)) out.add(o);
        }
        return out;
    }

    public synchronized JsonObject first(String name, Predicate<JsonObject> test) {
        List<JsonObject> l = find(name, test);
        return l.isEmpty() ? null : l.get(0);
    }

    public synchronized void add(String name, JsonObject rec) {
        col(name).add(rec);
        save();
    }

    public synchronized boolean remove(String name, JsonObject rec) {
        boolean removed = col(name).remove(rec);
        save();
        return removed;
    }

    /** Writes the store to its file, if it has one. */
    public synchronized void save() {
        if (file == null) return;
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.write(file, new Gson().toJson(data).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- comparing values ------------------------------------------------------------------------------------

    /** Whether a stored value and a requested one are the same (numbers by value, "2" == 2, arrays contain). */
    public static boolean same(JsonElement stored, JsonElement wanted) {
        if (stored == null || stored.isJsonNull() || wanted == null || wanted.isJsonNull()) return false;
        if (stored.isJsonArray()) {
            for (JsonElement e : stored.getAsJsonArray()) if (same(e, wanted)) return true;
            return false;
        }
        if (wanted.isJsonArray()) {
            for (JsonElement e : wanted.getAsJsonArray()) if (same(stored, e)) return true;
            return false;
        }
        if (!stored.isJsonPrimitive() || !wanted.isJsonPrimitive()) return stored.equals(wanted);
        String a = stored.getAsString(), b = wanted.getAsString();
        if (a.equals(b)) return true;
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Whether any text in the record contains the word. */
    public static boolean mentions(JsonElement e, String word) {
        if (e == null || e.isJsonNull()) return false;
        if (e.isJsonPrimitive()) return ((JsonPrimitive) e).isString() && e.getAsString().contains(word);
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (mentions(x, word)) return true;
            return false;
        }
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) if (mentions(x.getValue(), word)) return true;
        return false;
    }

    /** The field as a whole number: 0 where it is missing, empty or not a number. */
    static int num(JsonObject o, String f) {
        JsonElement e = o == null ? null : o.get(f);
        if (empty(e) || !e.isJsonPrimitive()) return 0;
        try {
            return (int) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    /** A value is empty when null, "" or an empty array. */
    public static boolean empty(JsonElement e) {
        return e == null || e.isJsonNull() || (e.isJsonPrimitive() && e.getAsString().isEmpty())
                || (e.isJsonArray() && e.getAsJsonArray().size() == 0);
    }
}
