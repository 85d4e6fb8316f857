// Stand-in for the app's REST backend: the in-memory store, one list of rows per collection,
// optionally saved to a JSON state file, plus the read-only content loaded from the data file.
package com.alrevo.run.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Store {
    /** The data file: "routes" (route -> answer, {"$page": [...]} for pages), "medals", "rules". */
    final JsonObject content;
    final File filesDir;
    private final File stateFile;
    private final Map<String, List<JsonObject>> tables = new TreeMap<>();
    private final JsonObject seq = new JsonObject();
    boolean dirty;

    Store(File data, File state) throws IOException {
        content = data == null ? new JsonObject() : parse(data);
        stateFile = state;
        filesDir = state != null ? new File(state.getPath() + ".files")
                : Files.createTempDirectory("backend-files").toFile();
        if (state != null && state.isFile()) {
            JsonObject saved = parse(state);
            for (Map.Entry<String, JsonElement> t : J.obj(saved, "tables").entrySet()) {
                List<JsonObject> rows = all(t.getKey());
                for (JsonElement row : t.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
            }
            J.put(seq, J.obj(saved, "seq"));
        }
    }

    private static JsonObject parse(File f) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    void save() throws IOException {
        if (stateFile == null) return;
        JsonObject t = new JsonObject();
        for (Map.Entry<String, List<JsonObject>> e : tables.entrySet()) t.add(e.getKey(), J.of(e.getValue()));
        Files.write(stateFile.toPath(), J.GSON.toJson(J.o("tables", t, "seq", seq)).getBytes(StandardCharsets.UTF_8));
    }

    /** The live rows of a collection, in insertion order. */
    List<JsonObject> all(String table) {
        List<JsonObject> rows = tables.get(table);
        if (rows == null) tables.put(table, rows = new ArrayList<>());
        return rows;
    }

    /** Adds a row, giving it the next id of its collection and its creation time in ms. */
    JsonObject add(String table, JsonObject row) {
        int id = J.i(seq, table) + 1;
        seq.addProperty(table, id);
        row.addProperty("id", id);
        if (!row.has("ctime")) row.addProperty("ctime", System.currentTimeMillis());
        all(table).add(row);
        return row;
    }

    JsonObject get(String table, int id) { return first(table, "id", id); }

    /** Rows whose fields equal the given key, value pairs (compared as text). */
    List<JsonObject> find(String table, Object... kv) {
        List<JsonObject> out = new ArrayList<>();
        rows:
        for (JsonObject row : all(table)) {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                if (!J.s(row, (String) kv[i]).equals(String.valueOf(kv[i + 1]))) continue rows;
            }
            out.add(row);
        }
        return out;
    }

    JsonObject first(String table, Object... kv) {
        List<JsonObject> rows = find(table, kv);
        return rows.isEmpty() ? null : rows.get(0);
    }

    int remove(String table, Object... kv) {
        List<JsonObject> rows = find(table, kv);
        all(table).removeAll(rows);
        return rows.size();
    }

    /** A rule value from the data file's "rules", or def. */
    double rule(String name, double def) {
        JsonElement e = J.get(J.obj(content, "rules"), name);
        return e == null ? def : e.getAsDouble();
    }

    JsonArray catalogue(String name) { return J.a(content, name); }

    /** Answers a route listed in the data file's "routes" with a copy of its content. */
    BackendServer.Handler contentRoute(String route) {
        final JsonElement v = J.get(J.obj(content, "routes"), route);
        return v == null ? null : r -> paged(v.deepCopy(), r);
    }

    /** Replaces every {"$page": [...]} with the asked page of that list, and a "/files/..." text with its URL on this server. */
    private static JsonElement paged(JsonElement v, Req r) {
        if (v.isJsonPrimitive() && v.getAsString().startsWith("/files/")) return new JsonPrimitive("http://" + r.host + v.getAsString());
        if (v.isJsonArray()) for (int i = 0; i < v.getAsJsonArray().size(); i++) v.getAsJsonArray().set(i, paged(v.getAsJsonArray().get(i), r));
        if (v.isJsonObject() && v.getAsJsonObject().has("$page")) {
            List<JsonElement> items = new ArrayList<>();
            for (JsonElement e : v.getAsJsonObject().getAsJsonArray("$page")) items.add(e);
            return J.page(items, r);
        }
        if (v.isJsonObject()) for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) e.setValue(paged(e.getValue(), r));
        return v;
    }
}
