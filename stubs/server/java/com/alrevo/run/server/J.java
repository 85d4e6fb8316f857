// Stand-in for the app's REST backend: JSON helpers (builders, typed reads, pages, dates).
package com.alrevo.run.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class J {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private J() { }

    /** An object from key, value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], of(kv[i + 1]));
        return o;
    }

    static JsonElement of(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(of(x));
            return a;
        }
        if (v instanceof Map) return GSON.toJsonTree(v);
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object x : items) a.add(of(x));
        return a;
    }

    static JsonElement get(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e;
    }

    static boolean has(JsonObject o, String k) { return get(o, k) != null; }

    static String s(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e == null ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        try { return Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    static int i(JsonObject o, String k) { return (int) d(o, k); }

    static long l(JsonObject o, String k) {
        try { return Long.parseLong(s(o, k)); } catch (NumberFormatException e) { return (long) d(o, k); }
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : d(o, k) != 0);
    }

    static JsonArray a(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonObject copy(JsonObject o) { return o.deepCopy(); }

    /** Puts every field of from into to (a shallow merge). */
    static JsonObject put(JsonObject to, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) to.add(e.getKey(), e.getValue());
        return to;
    }

    static double round(double v, int places) {
        double f = Math.pow(10, places);
        return Math.round(v * f) / f;
    }

    static String fmt(double v) { return String.format("%.2f", v); }

    static String date(long ms, String pattern) { return new SimpleDateFormat(pattern).format(new Date(ms)); }

    static String now() { return date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"); }

    /** The page shape of OfficialEventList, numbered from 1 (0 counts as 1), 10 items by default. */
    static JsonObject page(List<? extends JsonElement> all, Req r) {
        int num = Math.max(1, r.i("pageNum", r.i("page_num", r.i("page", 1))));
        int size = r.i("pageSize", r.i("page_size", 10));
        return page(all, num, size <= 0 ? 10 : size);
    }

    static JsonObject page(List<? extends JsonElement> all, int num, int size) {
        List<JsonElement> slice = new ArrayList<>();
        for (int i = (num - 1) * size; i < Math.min(all.size(), num * size); i++) slice.add(all.get(i));
        int pages = (all.size() + size - 1) / size;
        boolean more = num < pages;
        return o("pageNum", num, "pageSize", size, "size", slice.size(), "total", all.size(), "pages", pages,
                "list", slice, "hasNextPage", more, "isHasNextPage", more, "isLastPage", !more, "isFirstPage", num == 1);
    }
}
