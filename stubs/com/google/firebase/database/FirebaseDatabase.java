// Stand-in for the Firebase Realtime Database client. Its data is read from the URL in the system
// property firebase.database.url, in the database's REST form <url>/<path>.json (file: or http:).
package com.google.firebase.database;

public class FirebaseDatabase {
	
	public static FirebaseDatabase getInstance() {
		// New on each call; Firebase returns a shared instance.
		return new FirebaseDatabase();
	}
	
	public DatabaseReference getReference(String _path) {
		return new DatabaseReference(_path);
	}
}
