/*
 * Lets the user pick a brand in a two-column grid, for a therapy type read from the intent, then
 * passes the choice on to ChooseProductActivity. setupContent settles productType from one of
 * three extras. For the two pen kinds it builds the brand list by insulin speed, and otherwise by
 * compatibility, then hands it to BrandAdapter. Without a device the next screen is started for a
 * result. A RESULT_OK coming back is forwarded to this activity's caller before it finishes.
 */
package com.fenbedex.fenbedex.pages.synchronize

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenbedex.fenbedex.R
import com.fenbedex.fenbedex.background.uuid.DeviceCodes
import com.fenbedex.fenbedex.manager.AppState
import com.fenbedex.fenbedex.manager.AppState.DeviceType
import com.fenbedex.fenbedex.manager.AppState.InsulinSpeed
import com.fenbedex.fenbedex.manager.AppState.TherapyType
import com.fenbedex.fenbedex.device.DiabDevice
import com.fenbedex.fenbedex.e.h.Brand
import com.fenbedex.fenbedex.e.h.Meter as ProductPen
import com.fenbedex.fenbedex.views.base.BaseActivity

class ChooseBrandActivity : BaseActivity() {
    /**
     * Stays null when the device extra has a type other than the three handled below;
     * findCompatibleBrands then matches only products whose productType is also null.
     */
    private var productType: TherapyType? = null
    /**
     * Set only from the update or device extras; whether it is present both narrows brands by
     * device code and decides whether a result is awaited.
     */
    private var device: DiabDevice? = null

    override fun setupContent(savedInstanceState: Bundle?) {
        super.setupContent(savedInstanceState)
        setContentView(R.layout.activity_choose_brand)
        val brands: ArrayList<Brand>?
        if (intent.hasExtra("select_product_with_type")) {
            productType = intent.getSerializableExtra("select_product_with_type") as TherapyType
        } else if (intent.hasExtra("update")) {
            device = intent.getSerializableExtra("update") as DiabDevice
            productType = device!!.product!!.productType
        } else {
            device = intent.getSerializableExtra("device") as DiabDevice
            if (device!!.type === DeviceType.clipsuline) {
                productType = TherapyType.pen
            } else if (device!!.type === DeviceType.gluconext) {
                productType = TherapyType.glucometer
            } else if (device!!.type === DeviceType.blemeter) {
                productType = TherapyType.glucometer
            }
        }
        findViewById<View>(R.id.btnBack)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        if (productType === TherapyType.penWithFast) {
            brands = findBrandsByPenSpeed(InsulinSpeed.fast)
        } else if (productType === TherapyType.penWithSlow) {
            brands = findBrandsByPenSpeed(InsulinSpeed.slow)
        } else {
            brands = findCompatibleBrands()
        }
        showBrands(brands)
    }

    private fun showBrands(brands: ArrayList<Brand>?) {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        val layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(BrandAdapter(brands, object : BrandAdapter.BrandListener {
            override fun onBrandSelected(brand: Brand?) {
                val intent = Intent(this@ChooseBrandActivity, ChooseProductActivity::class.java)
                        .putExtras(getIntent())
                        .putExtra("brand", brand)
                // Only the plain selection flow waits for a result; with a device the product
                // screen just opens on top and nothing is forwarded back.
                if (device == null) {
                    startActivityForResult(intent, 1)
                } else {
                    startActivity(intent)
                }
            }
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes go to the base class; a non-OK result for code 1 is dropped and this
        // screen stays open.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data)
                finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun findCompatibleBrands(): ArrayList<Brand>? {
        val brands = ArrayList<Brand>()
        val state: AppState? = AppState.getInstance()
        // Brands keep the order of the highlight list. A brand is added at most once, on its first
        // product whose type matches productType.
        for (brand in state!!.getHighlights()) {
            if (device != null) {
                // With a device, CS01 keeps only brand 3 and GNI1 only brand 8. Any other code
                // drops brand 8 when the code is GNA1, and drops brands 9 and 10 unless the device
                // is a blemeter. Without a device every brand is considered.
                if (DeviceCodes.getCode(device!!.id) == "CS01") {
                    if (brand.id != 3) {
                        continue
                    }
                } else if (DeviceCodes.getCode(device!!.id) == "GNI1") {
                    if (brand.id != 8) {
                        continue
                    }
                } else when (brand.id) {
                    8 -> {
                        if (DeviceCodes.getCode(device!!.id) == "GNA1") {
                            continue
                        }
                    }
                    9, 10 -> if (device!!.type != DeviceType.blemeter) {
                        continue
                    }
                }
            }
            for (product in brand.productList!!) {
                if (product.productType === productType) {
                    brands.add(brand)
                    break
                }
            }
        }
        return brands
    }

    private fun findBrandsByPenSpeed(speed: InsulinSpeed?): ArrayList<Brand>? {
        val brands = ArrayList<Brand>()
        val state: AppState? = AppState.getInstance()
        for (brand in state!!.getHighlights()) {
            for (product in brand.productList!!) {
                if (product.productType === TherapyType.pen) {
                    // Each pen product is cast to Meter, imported as ProductPen, to read
                    // insulinSpeed; a pen product of another class makes this cast throw.
                    if ((product as ProductPen).insulinSpeed === speed) {
                        brands.add(brand)
                        break
                    }
                }
            }
        }
        return brands
    }
}
