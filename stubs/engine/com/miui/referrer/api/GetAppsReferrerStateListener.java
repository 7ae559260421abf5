// Stand-in for the listener of a referrer library that AppsFlyer refers to and no registry serves:
// an empty interface, enough for the JVM's verifier. AppsFlyer uses it only when that library is present.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
}
