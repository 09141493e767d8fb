/*
 * Lists the devices held in AppState in a RecyclerView, above two paged carousels of device types
 * (one for buying, one for pairing) with two types on each page. The list is rebuilt from
 * AppState's device list whenever UserDevicesObserver notifies, so the observer is added in
 * setupContent and removed in onDestroy. Edit and delete taps arrive from DevicesAdapter through
 * DeviceActionListener. A product picked in ChooseBrandActivity comes back in onActivityResult
 * with the list position as request code. It is applied by deleting the device on the server and
 * then adding the product to it.
 */
package com.fenbedex.fenbedex.pages.main.account.devices;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.api.request.AddProductRequest;
import com.fenbedex.fenbedex.api.request.DeleteDeviceRequest;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.device.DiabDevice;
import com.fenbedex.fenbedex.e.h.Product;
import com.fenbedex.fenbedex.observers.UserDevicesObserver;
import com.fenbedex.fenbedex.pages.synchronize.ChooseBrandActivity;
import com.fenbedex.fenbedex.monogram.DeviceSyncTask;
import com.fenbedex.fenbedex.views.base.BaseActivity;
import com.fenbedex.fenbedex.views.viewpager.BlueViewPagerIndicator;
import com.fenbedex.fenbedex.views.viewpager.SparseFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDevicesActivity extends BaseActivity implements DevicesAdapter.DeviceActionListener, Observer {

    /**
     * Set in setupContent before the first refresh. DeleteClickListener reads this field directly
     * to notify removals, so it must be set before any delete dialog can appear.
     */
    RecyclerView devicesList;

    /**
     * These names drive both carousels, and their order matters because pages take them in pairs.
     * With these three, page 0 holds clipsuline and gluconext and page 1 holds only
     * gluconext_infrared. The fragments match them against AppState.DeviceType names and the
     * literal "gluconext_infrared".
     */
    private final ArrayList<String> deviceTypes = new ArrayList<String>() {{
        add(AppState.DeviceType.clipsuline.name());
        add(AppState.DeviceType.gluconext.name());
        add("gluconext_infrared");
    }};

    /**
     * Only records the "deviceScreen:del:device" analytics event with the given id. Callers pass
     * the product id after the server delete has succeeded. If the JSON cannot be built, the event
     * is dropped without notice.
     */
    final void deleteDevice (final int cat) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", cat);
            AnalyticsManager.AnalyticsTracker.getInstance().sendEvent("deviceScreen:del:device", json);
        } catch (JSONException e) {}
    }

    /**
     * Runs after the server delete in associateProduct. On success it stores the product on the
     * same DiabDevice object and redraws only row pos. On failure it shows the shared error dialog
     * and leaves the device unchanged.
     */
    private void addProductToDevice(final Product p, final DiabDevice d, final int pos) {
        new AddProductRequest(p.getId(), d.getId(), d.getType(), new AddProductRequest.AddProductCallback() {
            @Override
            public void onProductAdded() {
                d.setProduct(p);
                devicesList.getAdapter().notifyItemChanged(pos);
            }
        }, new WebservicesManager.ErrorListener() {
            @Override
            public void onError(String error) {
                DialogManager.obtainInstance().showError();
            }
        }).execute();
    }

    /**
     * pos is the request code from onActivityResult and indexes AppState's device list as it
     * stands now, so it assumes the list has not shifted since the edit tap. The delete must
     * complete first. Its callback reads d.getProduct() before addProductToDevice starts, so the
     * logged id is that of the product being replaced.
     */
    private void associateProduct(final Product p, final int pos) {
        final DiabDevice d = AppState.getInstance().getDevices().get(pos);
        new DeleteDeviceRequest(d.getId(), new DeleteDeviceRequest.DeleteDeviceCallback() {
            @Override
            public void onComplete() {
                deleteDevice(d.getProduct().getId());
                addProductToDevice(p, d, pos);
            }
        }, new WebservicesManager.ErrorListener() {
            @Override
            public void onError(String error) {
                DialogManager.obtainInstance().showError();
            }
        }).execute();
    }

    /**
     * Builds a new adapter over the current AppState list instead of notifying the old one, so
     * each observer update redraws every row.
     */
    private void refreshDevices() {
        ArrayList<DiabDevice> devices = AppState.getInstance().getDevices();
        devicesList.setAdapter(new DevicesAdapter(devices, AccountDevicesActivity.this));
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        AnalyticsManager.AnalyticsTracker.getInstance().sendSimpleEvent("deviceScreen:show");
        setContentView(R.layout.activity_account_devices);
        final LinearLayout llTuto = findViewById(R.id.tuto);
        // two device types per page
        final int pageCountViewPager1 = deviceTypes.size() % 2 == 0 ? deviceTypes.size() / 2 : deviceTypes.size() / 2 + 1;

        // The page count is the number of types divided by two, rounded up: three types give 3 % 2
        // == 1, so 3 / 2 + 1 = 2 pages.
        ViewPager viewPager1 = findViewById(R.id.buyViewPager);
        viewPager1.setAdapter(new SparseFragmentPagerAdapter(getSupportFragmentManager(), new SparseArray<Fragment>() {
            {
                // Each page i gets the types from index 2*i up to 2*i+2. index is copied into a
                // final local so the anonymous list initializer can read it.
                for (int i = 0; i < pageCountViewPager1; i++) {
                    final int index = i;
                    put(i, BuyDevicesFragment.newInstance(new ArrayList<String>() {{
                        // ii also stops at the list end, so with three types page 1 holds only
                        // index 2.
                        for (int ii = index * 2; ii < index * 2 + 2 && ii < deviceTypes.size(); ii++)
                            add(deviceTypes.get(ii));
                    }}));
                }
            }
        }));
        BlueViewPagerIndicator buyPageIndicator = findViewById(R.id.buyPageIndicator);
        buyPageIndicator.setViewPager(viewPager1);
        buyPageIndicator.populateDots();

        // Uses the same rule and the same deviceTypes as the buy pager, so both carousels have
        // matching pages and groupings.
        final int pageCountViewPager2 = deviceTypes.size() % 2 == 0 ? deviceTypes.size() / 2 : deviceTypes.size() / 2 + 1;
        ViewPager viewPager = findViewById(R.id.pairViewPager);
        viewPager.setAdapter(new SparseFragmentPagerAdapter(getSupportFragmentManager(), new SparseArray<Fragment>() {
            {
                for (int i = 0; i < pageCountViewPager2; i++) {
                    final int index = i;
                    put(i, PairDevicesFragment.newInstance(new ArrayList<String>() {{
                        for (int ii = index * 2; ii < index * 2 + 2 && ii < deviceTypes.size(); ii++)
                            add(deviceTypes.get(ii));
                    }}));
                }
            }
        }));
        BlueViewPagerIndicator pageIndicator = findViewById(R.id.pairPageIndicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.populateDots();

        devicesList = findViewById(R.id.recyclerView);
        devicesList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDevicesActivity.this.onBackPressed();
            }
        });
        // The observer is registered before the first refresh. The matching deleteObserver in
        // onDestroy stops the shared observable from calling refreshDevices on a destroyed
        // activity.
        UserDevicesObserver.obtainInstance().addObserver(this);
        refreshDevices();
    }

    @Override
    public void onEditDevice(final DiabDevice d, final int pos) {
        // If DeviceSyncTask reports the device id as a supported model, a confirmation dialog
        // appears first. On confirm, ChooseBrandActivity starts with the device under "update",
        // and no result is expected here. Other devices start ChooseBrandActivity for a result,
        // filtered by the current product type, with pos as the request code so onActivityResult
        // can find the row.
        if (DeviceSyncTask.isSupportedModel(d.getId())) {
            final String title = getString(R.string.reset_msg_title);
            final String msg = getString(R.string.reset_msg);
            final String btnYes = getString(R.string.confirm);
            final String btnNo = getString(R.string.cancel);
            DialogManager.obtainInstance().showTwoButtonDialog(title, msg, btnYes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AccountDevicesActivity.this, ChooseBrandActivity.class);
                    intent.putExtra("update", d);
                    startActivity(intent);
                }
            }, btnNo, null);
        } else
            startActivityForResult(new Intent(this, ChooseBrandActivity.class).putExtra("select_product_with_type", d.getProduct().getProductType()), pos);
    }

    @Override
    public void onDeleteDevice(final DiabDevice d, final int pos) {
        final String confirmation = getString(R.string.confirmation);
        final String deleteRight = getString(R.string.do_you_really_want_disassociate_your_device_with_this_product);
        final String btnYes = getString(R.string.yes);
        final String btnNo = getString(R.string.cancel);

        // The confirmation dialog runs DeleteClickListener on "yes"; the cancel button gets no
        // listener.
        DialogManager.obtainInstance().showTwoButtonDialog(confirmation, deleteRight, btnYes, new DeleteClickListener(AccountDevicesActivity.this, d, pos), btnNo, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with a non-null "product" extra triggers association, and the request
        // code is read back as the device position set in onEditDevice. super is called afterwards
        // in every case.
        if (resultCode == RESULT_OK) {
            Product tmpProduct = (Product)data.getSerializableExtra("product");
            if (tmpProduct != null)
                associateProduct(tmpProduct, requestCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        UserDevicesObserver.obtainInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        refreshDevices();
    }
}
