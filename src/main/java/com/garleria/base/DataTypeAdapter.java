/*
 * Reads arbitrary JSON into nested LinkedTreeMap objects, ArrayList arrays, Strings, Booleans,
 * nulls and numbers, recursing into each array element and object value, and writes such
 * structures back. Whole numbers come back as Long rather than Double.
 */
package com.garleria.base;

import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 把 json 解析成 Map/List 时保留整数：没有小数部分的数字读成 Long，而不是 Gson 默认的 Double（5 不会变成 5.0）
 */
public class DataTypeAdapter extends TypeAdapter<Object> {

    @Override
    public Object read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;

            case BEGIN_OBJECT:
                // LinkedTreeMap keeps keys in JSON order; a repeated key overwrites the earlier
                // value.
                Map<String, Object> map = new LinkedTreeMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;

            case STRING:
                return in.nextString();

            case NUMBER:
                // Reading the number as text keeps its exact literal for the two parses below.
                String raw = in.nextString();
                try {
                    // Plain integer literals such as 42 return here as 42L.
                    return Long.parseLong(raw);
                } catch (NumberFormatException e) {
                    // 不是普通整数字面量，按 double 处理
                }
                // Literals like 5.0 or 1e3 fail the long parse; 5.0 equals rint(5.0) and becomes
                // 5L, 1e3 becomes 1000L, while 2.5 stays a Double. The magnitude check keeps
                // values too large for a long as Double.
                double value = Double.parseDouble(raw);
                if (value == Math.rint(value) && Math.abs(value) < Long.MAX_VALUE) {
                    return (long) value;
                }
                return value;

            case BOOLEAN:
                return in.nextBoolean();

            case NULL:
                in.nextNull();
                return null;

            default:
                throw new IllegalStateException("unexpected token " + token);
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else if (value instanceof Map) {
            out.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys go through String.valueOf, so a null key is written as the text null.
                out.name(String.valueOf(entry.getKey()));
                write(out, entry.getValue());
            }
            out.endObject();
        } else if (value instanceof List) {
            out.beginArray();
            for (Object item : (List<?>) value) {
                write(out, item);
            }
            out.endArray();
        } else if (value instanceof Number) {
            out.value((Number) value);
        } else if (value instanceof Boolean) {
            out.value((Boolean) value);
        } else {
            // Anything else, such as a Character or a custom object, is written as its toString()
            // text.
            out.value(value.toString());
        }
    }
}
