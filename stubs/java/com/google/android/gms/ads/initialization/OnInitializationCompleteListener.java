/* Stand-in for AdMob's initialisation callback (not served by the registries here). */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
