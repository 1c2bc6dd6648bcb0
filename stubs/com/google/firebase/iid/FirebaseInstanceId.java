// Stand-in for Firebase instance-id (com.google.firebase.iid, an outside service; no served version has ff()):
// the id of this install, made here once per process instead of by Google's servers.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static FirebaseInstanceId instance;
	private String token;

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	/** Makes sure this install has its id. */
	public synchronized void ff() {
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public synchronized String getToken() {
		ff();
		return token;
	}
}
