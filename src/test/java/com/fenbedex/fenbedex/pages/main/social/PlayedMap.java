/*
 * Serves a GoogleMap under Robolectric. It installs a camera-update delegate, builds the map over
 * a proxy delegate that records every addMarker call, and hands that map to each
 * OnMapReadyCallback already waiting in the screen's map fragment. Both delegates come from proxy,
 * which turns answers of the wrong type into null or a primitive default.
 */
package com.fenbedex.fenbedex.pages.main.social;

import androidx.fragment.app.FragmentActivity;

import com.fenbedex.fenbedex.R;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the map service, which never gets ready under Robolectric: the screen's waiting
 * OnMapReadyCallbacks (kept by its SupportMapFragment) get a map that keeps the markers placed.
 */
public final class PlayedMap {
    /**
     * Filled in call order, so get(0) is the first marker the screen placed.
     */
    public final List<MarkerOptions> markers = new ArrayList<>();

    public PlayedMap(FragmentActivity screen) throws Exception {
        // Each camera-update factory call is answered with its argument array wrapped in
        // ObjectWrapper, so the screen's camera moves need no map service.
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> ObjectWrapper.wrap(a)));
        GoogleMap map = new GoogleMap(proxy(IGoogleMapDelegate.class, (p, m, a) -> {
            if (!m.getName().equals("addMarker")) return null;
            MarkerOptions options = (MarkerOptions) a[0];
            markers.add(options);
            // The returned zzx proxy answers every call with the marker's position.
            return proxy(zzx.class, (p2, m2, a2) -> options.getPosition());
        }));
        // R.id.map must hold a SupportMapFragment whose callbacks are already waiting; callbacks
        // registered after construction never get the map.
        Object helper = field(SupportMapFragment.class, "zza").get(screen.getSupportFragmentManager().findFragmentById(R.id.map));
        @SuppressWarnings("unchecked")
        List<OnMapReadyCallback> waiting = (List<OnMapReadyCallback>) field(helper.getClass(), "zzd").get(helper);
        // Iterates a copy so that a callback changing the list cannot disturb the loop.
        for (OnMapReadyCallback callback : new ArrayList<>(waiting)) callback.onMapReady(map);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** An implementation answering through the handler, with defaults where its answer doesn't fit. */
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            Object answer = handler.invoke(p, m, a);
            // Class.isInstance is false for primitive classes, so methods returning a primitive
            // always get its default, such as 0 or false.
            if (m.getReturnType().isInstance(answer)) return answer;
            // A one-element primitive array supplies that default; returning null for a primitive
            // return type would make the proxy call throw.
            return m.getReturnType().isPrimitive() && m.getReturnType() != void.class ? Array.get(Array.newInstance(m.getReturnType(), 1), 0) : null;
        }));
    }
}
