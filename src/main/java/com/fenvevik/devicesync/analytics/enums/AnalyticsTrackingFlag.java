package com.fenvevik.devicesync.analytics.enums;

/** Read with valueOf from the licence server's analyticsLevel. */
public enum AnalyticsTrackingFlag {
    LOW_BANDWIDTH, HIGH_BANDWIDTH, LOW_BANDWIDTH_BLOOD_GLUCOSE, HIGH_BANDWIDTH_BLOOD_GLUCOSE, DEBUG
}
