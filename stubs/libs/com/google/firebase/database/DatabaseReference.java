/*
 * Stand-in for Firebase's realtime database client: a path in the JSON file that
 * FirebaseDatabase names. A child listener is handed each child of that path on the main thread,
 * in the file's order; a file that can't be read or parsed cancels it.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        String file = System.getProperty("firebase.database.file");
        if (file == null || file.isEmpty()) {
            return listener;
        }
        Handler main = new Handler(Looper.getMainLooper());
        try {
            JSONObject node = (JSONObject) new JSONTokener(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).nextValue();
            for (String segment : path.split("/")) {
                node = node == null ? null : node.optJSONObject(segment);
            }
            if (node == null) {
                return listener;
            }
            String previous = null;
            for (Iterator<String> keys = node.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                final DataSnapshot snapshot = new DataSnapshot(key, node.get(key));
                final String previousKey = previous;
                main.post(new Runnable() {
                    public void run() {
                        listener.onChildAdded(snapshot, previousKey);
                    }
                });
                previous = key;
            }
        } catch (IOException | JSONException | ClassCastException e) {
            main.post(new Runnable() {
                public void run() {
                    listener.onCancelled(new DatabaseError());
                }
            });
        }
        return listener;
    }
}
