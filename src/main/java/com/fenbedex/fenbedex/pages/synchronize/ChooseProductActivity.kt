/*
 * Screen that lists a brand's products in a two-column grid and acts on the one the user taps.
 * setupContent reads the launching intent's extras to set the therapy type and the optional
 * device, picks one of three filters over the brand's product list, and hands the result to
 * showProducts. A tap returns the product to the caller when there is no device, replaces the
 * registered NFC pencil for brand 1 NFC products, or otherwise forwards the incoming extras plus
 * the product to ConfirmSynchronizeDeviceActivity. The productType and device fields are set once
 * in setupContent and read later by the filters and the tap handler.
 */
package com.fenbedex.fenbedex.pages.synchronize

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenbedex.fenbedex.R
import com.fenbedex.fenbedex.api.request.AddProductRequest
import com.fenbedex.fenbedex.api.request.DeleteDeviceRequest
import com.fenbedex.fenbedex.webservices.WebservicesManager
import com.fenbedex.fenbedex.background.uuid.DeviceCodes
import com.fenbedex.fenbedex.manager.AppState
import com.fenbedex.fenbedex.manager.AppState.DeviceType
import com.fenbedex.fenbedex.manager.AppState.InsulinSpeed
import com.fenbedex.fenbedex.manager.AppState.TherapyType
import com.fenbedex.fenbedex.device.DiabDevice
import com.fenbedex.fenbedex.e.h.Brand
import com.fenbedex.fenbedex.e.h.Meter
import com.fenbedex.fenbedex.e.h.Product
import com.fenbedex.fenbedex.views.base.BaseActivity

class ChooseProductActivity : BaseActivity() {

    /**
     * Therapy type the filters match against; it stays null when no branch below sets it, and
     * filterProductsForDevice then keeps only products whose type is also null.
     */
    private var productType: TherapyType? = null

    /**
     * Device being connected or updated; null only in the select_product_with_type case, which
     * makes the tap handler return a result instead.
     */
    private var device: DiabDevice? = null

    override fun setupContent(savedInstanceState: Bundle?) {
        super.setupContent(savedInstanceState)
        this.setContentView(R.layout.activity_choose_product)
        stopBackgroundJobs()

        // A missing extra means all and selects the device filter; an extra present with a null
        // value becomes the literal No connectType and goes to the connect-type filter.
        val connectType = if (intent.hasExtra("connectType")) intent.getStringExtra("connectType") ?: "No connectType" else "all"

        // Branches are checked in order, so select_product_with_type wins over update, and update
        // over device; the last branch needs a device extra, because a missing one fails the
        // non-null cast.
        when {
            intent.hasExtra("select_product_with_type") -> {
                productType = intent.getSerializableExtra("select_product_with_type") as TherapyType
            }
            intent.hasExtra("update") -> {
                device = intent.getSerializableExtra("update") as DiabDevice
                productType = device!!.product?.productType
            }
            else -> {
                device = intent.getSerializableExtra("device") as DiabDevice
                // An nfcpencil matches none of the checks below, so it keeps pen; device types
                // other than the four named leave productType null.
                if (device!!.type == DeviceType.nfcpencil) {
                    productType = TherapyType.pen
                }
                if (device?.type == DeviceType.clipsuline) {
                    productType = TherapyType.pen
                } else if (device?.type == DeviceType.gluconext) {
                    productType = TherapyType.glucometer
                } else if (device?.type == DeviceType.blemeter) {
                    productType = TherapyType.glucometer
                }
            }
        }

        findViewById<View>(R.id.btnBack)!!.setOnClickListener { onBackPressed()}

        // A brand extra is required, as a missing one fails this non-null cast.
        val brand = intent.getSerializableExtra("brand") as Brand

        // Example: penWithFast keeps only pen products whose details equal fast, while a
        // connectType of BLE ignores the product type and keeps every product whose connectType
        // contains BLE.
        val products = when (productType) {
            TherapyType.penWithFast -> filterPenProductsBySpeed(brand, InsulinSpeed.fast)
            TherapyType.penWithSlow -> filterPenProductsBySpeed(brand, InsulinSpeed.slow)
            else -> if (connectType == "all") filterProductsForDevice(brand) else filterProductsByConnectType(brand, connectType)
        }

        showProducts(products)
    }

