// Stand-in for Firebase's app setup: the database stand-in needs no set-up, so this does nothing.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	
	/**
	 * Returns nothing; Firebase's initializeApp returns a FirebaseApp.
	 */
	public static void initializeApp(Context _context) {
	}
}
