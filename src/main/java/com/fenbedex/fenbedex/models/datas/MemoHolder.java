/*
 * Lets a serialisable record receive a memo string, and provides static helpers that build a
 * default MemoData, optionally replace its device or source, serialise it with toJson and pass the
 * result to setMemo. When a JSONException occurs, its stack trace is printed and the holder keeps
 * its previous memo.
 */
package com.fenbedex.fenbedex.models.datas;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public interface MemoHolder extends Serializable {

    void setMemo(String memo);


    final class MemoActions {

        /**
         * remplace le mémo par un MemoData aux valeurs par défaut
         */
        public static void resetMemo(MemoHolder holder) {
            try {
                // Mask 255 replaces every null argument with its default before the non-null
                // checks run.
                holder.setMemo(new MemoData(null, null, null, null, null, null, null, null, 255, null)
                        .toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        public static void setMemoDevice(MemoHolder holder, @NotNull String device) {
            try {
                MemoData memoData = new MemoData(null, null, null, null, null, null, null, null, 255, null);
                // Throws before the holder is touched when device is null.
                Intrinsics.checkNotNull(device);
                memoData.setDevice(device);
                holder.setMemo(memoData.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public static void setMemoDeviceAndSource(MemoHolder holder, @NotNull String device, @NotNull String source) {
            try {
                MemoData memoData = new MemoData(null, null, null, null, null, null, null, null, 255, null);
                Intrinsics.checkNotNull(device);
                memoData.setDevice(device);
                // Like the device check, a null source throws and leaves the holder's memo
                // unchanged.
                Intrinsics.checkNotNull(source);
                memoData.setSource(source);
                holder.setMemo(memoData.toJson());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
