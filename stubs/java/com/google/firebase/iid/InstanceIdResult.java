// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult (not served here); only getToken is called.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
