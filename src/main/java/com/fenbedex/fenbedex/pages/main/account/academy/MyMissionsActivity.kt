/*
 * Shows one program passed under the "program" intent extra, with its picture, name and
 * description at the top and its missions in a vertical list. onCreate reads the program, sorts a
 * copy of its missions by date with a local comparator, and hands the sorted list to
 * MissionAdapter. The back button just calls onBackPressed.
 */
package com.fenbedex.fenbedex.pages.main.account.academy

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenbedex.fenbedex.R
import com.fenbedex.fenbedex.program.Mission
import com.fenbedex.fenbedex.program.Programs
import com.fenbedex.fenbedex.views.ImageViewBtnAlpha
import com.fenbedex.fenbedex.views.base.BaseActivity
import java.util.Date

class MyMissionsActivity : BaseActivity(){

    private var recyclerView: RecyclerView? = null
    lateinit var  programName : TextView
    lateinit var programDescription: TextView

    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mission)
        val intent = intent
        val bundle = intent.extras
        // Throws if the intent has no extras, and the cast fails unless the extra is a Programs
        // instance.
        val program  =  bundle!!["program"] as Programs
        // A null mission list throws here; an empty one just yields an empty sorted list.
        val missions: List<Mission> = program.getMission()!!

       // Adapts a Date comparator to missions by casting each item to Mission and comparing their
       // getDate() results, so T must be Mission at runtime.
       class MissionComparator<T>(private val comparator: Comparator<Date>) : Comparator<T>
        {
            override fun compare(o1: T, o2: T): Int {
                return comparator.compare((o1 as Mission).getDate(), (o2 as Mission).getDate())
            }
        }
// Descending order on the date itself puts a mission dated the 10th before one dated the 3rd.
val comp : Comparator<Date> =compareByDescending { it }

        // Missions are listed by date, newest first
        val missionSorted1 = missions.sortedWith(MissionComparator<Mission>(comp))

        val layoutManager = LinearLayoutManager(this)

        recyclerView = findViewById(R.id.recyclerViewMission)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.adapter = MissionAdapter(missionSorted1, this)

        var picture : String? = program.getPicture()
        // Using the activity ties this image load to this activity's lifecycle rather than to the
        // app.
        Glide.with(this).load(picture).into(findViewById<ImageView>(R.id.imageProgram)!!)

        programName =  findViewById<TextView>(R.id.tvMissionProgram)!!
        programName.setText(program.getName())

        programDescription = findViewById<TextView>(R.id.tvProgamDescription)!!
        programDescription.setText(program.getDescription())



        val ibBack = findViewById<ImageViewBtnAlpha>(R.id.ibBack)!!
        ibBack.setOnClickListener { onBackPressed() }
    }

}
