/*
 * Turns a JSON array of picture entries, each with an id and a picture_url, into PictureData
 * objects kept in array order.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.models.datas.PictureData;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PicturesParser {
    public static final PicturesParser instance = new PicturesParser();

    private PicturesParser() {
    }

    /**
     * Static entry point that hands each element to the shared instance; RecordParser calls it for
     * every record's pictures array, and any element lacking either key throws.
     */
    public static final ArrayList<PictureData> parsePictures(JSONArray json) throws Exception {
        Intrinsics.checkParameterIsNotNull(json, "json");
        ArrayList list = new ArrayList();

        int n = json.length();
        for (int i = 0; i < n; i++) {
            list.add(instance.parsePicture(json.getJSONObject(i)));
        }

        return list;
    }

    public final PictureData parsePicture(JSONObject json) throws Exception {
        Intrinsics.checkParameterIsNotNull(json, "json");
        PictureData picture = new PictureData();

        picture.setId(json.getInt("id"));
        picture.setPictureUrl(json.getString("picture_url"));

        return picture;
    }
}
