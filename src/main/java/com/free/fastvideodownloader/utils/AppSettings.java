/*
 * Copies app settings from the Firebase node app_settings into the private Fastdownloader
 * preferences, and reads them back with defaults. fetchData registers a child listener, and
 * Firebase also delivers existing children to it when it attaches. Each added child is mapped to
 * AppModel and written over the same two keys, so the last child delivered wins. The getters read
 * only these cached values, so before the first write they return false and the default hint.
 */
package com.free.fastvideodownloader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class AppSettings {

    public static void fetchData(final Context context) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference reference = database.getReference("app_settings");
        reference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                AppModel appModel = dataSnapshot.getValue(AppModel.class);
                if (appModel != null) {
                    // The file name must match the readers below.
                    SharedPreferences preferences = context.getSharedPreferences("Fastdownloader", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // A null hint from the model is stored as null and later reads back as null,
                    // not as the default.
                    editor.putBoolean("is_app_live", appModel.isIs_app_live());
                    editor.putString("textbox_hint", appModel.getTextbox_hint());
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    editor.apply();
                }
            }

            // Changes to an existing child are not cached, so edits only reach the app when a
            // child is added.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }


    public static boolean getAppSettings(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Fastdownloader", Context.MODE_PRIVATE);
        return preferences.getBoolean("is_app_live", false);
    }

    public static String getTextBoxHint(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Fastdownloader", Context.MODE_PRIVATE);
        return preferences.getString("textbox_hint", "Paste link here to get video...");
    }
}
