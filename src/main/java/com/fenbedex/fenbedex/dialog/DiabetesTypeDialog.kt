/*
 * Dialog that lists the diabetes types from AppState as checkboxes, lets the user tick any of them
 * and reports the choice. The selection set is the caller's own set, not a copy, and each checkbox
 * click adds or removes a type code in it right away. The positive button then builds a label and
 * passes the set and label to the listener before dismissing. The label is the uppercased "all"
 * string when the set's size equals the number of known types. Otherwise it is the selected types'
 * labels, joined by commas in AppState list order.
 */
package com.fenbedex.fenbedex.dialog

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenbedex.fenbedex.R
import com.fenbedex.fenbedex.manager.AppState
import com.fenbedex.fenbedex.common.DiabetesType
import java.util.Locale

class DiabetesTypeDialog(
    context: Activity, diabetesTypeSet: MutableSet<Int>, private val listener: SelectionListener?
) :
    BaseDialog(context, R.style.Dialog) {
    private var selectedTypes: MutableSet<Int> = HashSet()
    private val typeAdapter: TypeAdapter
    private val recyclerView: RecyclerView

    init {
        layoutResId = R.layout.dialog_select_diabetes_types
        initViews(context)

        // The caller's set replaces the empty HashSet here, so every later add or remove also
        // changes the set the caller holds.
        selectedTypes = diabetesTypeSet

        recyclerView = findViewById(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(context)

        typeAdapter = TypeAdapter(context)
        recyclerView.setAdapter(typeAdapter)


        rootView.findViewById<View>(R.id.btnPositive)!!.setOnClickListener { v ->

            var label: String = context.getString(R.string.all).uppercase(Locale.getDefault())

            // Comparing sizes only counts codes: with three known types and all three codes
            // selected, the label is "ALL"-style. Selecting none gives an empty label.
            if (selectedTypes.size != AppState.getInstance().diabTypes.size) {

                val sb = StringBuilder()
                val records: ArrayList<DiabetesType> = AppState.getInstance().diabTypes

                // Walking the AppState list rather than the set keeps the label order fixed,
                // whatever order the boxes were ticked in.
                for (index in 0..<records.size) {

                    val type = records[index].code
                    if (selectedTypes.contains(type)) {

                        appendWithSeparator(sb, context.getString(records[index].labelResId))
                    }
                }

                label = sb.toString()
            }

            if (listener != null) {
                listener.onSelectionConfirmed(selectedTypes, label)
            }
            this@DiabetesTypeDialog.dismiss()
        }
    }

    private fun appendWithSeparator(builder: StringBuilder, text: String): StringBuilder {
        // A comma goes between entries only, so labels A and B give "A,B", with no leading or
        // trailing comma.
        if (builder.isNotEmpty()) {
            builder.append(",")
        }
        builder.append(text)
        return builder
    }

    fun interface SelectionListener {
        fun onSelectionConfirmed(selected: MutableSet<Int>, text: String)
    }

    inner class TypeAdapter(private val context: Context) :
        RecyclerView.Adapter<TypeAdapter.TypeViewHolder?>() {
        /**
         * The list is read once when the adapter is created. The labels above read the same
         * AppState list.
         */
        private val types: List<DiabetesType> = AppState.getInstance().diabTypes

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder {
            val productView: View =
                LayoutInflater.from(this.context).inflate(R.layout.item_checkbox, parent, false)
            return TypeViewHolder(productView)
        }

        override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
            holder.checkBox.setText(this.types.get(position).labelResId)
            holder.checkBox.setTag(position)
            // The checked state is always restored from the set, so a recycled view never shows
            // the previous row's tick.
            holder.checkBox.setChecked(selectedTypes.contains(types.get(position).code))

            // The click listener runs after the checkbox has toggled, so isChecked already holds
            // the new state. Binding again replaces the listener, so it always acts on the row's
            // current position.
            holder.checkBox.setOnClickListener(View.OnClickListener { v: View? ->
                if (holder.checkBox.isChecked()) {
                    selectedTypes.add(types.get(position).code)
                } else {
                    selectedTypes.remove(types.get(position).code)
                }
            })
        }

        override fun getItemCount(): Int {
            return this.types.size
        }


        inner class TypeViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val checkBox: CheckBox

            init {
                this.checkBox = itemView.findViewById<CheckBox>(R.id.checkBox)!!
            }
        }
    }
}
