package com.fenbedex.fenbedex.pages.main.account.compatible;

/** A brand header row of the compatible devices list. */
public class HeaderItem {
    private final String brand;
    private final String content;

    public HeaderItem(String brand, String content) {
        this.brand = brand;
        this.content = content;
    }

    public String getBrand() {
        return brand;
    }

    public String getContent() {
        return content;
    }
}
