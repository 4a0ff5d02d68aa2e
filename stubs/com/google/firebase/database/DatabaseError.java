// Stand-in for Firebase's DatabaseError: a failed read.
package com.google.firebase.database;

/**
 * Lacks Firebase's getMessage and getCode.
 */
public class DatabaseError {
}
