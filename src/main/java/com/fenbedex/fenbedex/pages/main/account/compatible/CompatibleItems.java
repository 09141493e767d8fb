/*
 * Builds the ordered list of section headers and products for one therapy type, using the brand
 * groups from AppState. The constructor fills the list right away. filter then returns either that
 * list or a search-narrowed copy in which headers are kept only above matches. The other methods
 * map the therapy type, connection type, product id or brand name to titles, icon resource ids and
 * tutorial strings. CompatibleAdapter uses these to decide row icons and video visibility.
 */
package com.fenbedex.fenbedex.pages.main.account.compatible;

import android.content.Context;
import android.text.TextUtils;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.e.h.Brand;
import com.fenbedex.fenbedex.e.h.Product;
import com.fenbedex.fenbedex.manager.AppState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CompatibleItems {
    public static String defaultText = "";

    private AppState.TherapyType type = null;
    /**
     * Mixes HeaderItem and Product in display order. Each header comes before the products of its
     * brand.
     */
    private List<Object> items = new ArrayList<>();

    public CompatibleItems(AppState.TherapyType t) {
        type = t;
        loadItems();
    }

    /**
     * Returns with an empty list when AppState has no group for the type.
     */
    private void loadItems() {
        items.clear();
        final List<Brand> brandsList = AppState.getInstance().getTreatmentGroup(type);

        if(brandsList == null)
            return;

        switch (type) {
            // Only two brand names get a header, and only two product names are kept, whatever
            // brand they fall under. Every pump header carries the same title text.
            case pump:

                for (Brand b : brandsList) {
                    String brand = b.getName();
                    String s = getHeaderTitle();
                    switch (brand) {
                        case "OmniPod":
                        case "Ypsomed":
                            items.add(new HeaderItem(brand, s));
                            break;
                    }

                    for (Product p : b.getProductList()) {
                        String name = p.getName();
                        switch (name) {
                            case "YpsoPump":
                            case "OmniPod":
                                items.add(p);
                                break;
                        }
                    }
                }
                break;
            case continuousMonitoring:
                // One brand is skipped by name. The first header gets the title text and later
                // headers get empty content. A brand whose product list is null still gets its
                // header.
                for (Brand b : brandsList) {
                    String brandName = b.getName();
                    if (TextUtils.equals(brandName, "FENBEDEX"))
                        continue;
                    if(items.size() == 0)
                        items.add(new HeaderItem(brandName, getHeaderTitle()));
                    else
                        items.add(new HeaderItem(brandName, ""));

                    if(b.getProductList() == null) continue;
                    for(Product p : b.getProductList() ){
                        if(TextUtils.equals(p.getName(), "Unknown Cgm")) continue;
                        items.add(p);
                    }
                }
                break;
            default:
                // Sorts the list AppState returned in place, ignoring case. It then moves the
                // first brand whose name contains the substring to the front. If no brand matches,
                // index stays 0 and the remove/add pair leaves the order unchanged. Example:
                // sorted [A, B, C] where C matches gives index 2, so the order becomes [C, A, B].
                Collections.sort(brandsList, new Comparator<Brand>() {
                    public int compare(Brand lhs, Brand rhs) {
                        return lhs.getName().toUpperCase().compareTo(rhs.getName().toUpperCase());
                    }
                });
                int index = 0;
                for (int i = 0; i < brandsList.size(); ++i) {
                    String name = brandsList.get(i).getName();
                    if (name.contains("Ascensia")) {
                        index = i;
                        break;
                    }
                }
                if (!brandsList.isEmpty())
                    brandsList.add(0, brandsList.remove(index));

                for (Brand b : brandsList) {
                    String brandName = b.getName();
                    if (TextUtils.equals(brandName, "FENBEDEX"))
                        continue;

                    if(items.size() == 0)
                        items.add(new HeaderItem(brandName, getHeaderTitle()));
                    else
                        items.add(new HeaderItem(brandName, ""));

                    if(brandName.contains("Ascensia")){
                        // For the matched brand, products appear in this id order, not in the
                        // brand's own order. Each id adds at most one product, because of the
                        // break. Example: a brand holding ids [29, 116] yields 116 and then 29,
                        // and ids not in the list are dropped.
                        List<Integer> allowedProductIds = Arrays.asList(116, 47, 29, 30, 28, 31);
                        for(Integer allowedProductId : allowedProductIds){
                            for (Product p: b.getProductList()){
                                if(p.getId() == allowedProductId){
                                    items.add(p);
                                    break;
                                }
                            }
                        }
                    } else {
                        for (Product p : b.getProductList()) {
                            if(p.getName().equals("FGM"))
                                continue;
                            items.add(p);
                        }
                    }
                }
                break;
        }
    }

    /**
     * An empty or null query returns the internal list itself, not a copy. The scan runs
     * backwards, so a header is seen after the products below it. The header is kept only when the
     * last kept item is a Product, meaning a product of its own section matched. Reversing the
     * result restores display order. Example: [H1, "abc", H2, "xyz"] with query "AB" gives [H1,
     * "abc"], because H2 had no match below it.
     */
    public List<Object> filter(String s) {
        if (TextUtils.isEmpty(s))
            return items;

        List<Object> tmpList = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0; --i)  {
            Object ob = items.get(i);
            if (ob instanceof Product) {
                String name = ((Product) ob).getName();
                if (name.toLowerCase().contains(s.toLowerCase()))
                    tmpList.add(ob);
            }
            else if (tmpList.size() > 0 && tmpList.get(tmpList.size() - 1) instanceof Product)
                tmpList.add(ob); // header
        }
        Collections.reverse(tmpList);

        return tmpList;
    }

    /**
     * Pens get one title string, and every other therapy type gets the transmission string.
     */
    private String getHeaderTitle() {
        Context c = App.getInstance().getContext();
        return c.getString(type == AppState.TherapyType.pen ? R.string.clipsulin : R.string.transmission);
    }

    /**
     * An empty string means there is no tutorial, and the adapter then hides the video icon. Every
     * pen gets the same tutorial. Glucometers are matched first by connect type and, for
     * Bluetooth, by product id. Any other therapy type, or an unmatched connect type, drops
     * through to "".
     */
    public String getTutorial(int product_id, String brandName, String connectType) {
        switch (type) {
            case pen:
                return c3xsTuto();

            case glucometer:
                switch (connectType) {
                    case "Bluetooth":
                        switch (product_id) {
                            case 100:
                                return mobileTuto();
                            case 116:
                                return findFreestyleTuto();
                            case 48:
                                return "https://youtu.be/OL59FLgG0As";
                            case 49:
                                return "https://youtu.be/OcSUGEdgMzU";
                            case 50:
                                return "https://youtu.be/Tm21bFNwQYw";
                            case 51:
                                return "https://youtu.be/gLlgxAFORvw";
                            case 52:
                                return "https://youtu.be/PW-CDPuhfZs";
                            case 103:
                                return "https://youtu.be/8tJnPorcz74";
                            case 118:
                                return "https://youtu.be/9bDT4_Ey_JA";
                            case 53:
                                return "https://youtu.be/ESlkVsRXHtM";
                            case 119:
                                return "https://youtu.be/WfQnxWUAx0k";
                            case 47:
                                // Ids 47 and 116 pick between two URL strings based on the device
                                // language.
                                return freestyleplusTuto();
                            case 135:
                                return "https://youtu.be/WfQnxWUAx0k";
                        }
                        // other Bluetooth meters fall back to the GI1 tutorial
                        return gi1Tuto();

                    case "Gluconext GA1":
                        return ga1Tuto(brandName);

                    case "Gluconext GI1":
                        return gi1Tuto();
                }
        }
        return "";
    }

    /**
     * Any type without its own case falls back to the glucometer title.
     */
    public String getTitle() {
        Context c = App.getInstance().getContext();
        switch (type) {
            case pen:
                return c.getString(R.string.compatible_insulin_pens);

            case pump:
                return c.getString(R.string.compatible_insulin_pumps);

            case glucometer:
                return c.getString(R.string.compatibale_bgm);
            case continuousMonitoring:
                return c.getString(R.string.compatible_cgm);
        }
        return c.getString(R.string.compatibale_bgm);
    }

    /**
     * Pens choose between two icons depending on whether dt equals "NFC". Glucometers map
     * Bluetooth, GI1 and all other connect types to three icons. Any other therapy type returns 0.
     */
    public int getConnectIcon(String dt) {
        switch (type) {
            case pen:
                return dt.equals("NFC") ? R.drawable.ic_nfc_icon_01 : 2131165720;

            case glucometer:
                switch (dt) {
                    case "Bluetooth":
                        return R.drawable.ic_icon_ble;
                    case "Gluconext GI1":
                        return 2131165725;
                }
                return 2131165723;
        }
        return 0;
    }

    public boolean isGlucometer() {
        return type == AppState.TherapyType.glucometer;
    }

    /**
     * Only pens and glucometers have a shop icon, and every other type returns 0.
     */
    public int getShopIcon() {
        switch (type) {
            case pen:
                return R.drawable.ic_icon_shop;
            case glucometer:
                return R.drawable.ic_icon_shop2;
        }
        return 0;
    }

    /**
     * Picks the GA1 tutorial from an exact brand name match. Names that don't match exactly get
     * the generic GA1 string resource.
     */
    private String ga1Tuto(String brandName) {
        switch (brandName) {
            case "Trividia":
                return trividiaTuto();
            case "Abbott":
                return abbottTuto();
            case "Ascensia(BAYER)":
                return ascenciaTuto();
            case "FenveVik":
                return fenvevikTuto();
            default:
                return App.getInstance().getContext().getResources().getString((R.string.ga1_tuto));
        }
    }

    private String gi1Tuto() {
        return App.getInstance().getContext().getResources().getString((R.string.gi1_tuto));
    }
    private String mobileTuto() {
        return App.getInstance().getContext().getResources().getString((R.string.mobile_tuto));
    }
    private String c3xsTuto() {
        return App.getInstance().getContext().getResources().getString((R.string.c3xs_tuto));
    }
    private String fenvevikTuto() {
        return App.getInstance().getContext().getResources().getString((R.string.fenvevik_tuto));
    }
    private String ascenciaTuto() {
        return App.getInstance().getContext().getResources().getString((R.string.ascencia_tuto));
    }
    private String trividiaTuto() {
        return App.getInstance().getContext().getResources().getString((R.string.trividia_tuto));
    }
    private String abbottTuto() { return App.getInstance().getContext().getResources().getString((R.string.abbot_tuto));
    }
    /**
     * Picks the French URL when the default locale's language is "fr", and the other URL for every
     * other language.
     */
    private String findFreestyleTuto() {
        if (Locale.getDefault().getLanguage().equals("fr"))
            return "https://youtu.be/C_5e5Cz_k4M";
        return "https://youtu.be/7QCBAUcWN98";
    }
    private String freestyleplusTuto() {
        if (Locale.getDefault().getLanguage().equals("fr"))
            return "https://youtu.be/TJZAkbqeRXw";
        return "https://youtu.be/snWPn1TcwaM";
    }

}
