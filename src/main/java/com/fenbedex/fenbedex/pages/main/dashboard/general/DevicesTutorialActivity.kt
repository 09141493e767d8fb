/*
 * Shows a two-column grid of compatible products for the therapy type passed in the intent, and
 * opens a tutorial dialog when one is tapped. onCreate builds CompatibleItems from that type,
 * keeps only the Product entries of its default filter, and hands that list to DeviceAdapter.
 * SpacingDecoration pads every cell on all four sides. Each bound cell loads its picture with
 * Glide. On a tap it logs an analytics event with the product id, then shows PumpTutorialDialog
 * for that same id.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.general

import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenbedex.fenbedex.R
import com.fenbedex.fenbedex.manager.AnalyticsManager
import com.fenbedex.fenbedex.manager.AppState.TherapyType
import com.fenbedex.fenbedex.e.h.Product
import com.fenbedex.fenbedex.pages.main.account.compatible.CompatibleItems
import com.fenbedex.fenbedex.pages.main.account.compatible.PumpTutorialDialog
import com.fenbedex.fenbedex.views.base.BaseActivity
import org.json.JSONException
import org.json.JSONObject

class DevicesTutorialActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsManager.getInstance().sendEvent("tutorialScreen:show")
        setContentView(R.layout.activity_devices_tutorial)
        // The "type" extra must be a TherapyType. If it is missing or of another type, this cast
        // throws and the screen does not open.
        val therapyType = intent.getSerializableExtra("type") as TherapyType
        val title = findViewById<TextView>(R.id.tvTitle)!!
        val text = findViewById<TextView>(R.id.tvTutorial)!!
        val compatibleItems = CompatibleItems(therapyType)
        // Only the pump type swaps in its own title and message; every other type keeps the texts
        // set in the layout.
        if (therapyType === TherapyType.pump) {
            title.setText(R.string.tutorial_title_pump)
            text.setText(R.string.tutorial_message_pump)
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        val layoutManager = GridLayoutManager(this, 2)
        recyclerView.setLayoutManager(layoutManager)
        val devices = ArrayList<Product>()
        // filter(CompatibleItems.defaultText) is called afresh for the bound and for each check
        // and read. Entries that are not Product are dropped, so devices can be shorter than the
        // filtered list.
        for (i in 0 until compatibleItems.filter(CompatibleItems.defaultText).size) {
            if (compatibleItems.filter(CompatibleItems.defaultText).get(i) is Product) {
                val product = compatibleItems.filter(CompatibleItems.defaultText).get(i) as Product
                devices.add(product)
            }
        }
        // The same spacing goes on every side of each cell, so two neighbouring cells end up two
        // spacings apart while the outer cells sit one spacing from the list edge.
        recyclerView.addItemDecoration(SpacingDecoration(resources.getDimension(R.dimen.dp_10).toInt()))
        recyclerView.adapter = DeviceAdapter(devices)
        findViewById<View>(R.id.btnBack)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
    }

    /**
     * Adds a fixed pixel margin on all four sides of every item, with no regard to its position or
     * column.
     */
    internal class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = spacing
            outRect.right = spacing
            outRect.bottom = spacing
            outRect.top = spacing
        }
    }

    /**
     * Inner so that each tap handler can reach the activity's fragment manager when it shows the
     * dialog.
     */
    private inner class DeviceAdapter(private val devices: ArrayList<Product>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_device_box, parent, false)
            return DeviceViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as DeviceViewHolder
            val product = devices[position]
            viewHolder.name.setText(product.name)
            Glide.with(viewHolder.itemView.getContext()).load(product.pictureUrl).into(viewHolder.image)
            viewHolder.container.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // If building the JSON throws, the analytics event is skipped without a trace,
                    // but the dialog below still opens.
                    try {
                        val param = JSONObject()
                        param.put("id", product.id)
                        AnalyticsManager.getInstance().sendEvent("tutorialScreen:select:device", param)
                    } catch (e: JSONException) {
                    }
                    val dialog = PumpTutorialDialog.newInstance(product.id)
                    dialog.show(getSupportFragmentManager(), "TutorialDialog")
                }
            })
        }

        override fun getItemCount(): Int {
            Log.d("DevicesTutorialActivity", "size = " + ((devices.size)))
            return devices.size
        }
    }

    /**
     * Looks up its three views once at creation; the !! makes binding fail at once if
     * item_device_box lacks any of these ids.
     */
    private class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView
        val name: TextView
        val container: LinearLayout

        init {
            image = itemView.findViewById(R.id.imgDevice)!!
            name = itemView.findViewById(R.id.tvDeviceName)!!
            container = itemView.findViewById(R.id.list_item)!!
        }
    }
}
