/*
 * Shows a searchable list of compatible devices for the therapy type in the launching intent's
 * "type" extra, with data and filtering held in a CompatibleItems model and rows drawn by a
 * CompatibleAdapter. onCreate builds the model, wires the header buttons, then attaches an adapter
 * listener that tracks selections, opens tutorial links or dialogs, and links or unlinks the
 * YpsomedApi account from a pump row's switch. For glucometers a second overlay list behind a mask
 * can be toggled from the shop button. Every onResume attaches the adapter and resets the list to
 * the default filter, even if search text remains.
 */
package com.fenbedex.fenbedex.pages.main.account.compatible;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.dialog.OneActionDialog;
import com.fenbedex.fenbedex.e.h.Product;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.monogram.ViewAnimations;
import com.fenbedex.fenbedex.views.EditTextNoFocus;
import com.fenbedex.fenbedex.views.ImageViewBtnAlpha;
import com.fenbedex.fenbedex.views.base.BaseActivity;
import com.fenbedex.fenbedex.webservices.restapi.YpsomedApi;

import org.json.JSONException;
import org.json.JSONObject;

public class CompatibleActivity extends BaseActivity {
    /**
     * Built once in onCreate from the intent's therapy type; every filter, title, icon and
     * tutorial lookup goes through it.
     */
    private CompatibleItems deviceListModel;
    private CompatibleAdapter deviceListAdapter;
    /**
     * deviceListView and maskView are only looked up for glucometer types and stay null otherwise,
     * which is why the back button checks for null.
     */
    private LinearLayout deviceListView;
    private View maskView;
    private RecyclerView recyclerView;

    /**
     * Sends the selection event with the product id; if building the JSON throws, the exception is
     * swallowed and no event is sent.
     */
    private void trackDeviceSelected(int productId){
        try {
            JSONObject eventDataObj = new JSONObject();
            eventDataObj.put("id", productId);
            AnalyticsManager.getInstance().sendEvent("suitableDevicesScreen:select", eventDataObj);
        } catch (JSONException err){}
    }

    private void hideDeviceList() {
        ViewAnimations.hide(deviceListView, maskView);
    }

