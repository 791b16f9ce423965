/*
 * Callbacks that Reachability invokes, one for each network state it detects.
 */
package com.renralia.joshige.baktn.reachability;

public interface ReachabilityInterface {
    public void changedToWifi();
    public void changedToMobile();
    public void changedToOffline();
}
