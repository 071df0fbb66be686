// Stand-in for the Google ads consent library.
package com.google.ads.consent;

public enum DebugGeography { DEBUG_GEOGRAPHY_EEA }
