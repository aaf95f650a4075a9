/*
 * Stand-in for Firebase's realtime database client: a listener's cancellation.
 */
package com.google.firebase.database;

public class DatabaseError {
}
