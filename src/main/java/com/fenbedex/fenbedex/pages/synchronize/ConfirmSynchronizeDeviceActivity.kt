/*
 * Shows the user which product a diabetes device is about to be linked to, then pairs the two on
 * the server when they confirm. The device and product arrive as serializable intent extras, and
 * an "update" extra switches the screen into replace mode. On confirm, supported models are first
 * reached over Bluetooth through DeviceSyncTask, and the product name it reports becomes the code
 * sent with AddProductRequest; other models send their own id instead. In replace mode, pairing
 * runs only after DeleteDeviceRequest completes and the old device is removed from
 * AppState.userDevices. A loader is shown before any network or Bluetooth work, and every callback
 * path closes it.
 */
package com.fenbedex.fenbedex.pages.synchronize

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenbedex.fenbedex.R
import com.fenbedex.fenbedex.background.uuid.DeviceCodes
import com.fenbedex.fenbedex.manager.AppState
import com.fenbedex.fenbedex.manager.AppState.DeviceType
import com.fenbedex.fenbedex.manager.DialogManager
import com.fenbedex.fenbedex.device.ColorSticker
import com.fenbedex.fenbedex.device.DiabDevice
import com.fenbedex.fenbedex.e.h.Product
import com.fenbedex.fenbedex.monogram.DeviceSyncTask
import com.fenbedex.fenbedex.pages.main.account.devices.AccountDevicesActivity
import com.fenbedex.fenbedex.views.base.BaseActivity
import com.fenbedex.fenbedex.webservices.WebservicesManager
import com.fenbedex.fenbedex.api.request.AddProductRequest
import com.fenbedex.fenbedex.api.request.DeleteDeviceRequest

class ConfirmSynchronizeDeviceActivity : BaseActivity() {
    /**
     * Holds the device being replaced when "update" is present, otherwise the new device; both the
     * image choice and the delete request use its id.
     */
    private lateinit var device: DiabDevice
    private lateinit var product: Product
    /**
     * Stays null until a sticker is tapped and is passed to AddProductRequest as is, so a device
     * paired without a chosen colour sends null.
     */
    private var selectedColor: String? = null

    @SuppressLint("WrongConstant")
    override fun setupContent(savedInstanceState: Bundle?) {
        super.setupContent(savedInstanceState)
        setContentView(R.layout.activity_confirm_synchronize_device)

        // When updating, the device to replace is passed under "update" instead of "device"
        device = (if (intent.hasExtra("update")) intent.getSerializableExtra("update") else intent.getSerializableExtra("device")) as DiabDevice
        product = intent.getSerializableExtra("product") as Product

        val imgDevice: ImageView = findViewById(R.id.imgDevice)!!
        val labelDevice: TextView = findViewById(R.id.labelDevice)!!

        // May be null; for clipsuline a null or unlisted code leaves the layout's default image
        // untouched.
        val productCode = DeviceCodes.getProductCode(device.id)

        if (device.type == DeviceType.clipsuline) {
            productCode?.let {
                when (it) {
                    "CS04C", "CS04X", "CS04Y", "CS04Z" -> imgDevice.setImageResource(R.drawable.clipsuline_256)
                    "CS01" -> imgDevice.setImageResource(R.drawable.clipsuline_app)
                    "CS03C", "CS03X", "CS03Y", "CS03Z" -> imgDevice.setImageResource(R.drawable.clipsuline_raspberry)
                }
            }
            labelDevice.setText(if (intent.hasExtra("update")) R.string.the_insulin_pen_paired_with_your_clipsulin_will_be_updated_to else R.string.your_clipsulin_will_be_associated_with)
        } else if (device.type == DeviceType.gluconext) {
            // Only the exact code "GNA1" picks the coloured image; any other code, including null,
            // picks the black one.
            imgDevice.setImageResource(if (productCode == "GNA1") R.drawable.gluconext_colors else R.drawable.gluconext_black)
            labelDevice.setText(R.string.your_gluconext_will_be_associated_with)
        }

        val imgProduct: ImageView = findViewById(R.id.imgProduct)!!
        Glide.with(this).load(product.pictureUrl).into(imgProduct)

        val btnConfirm: TextView = findViewById(R.id.btnConfirm)!!
        btnConfirm.setOnClickListener {
            val bAdapter = BluetoothAdapter.getDefaultAdapter()
            // With Bluetooth off, only a toast appears and no loader is shown, so nothing needs
            // dismissing.
            if (!bAdapter.isEnabled) {
                Toast.makeText(this@ConfirmSynchronizeDeviceActivity, R.string.please_enable_bluetooth_in_your_settings, Toast.LENGTH_SHORT).show()
            } else {
                // From here on, each outcome must close this loader: device not found, connection
                // lost, product added, or either request failing.
                DialogManager.getInstance().showLoader()
                if (DeviceSyncTask.isSupportedModel(device.id)) {
                    // Connects to the device first; pairing continues once its product name is received
                    DeviceSyncTask(applicationContext, device, product, object : DeviceSyncTask.ConnectionListener {
                        override fun onDataReceived(productName: String) {
                            // The name read from the device becomes the product code sent to the
                            // server. In replace mode, the old device is deleted before that name
                            // is used.
                            if (intent.hasExtra("update")) unpairDevice(productName) else pairDevice(productName)
                        }

                        override fun onDeviceNotFound() {
                            DialogManager.getInstance().fadeOutAndDismiss()
                            DialogManager.getInstance().showTwoButtonDialog(
                                    getString(R.string.oooooops),
                                    getString(R.string.your_clipsulin_is_disconnected_press_and_hold_the_blue_power_button_then_click_Confirm_to_try_again), getString(R.string.confirm),
                                    View.OnClickListener { btnConfirm.callOnClick() }, getString(R.string.cancel), null
                            )
                        }

                        override fun onConnectionLost() {
                            DialogManager.getInstance().fadeOutAndDismiss()
                        }
                    })
                } else {
                    // Models without Bluetooth sync skip the connection step and use the device id
                    // itself as the product code.
                    pairDevice(device.id)
                }
            }
        }

        findViewById<View>(R.id.btnBack)!!.setOnClickListener { onBackPressed() }

        if (device.type == DeviceType.clipsuline) {
            val colorList = ColorList()
            val colorListView: RecyclerView = findViewById(R.id.colorList)!!
            // Four columns, so the eight colours in ColorList fill two rows.
            val gridLayoutManager = GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
            colorListView.layoutManager = gridLayoutManager
            // Both lists are built from the same ColorList, so each name and its ColorSticker
            // share an index in the adapter.
            val adapter = ColorStickerAdapter(colorList, DeviceInfoList(colorList), object : ColorStickerAdapter.StickerListener {
                override fun onStickerSelected(sticker: String?) {
                    selectedColor = sticker
                }
            })
            colorListView.adapter = adapter
        } else {
            findViewById<View>(R.id.layoutInsulin)!!.visibility = View.GONE
        }
    }

