/*
 * Pairs a picture's int id with its URL string; both are read and written through plain getters
 * and setters.
 */
package com.fenbedex.fenbedex.models.datas;

import java.io.Serializable;

public class PictureData implements Serializable {
    private int id;
    private String pictureUrl;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getPictureUrl() { return pictureUrl; }
    public void setPictureUrl(String pictureUrl) { this.pictureUrl = pictureUrl; }
}
