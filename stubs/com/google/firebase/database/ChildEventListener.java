// Stand-in for Firebase's ChildEventListener.
package com.google.firebase.database;

public interface ChildEventListener {
	void onChildAdded(DataSnapshot snapshot, String previousChildKey);
	
	void onChildChanged(DataSnapshot snapshot, String previousChildKey);
	
	void onChildMoved(DataSnapshot snapshot, String previousChildKey);
	
	void onChildRemoved(DataSnapshot snapshot);
	
	void onCancelled(DatabaseError error);
}
