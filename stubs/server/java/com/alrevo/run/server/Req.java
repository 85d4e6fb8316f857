// Stand-in for the app's REST backend: one parsed request (query, form and JSON fields merged).
package com.alrevo.run.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class Req {
    String method, path, host;
    JsonElement json;
    JsonObject user;
    final Map<String, String> p = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    String s(String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    boolean has(String k) { return !s(k).isEmpty(); }

    double d(String k, double def) {
        try { return Double.parseDouble(s(k)); } catch (NumberFormatException e) { return def; }
    }

    int i(String k, int def) { return (int) d(k, def); }

    int i(String k) { return i(k, 0); }

    long l(String k) {
        try { return Long.parseLong(s(k)); } catch (NumberFormatException e) { return (long) d(k, 0); }
    }

    int uid() { return J.i(user, "id"); }

    JsonObject body() { return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject(); }
}
