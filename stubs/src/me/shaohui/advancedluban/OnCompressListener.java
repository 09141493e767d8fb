// Stand-in for Advanced-Luban (me.shaohui.advancedluban), not served by any reachable registry: only what Fenbedex calls.
package me.shaohui.advancedluban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