    /**
     * The listeners read deviceListView when clicked, so it does not matter that onCreate assigns
     * it only after this call.
     */
    private void setupButtons() {
        ((TextView)findViewById(R.id.tvTitle)).setText(deviceListModel.getTitle());

        ImageViewBtnAlpha btnShop = (ImageViewBtnAlpha) findViewById(R.id.btnShop);
        btnShop.setImageResource(deviceListModel.getShopIcon());
        btnShop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Glucometer types toggle the overlay; every other type opens the shop link
                // instead, so the null overlay of those types is never touched here.
                if (deviceListModel.isGlucometer()) {
                    if (deviceListView.isShown()) {
                        hideDeviceList();
                    } else {
                        showDeviceList();
                    }
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/product/clipsulin/?utm_source=app&utm_medium=android&utm_campaign=buy_now")));
                }
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back first closes an open overlay; only when none is shown does it leave the
                // activity.
                if (deviceListView != null && deviceListView.isShown()) {
                    hideDeviceList();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Listeners are set again on each show and replace the earlier ones rather than stacking; a
     * tap on the mask closes the overlay, and each of the two buttons inside opens its own shop
     * link.
     */
    private void showDeviceList() {
        ViewAnimations.show(deviceListView, maskView);

        maskView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideDeviceList();
            }
        });
        findViewById(R.id.btnGa1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/product/gluconext/?utm_source=app&utm_medium=android&utm_campaign=buy_now")));
            }
        });
        findViewById(R.id.btnGi1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/product/ir-gluconext/?utm_source=app&utm_medium=android&utm_campaign=buy_now")));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsManager.getInstance().trackEvent("suitableDevicesScreen:show");
        setContentView(R.layout.activity_compatible);

        // The extra may be absent, giving a null type; the hint choice below then falls to its
        // last branch and clears the hint.
        AppState.TherapyType type = (AppState.TherapyType) getIntent().getSerializableExtra("type");
        deviceListModel = new CompatibleItems(type);

        setupButtons();

        if (deviceListModel.isGlucometer()) {
            maskView = findViewById(R.id.vMask);
            deviceListView = findViewById(R.id.vDeviceList);
        }

        recyclerView = ((RecyclerView) findViewById(R.id.recyclerView));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // One listener handles every row interaction; the position passed to onCheckChanged is
        // kept so that row can be redrawn after an unlink.
        deviceListAdapter = new CompatibleAdapter(this, deviceListModel, new CompatibleAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(Product product, int position) {
                // The selection is tracked before the URL check, so it is logged even when no
                // tutorial link exists.
                trackDeviceSelected(product.getId());
                String url = deviceListModel.getTutorial(product.getId(), product.getBrand().getName(), product.getConnectType());
                // An empty URL means the model knows no tutorial for this product, and nothing is
                // opened.
                if (url.isEmpty()) {
                    return;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            @Override
            public void onGuideClick(Product product) {
                trackDeviceSelected(product.getId());
                DialogFragment f;
                // A dialog is shown only for pump ids 96 or 97 and for the continuous monitoring
                // product named "FGM"; any other product is tracked but shows nothing.
                if (product.getProductType() == AppState.TherapyType.pump) {
                    int id = product.getId();
                    // only these pump ids have a tutorial
                    if (id == 96 || id == 97) {
                        f = PumpTutorialDialog.newInstance(product.getId());
                        f.show(getSupportFragmentManager(), "TutorialDialog");
                    }
                } else if (product.getProductType() == AppState.TherapyType.continuousMonitoring && product.getName().equals("FGM")) {
                    f = TutorialDialogFragment.newInstance();
                    f.show(getSupportFragmentManager(), "TutorialDialog");
                }
                // Runs after every guide click, whether or not a dialog was shown.
                CompatibleActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onCheckChanged(final boolean isChecked, final Product product, final int position) {
                // Only the pump whose id equals YpsoPump's code reacts to its switch: checking
                // opens YpsomedLoginActivity, unchecking unlinks the stored account.
                if (product.getProductType()==AppState.TherapyType.pump && product.getId()== AppState.PumpModel.YpsoPump.getCode()) {//Ypsomed
                    if (isChecked){
                        Intent intent = new Intent(CompatibleActivity.this, YpsomedLoginActivity.class);
                        startActivity(intent);
                    }else {
                        final String email = AppState.getInstance().getEmailOfYpsomed(CompatibleActivity.this);
                        // With no stored email there is no account to unlink, so no request is
                        // made and the loader is never shown.
                        if (email.isEmpty()){
                            return;
                        }
                        final String country = AppState.getInstance().getCountryOfYpsomed(CompatibleActivity.this).toLowerCase();
                        // Capitalizes the stored country for the API, e.g. "FRANCE" becomes
                        // "france" then "France"; an empty stored country would make substring
                        // throw.
                        final String country2 = country.substring(0,1).toUpperCase() + country.substring(1);

                        DialogManager.obtainInstance().showLoader();
                        YpsomedApi.getInstance().DisConnectAccount(AppState.getInstance().getToken(CompatibleActivity.this), country2, email, new YpsomedApi.Callback() {
                            @Override
                            public void onSuccess(String message, int statusCode) {
                                // Only status 200 counts as unlinked; then the country is reset to
                                // FRANCE's name and the email cleared, while any other code shows
                                // the message GetMessage returns for it.
                                if (statusCode==200){
                                    try {
                                        JSONObject eventDataObj = new JSONObject();
                                        eventDataObj.put("email", email);
                                        AnalyticsManager.getInstance().sendEvent("ypsomedScreen:logout:ypsomed", eventDataObj);
                                    } catch (JSONException err){}
                                    AppState.getInstance().setCountryOfYpsomed(getApplicationContext(), AppState.Country.FRANCE.name());
                                    AppState.getInstance().setEmailOfYpsomed(getApplicationContext(), "");
                                }else{
                                    (new OneActionDialog(CompatibleActivity.this, getString(R.string.oooooops), YpsomedApi.getInstance().GetMessage(CompatibleActivity.this, statusCode), getString(R.string.ok), null)).show();
                                }
                                // The loader is dismissed one second later and the row rebound, so
                                // its switch is redrawn; on failure the same two steps run at
                                // once.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        DialogManager.obtainInstance().fadeOutAndDismiss();
                                        deviceListAdapter.notifyItemChanged(position);
                                    }
                                }, 1000);
                            }
                            @Override
                            public void onFailure() {
                                DialogManager.obtainInstance().fadeOutAndDismiss();
                                deviceListAdapter.notifyItemChanged(position);
                            }
                        });
                    }
                }
            }
        });


        final EditTextNoFocus searchInput = findViewById(R.id.editSearchDevice);
        // The hint follows the therapy type; types other than pen and glucometer get no hint.
        if (type == AppState.TherapyType.pen) {
            searchInput.setHint(R.string.search_your_insulin_pen);
        } else if (type == AppState.TherapyType.glucometer) {
            searchInput.setHint(R.string.search_your_blood_glucose_meter);
        } else {
            searchInput.setHint(null);
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke replaces the adapter items with the model's filter of the whole
                // current text.
                deviceListAdapter.setItems(deviceListModel.filter((searchInput.getText().toString())));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the adapter here rather than in onCreate means it is set again on every resume,
        // followed by a reset to the default filter.
        recyclerView.setAdapter(deviceListAdapter);
        deviceListAdapter.setItems(deviceListModel.filter(CompatibleItems.defaultText));
    }
}
