package com.fenvevik.devicesync.database;

public abstract class AnalyticsDatabase extends c.r.e_2 {

    public abstract AnalyticsDao analyticsDao();
}
