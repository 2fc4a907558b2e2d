/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): what a read reports to.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
