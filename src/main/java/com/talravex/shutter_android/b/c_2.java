package com.talravex.shutter_android.b;

import android.content.Intent;

/**
 * Takes the host's activity results; returns true for the result of its own request.
 */
public interface c_2 {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
