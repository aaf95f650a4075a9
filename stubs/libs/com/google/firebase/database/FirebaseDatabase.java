/*
 * Stand-in for Firebase's realtime database client and its server, which can't be had here. The
 * database is a JSON file that the system property "firebase.database.file" names; with none
 * named, the database delivers nothing, as when offline.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
