/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the in-process
 * database never fails a read, so nothing creates this.
 */
package com.google.firebase.database;

public class DatabaseError {
}
