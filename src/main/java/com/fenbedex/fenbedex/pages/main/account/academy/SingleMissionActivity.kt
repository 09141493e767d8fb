/*
 * Displays a single mission received under the "mission" extra, with its picture, name and
 * description, and opens its link when the URL text is tapped. Each tap first builds and executes
 * a UserMissionRequest for the mission's id. Only when that request calls onFileReady does the
 * activity fire an ACTION_VIEW intent, and the callback's own arguments go unused.
 */
package com.fenbedex.fenbedex.pages.main.account.academy

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.fenbedex.fenbedex.R
import com.fenbedex.fenbedex.api.request.UserMissionRequest
import com.fenbedex.fenbedex.program.Mission
import com.fenbedex.fenbedex.views.ImageViewBtnAlpha
import com.fenbedex.fenbedex.views.base.BaseActivity
import java.util.Date

class SingleMissionActivity  : BaseActivity(){

    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_mission)
        val intent = intent
        val bundle = intent.extras
        // Throws when extras are missing or the extra is not a Mission.
        val mission  =  bundle!!["mission"] as Mission
        Log.d("mission" , mission.toString())
        var picture : String? = mission.getPicture()
        Glide.with(this).load(picture).into(findViewById<ImageView>(R.id.imageMission)!!)

        val name = findViewById<TextView>(R.id.tvMissionName)!!
        name.setText(mission.getName())

        val description = findViewById<TextView>(R.id.tvMissionDescription)!!
        description.setText(mission.getDescription())

        val url = findViewById<TextView>(R.id.tvMissionUrl)!!
        url.setOnClickListener {
            val myMission = UserMissionRequest(mission.getId(), object : UserMissionRequest.MissionCallback {
                    override fun onFileReady(type: String, url: String, finished: Date) {
                        try {
                            // Opens the mission's own URL rather than the url argument handed to
                            // the callback.
                            val i = Intent(Intent.ACTION_VIEW, Uri.parse(mission.getUrl()))
                            startActivity(i)
                        } catch (anfe: ActivityNotFoundException) {
                            Toast.makeText(getApplicationContext(), "No application can handle this request. Please install a webbrowser",  Toast.LENGTH_LONG).show()
                            anfe.printStackTrace()
                        }
                    }
                },null)
            // A new request is built and executed on every tap, so repeated taps send repeated
            // requests.
            myMission.execute()
        }

        val ibBack = findViewById<ImageViewBtnAlpha>(R.id.ibBack)!!
        ibBack.setOnClickListener { onBackPressed() }

    }

}
