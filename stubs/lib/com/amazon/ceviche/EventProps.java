/*
 * Stand-in for the outside Ceviche metrics library's EventProps (not served by any registry): the
 * named values of one metrics event.
 */
package com.amazon.ceviche;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventProps {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void putStringMap(String key, Map<String, String> value) {
        values.put(key, new LinkedHashMap<>(value));
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
