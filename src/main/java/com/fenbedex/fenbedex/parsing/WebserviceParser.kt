/*
 * Converts the server's profile JSON into Person objects, either from one JSONObject or from a
 * JSONArray of them. parseProfile reads fields with the strict JSONObject getters, so a missing
 * key or a wrong type throws JSONException and aborts the whole parse. parseProfiles only loops
 * over the array and logs each entry. Units, gender and diabetes type go through their own parsers
 * and the diabetes types held by AppState, and each meal or bedtime period is filled from a
 * start/end pair of time strings.
 */
package com.fenbedex.fenbedex.parsing

import android.text.TextUtils
import android.util.Log
import com.fenbedex.fenbedex.app.AppUtils
import com.fenbedex.fenbedex.manager.AppState
import com.fenbedex.fenbedex.profile.DiabPeriod
import com.fenbedex.fenbedex.profile.DiabTarget
import com.fenbedex.fenbedex.profile.Person
import com.google.android.gms.maps.model.LatLng
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.Date

object WebserviceParser {

    fun parseProfile(json: JSONObject): Person {
        val person = Person()

        person.id = json.getInt("id")
        person.setPictureUrl(json.getString("url_picture"))
        person.firstName = json.getString("firstname")
        person.lastName = json.getString("lastname")
        // A JSON null nickname becomes an empty string instead of the literal "null" text that
        // getString would return.
        person.nickname = if(json.isNull("nickname")) { "" }else{ json.getString("nickname") }
        person.birthDate = AppUtils.instance.parseIsoDate(json.getString("birth_date"))
        person.diabeteTypeId = json.getInt("diabete_type_id")
        person.gender = GenderParser.parseGender(json.getString("gender"))
        // Only a diabetes type unknown to the app keeps the server's description
        if(AppUtils.findDiabetesType(person.diabeteTypeId, AppState.getInstance().diabTypes) != null){
            person.setDiabeteTypeOtherDescription(null)
        }else{
            person.setDiabeteTypeOtherDescription(json.getString("diabete_type"))
        }
        person.setBloodGlucoseUnit(BloodGlucoseUnitParser.parse(json.getString("blood_glucose_unit")))
        person.carbsUnit = CarbsUnitParser.parse(json.getString("carbs_unit"))

        val bgTarget = DiabTarget()
        // Targets are read as doubles and narrowed to Float, so 5.55 is stored as the nearest
        // float value.
        bgTarget.from = json.getDouble("target_from").toFloat()
        bgTarget.to = json.getDouble("target_to").toFloat()
        person.setBloodGlucoseTarget(bgTarget)

        person.setDiagnosisYear(json.getInt("diagnose_year"))
        person.setEmail(json.getString("email"))
        person.setUsePen(json.getBoolean("use_pen"))
        person.setUserPill(json.getBoolean("use_pill"))

        val breakfastPeriod = DiabPeriod()
        breakfastPeriod.start = AppUtils.parseTimeToSeconds(json.getString("start_breakfast"))
        breakfastPeriod.end = AppUtils.parseTimeToSeconds(json.getString("end_breakfast"))
        person.setPeriodBreakfast(breakfastPeriod)

        val lunchPeriod = DiabPeriod()
        lunchPeriod.start = AppUtils.parseTimeToSeconds(json.getString("start_lunch"))
        lunchPeriod.end = AppUtils.parseTimeToSeconds(json.getString("end_lunch"))
        person.setPeriodLunch(lunchPeriod)

        val dinerPeriod = DiabPeriod()
        dinerPeriod.start = AppUtils.parseTimeToSeconds(json.getString("start_diner"))
        dinerPeriod.end = AppUtils.parseTimeToSeconds(json.getString("end_diner"))
        person.setPeriodDinner(dinerPeriod)

        val bedTimePeriod = DiabPeriod()
        bedTimePeriod.start = AppUtils.parseTimeToSeconds(json.getString("start_bedtime"))
        bedTimePeriod.end = AppUtils.parseTimeToSeconds(json.getString("end_bedtime"))
        person.setPeriodBedtime(bedTimePeriod)

        person.setNotificationActive(json.getBoolean("activate_notification"))

        // Runs after birthDate is set above, and the cast throws if birthDate is null.
        person.age = AppUtils.instance.ageInYears(person.birthDate as Date)
        // A JSON null arrives from getString as the text "null" and maps to "0"; otherwise the
        // integer is stored as a string, so 72 becomes "72".
        person.glycemiaRate = if(json.getString("glycemia_rate") != "null") "" + json.getInt("glycemia_rate").toString() else "0"

        // A null or missing coordinate makes getDouble throw.
        person.postLatLng = LatLng(json.getDouble("pos_lat"), json.getDouble("pos_long"))

        // When the date is JSON null, lastRecordDate keeps whatever value Person() gave it.
        if(!TextUtils.equals(json.getString("last_record_date"), "null")){
            person.lastRecordDate = AppUtils.instance.parseIsoDate(json.getString("last_record_date"))
        }
        return person
    }

    fun parseProfiles(json: JSONArray): ArrayList<Person>{
        val persons = ArrayList<Person>()
        for (i in 0 until json.length()) {
            // The index and raw JSON of each entry are logged before it is parsed, so an entry
            // that throws is the last one logged.
            Log.d("Webservice", "i = " + i)
            Log.d("Webservice", json.getJSONObject(i).toString())
            persons.add(parseProfile(json.getJSONObject(i)))
        }
        return persons
    }
}