    private fun pairDevice(productCode: String?) {
        // The product code is force-unwrapped, so a null name from either caller throws here
        // before any request is sent.
        AddProductRequest(product.id, productCode!!, device.type, selectedColor, object : AddProductRequest.AddProductCallback {
            override fun onProductAdded() {
                DialogManager.getInstance().fadeOutAndDismiss()
                val title = getString(R.string.information)
                var message = getString(R.string.our_device_has_been_synchronized_successfully)
                val copy = getString(R.string.ok)
                // Models that went through Bluetooth sync get the "paired" wording; the rest keep
                // the "synchronized" wording.
                if (DeviceSyncTask.isSupportedModel(device.id)) {
                    message = getString(R.string.your_device_has_been_paired_successfully)
                }
                val listener = View.OnClickListener {
                    // Replace mode returns to the account devices screen; otherwise the target is
                    // the class passed in the "activity_class" extra, which must be present.
                    // CLEAR_TOP with SINGLE_TOP brings an existing instance of that screen to the
                    // front and closes the activities above it, including this one.
                    val i = if (intent.hasExtra("update")) Intent(this@ConfirmSynchronizeDeviceActivity, AccountDevicesActivity::class.java) else Intent(this@ConfirmSynchronizeDeviceActivity, intent.getSerializableExtra("activity_class") as Class<*>)
                    startActivity(i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                }
                DialogManager.getInstance().showDialog(title, message, copy, listener)
            }
        }, PairErrorListener()).execute(false)
    }

    // Removes the current device, then pairs the new one in its place
    private fun unpairDevice(id: String?) {
        DeleteDeviceRequest(device.id, object : DeleteDeviceRequest.DeleteDeviceCallback {
            override fun onComplete() {
                DialogManager.getInstance().fadeOutAndDismiss()
                // Drops the first cached entry with the replaced id, so the local device list
                // matches the server before the new pairing begins.
                val iterator: MutableIterator<*> = AppState.getInstance().userDevices.iterator()
                while (iterator.hasNext()) {
                    if ((iterator.next() as DiabDevice).id == device.id) {
                        iterator.remove()
                        break
                    }
                }
                // Passes on the product name that DeviceSyncTask reported, not the old device's
                // id.
                pairDevice(id)
            }
        }, HideProgressListener()).execute(false)
    }

    /**
     * Closes both the loader and any open dialog when adding the product fails.
     */
    private class PairErrorListener : WebservicesManager.ErrorListener {
        override fun onError(error: String) {
            DialogManager.getInstance().fadeOutAndDismiss()
            DialogManager.getInstance().dismissDialog()
        }
    }

    /**
     * The insertion order sets both the grid order and the lookup order used by DeviceInfoList.
     */
    private class ColorList : ArrayList<String>() {
        init {
            with(this) {
                add("red")
                add("orange")
                add("purple")
                add("blue")
                add("forest_green")
                add("green")
                add("apple_green")
                add("grey")
            }
        }
    }

    private class DeviceInfoList(stickers: ArrayList<String>) : ArrayList<ColorSticker>() {
        init {
            // Each colour name must be a key in AppState.colors; a missing key makes the
            // force-unwrap throw while the screen is being built.
            for (sticker in stickers) add(AppState.getInstance().colors[sticker]!!)
        }
    }

    /**
     * Used when the delete request fails: it only hides the loader, so no pairing follows.
     */
    private class HideProgressListener : WebservicesManager.ErrorListener {
        override fun onError(error: String) {
            DialogManager.getInstance().fadeOutAndDismiss()
        }
    }
}
