/*
 * Stand-in for Firebase's realtime database client: one child's value, read from JSON.
 */
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Iterator;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Builds the class with its no-argument constructor and fills it through its setters: the
     * key "is_app_live" goes to setIs_app_live. Keys without a setter are left out. Returns null
     * when the value is not an object.
     */
    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof JSONObject)) {
            return null;
        }
        JSONObject object = (JSONObject) value;
        try {
            T result = valueType.getConstructor().newInstance();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String name = keys.next();
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                for (Method method : valueType.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                        method.invoke(result, convert(object.get(name), method.getParameterTypes()[0]));
                    }
                }
            }
            return result;
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            throw new IllegalStateException("Can't read " + key + " as " + valueType.getName(), e);
        }
    }

    private static Object convert(Object json, Class<?> type) {
        if (json == JSONObject.NULL) {
            return null;
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(json.toString());
        } else if (type == String.class) {
            return json.toString();
        }
        return json;
    }
}
