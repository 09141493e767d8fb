/*
 * Exposes a static Companion whose two factories bind either an activity or a fragment into a b,
 * leaving the other null. b passes that pair unchanged to the d_2 constructor from h() and to the
 * b-package a constructor from e(). Built through the Companion, exactly one of the two is
 * non-null.
 */
package com.talravex.shutter_android;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.talravex.shutter_android.b.d_2;

/**
 * Entry point: a.a.a(activity) or a.a.b(fragment), then h() for the camera or e() for the gallery.
 */
public final class a {
    public static final Companion a = new Companion();

    public static final class Companion {
        public b a(Activity activity) {
            return new b(activity, null);
        }

        public b b(Fragment fragment) {
            return new b(null, fragment);
        }
    }

    public static final class b {
        private final Activity activity;
        private final Fragment fragment;

        b(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public d_2 h() {
            return new d_2(activity, fragment);
        }

        public com.talravex.shutter_android.b.a e() {
            return new com.talravex.shutter_android.b.a(activity, fragment);
        }
    }
}
