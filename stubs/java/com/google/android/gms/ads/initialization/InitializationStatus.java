/* Stand-in for AdMob's InitializationStatus (not served by the registries here). */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    @Override
    public String toString() {
        return "stand-in: ready";
    }
}