    /**
     * Keeps the brand's products of the selected product type that are compatible with the device
     * being connected. When no device is given, every product of that type is kept.
     */
    private fun filterProductsForDevice(brand: Brand): ArrayList<Product> {
        val result = ArrayList<Product>()
        for (product in brand.productList) {
            if (product.productType == productType && isListedForDevice(product)) {
                result.add(product)
            }
        }
        return result
    }

    /**
     * The result depends on the device's code from DeviceCodes: the six listed codes accept any
     * product, CS03C defers to DeviceCodes, the two named codes accept everything except product
     * ids 101 and 102, and any other code uses the BLE rule.
     */
    private fun isListedForDevice(product: Product): Boolean {
        val dev = device ?: return true
        val code = DeviceCodes.getDeviceCode(dev.id)
        return when (code) {
            "CS04X", "CS04Y", "CS04C", "CS04Z", "2782", "CS01" -> true
            "CS03C" -> DeviceCodes.isCs03cCompatible(product.id)
            "Sure Sync157", "Extra Mobile" -> product.id != 101 && product.id != 102
            else -> {
                // BLE products only go with BLE meters, the others only with non-BLE devices
                if (DeviceCodes.isBleCode(product.id)) {
                    dev.type == DeviceType.blemeter
                } else {
                    dev.type != DeviceType.blemeter
                }
            }
        }
    }

    /**
     * Ignores productType and device; keeps each product whose connectType contains the given
     * value, in list order.
     */
    private fun filterProductsByConnectType(brand: Brand, connectType: String): ArrayList<Product> {
        val result: ArrayList<Product> = ArrayList()
        for (product in brand.productList) {
            if (product.connectType.contains(connectType)) result.add(product)
        }
        return result
    }

    /**
     * Non-pen products are skipped before the cast, so only pen products must be Meter instances;
     * any other pen product fails the cast.
     */
    private fun filterPenProductsBySpeed(brand: Brand, speed: InsulinSpeed): ArrayList<Product> {
        val result: ArrayList<Product> = ArrayList()
        for (product in brand.productList) {
            if (product.productType == TherapyType.pen) {
                if ((product as Meter).details == speed) {
                    result.add(product)
                }
            }
        }
        return result
    }

    private fun showProducts(products: ArrayList<Product>) {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false)

        val adapter = ProductAdapter(products, object : ProductAdapter.ProductListener {
            override fun onProductSelected(product: Product) {
                // Without a device the screen only picks: the product goes back to the caller as
                // the product extra.
                if (device == null) {
                    setResult(Activity.RESULT_OK, Intent().putExtra("product", product))
                    finish()
                } else {
                    // Only one brand 1 NFC pencil is kept: the first such device in AppState is
                    // deleted before the new one is added.
                    if (product.brand.id == 1 && product.connectType.contains("NFC")) {
                        // We activate a new nfc pencil : replace it !!
                        val productName = product.name
                        var oldPencil: String? = null
                        for (dev in AppState.getInstance().devices) {
                            if (dev.product.connectType.contains("NFC") && dev.product.brand.id == 1) {
                                oldPencil = dev.id
                                break
                            }
                        }
                        // The delete's outcome is ignored through the no-op listeners, and the add
                        // request below is issued without waiting for it.
                        if (oldPencil != null) {
                            // Delete current nfc pencil
                            DeleteDeviceRequest(oldPencil, NoOpSyncListener(), NoOpPairingListener()).execute(false)
                        }
                        // We create the new nfc pencil with the product's name
                        AddProductRequest(product.id, productName, DeviceType.nfcpencil, object : AddProductRequest.AddProductCallback {
                            override fun onProductAdded() {
                                onBackPressed()
                            }
                        },
                        object : WebservicesManager.ErrorListener {
                            // On failure the user is told to check the connection, and the screen
                            // still closes as it does on success.
                            override fun onError(message: String?) {
                                Toast.makeText(applicationContext, R.string.an_error_occurred_please_check_your_internet_connection_or_try_again_later, Toast.LENGTH_LONG).show()
                                onBackPressed()
                            }
                        }).execute(false)
                    } else {
                        // Copies every extra this screen received, such as brand and device, and
                        // adds the chosen product; this screen is not finished, so it stays behind
                        // the new one.
                        val intent = Intent(this@ChooseProductActivity, ConfirmSynchronizeDeviceActivity::class.java)
                        intent.putExtras(this@ChooseProductActivity.intent).putExtra("product", product)
                        startActivity(intent)
                    }
                }
            }
        })
        recyclerView.adapter = adapter
    }
}
