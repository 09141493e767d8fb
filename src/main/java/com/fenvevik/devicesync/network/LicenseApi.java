package com.fenvevik.devicesync.network;

import java.util.List;
import java.util.Map;

import com.fenvevik.devicesync.license.model.LicenseResponse;
import com.fenvevik.devicesync.tracking.model.EventRecord;

import n.a0.a;
import n.a0.c_2;
import n.a0.e_2;
import n.a0.f_2;
import n.a0.j_2;
import n.a0.o;
import n.a0.u;

/**
 * ApiClient returns this interface from both getApi and getAnalyticsApi, each built with a
 * different URL string.
 */
public interface LicenseApi {

    @f_2("mck/v1/license/bundleId")
    n.d_2<LicenseResponse> fetchLicense(@j_2 Map<String, String> headers);

    @e_2
    @o("collect")
    n.d_2<Void> sendCollectedData(@u Map<String, String> params, @c_2("ul") String uuserLicense);

    @o("mck/v1/analytics")
    n.d_2<Void> sendAnalytics(@j_2 Map<String, String> headers, @a List<EventRecord> events);

}
