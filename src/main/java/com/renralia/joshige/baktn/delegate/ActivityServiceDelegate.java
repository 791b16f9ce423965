/*
 * Callback base class; subclasses receive a typed result through onCompleted.
 */
package com.renralia.joshige.baktn.delegate;

public abstract class ActivityServiceDelegate<ASResult> {
    public abstract void onCompleted(ASResult result);
}
