/*
 * Converts a JSON record from the server into a DiabRecord, where each measurement kind, such as
 * glucose, carbs, insulin, pump rates, activity and body metrics, is optional and is built only
 * when its key holds a non-null value. Product references are resolved through the item map held
 * by AppState, so items must be loaded before records are parsed. Some keys feed several parts:
 * duration and product_pump_id are applied to every pump or insulin part present as well as to
 * their own fields.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.models.datas.ActivityStepData;
import com.fenbedex.fenbedex.models.datas.ActivityTimeData;
import com.fenbedex.fenbedex.models.datas.BasalRateData;
import com.fenbedex.fenbedex.models.datas.CarbData;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.models.datas.DurationData;
import com.fenbedex.fenbedex.models.datas.GlucoseData;
import com.fenbedex.fenbedex.models.datas.InsulinFastData;
import com.fenbedex.fenbedex.models.datas.InsulinSlowData;
import com.fenbedex.fenbedex.models.datas.RatePercentageData;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RecordParser {
    public static final RecordParser instance = new RecordParser();

    private RecordParser() {
    }

    public final DiabRecord parseRecord(JSONObject json) throws Exception {
        Intrinsics.checkParameterIsNotNull(json, "json");
        DiabRecord record = new DiabRecord();

        // Only id, recorded_at and pictures are required; a missing one throws from its getter.
        record.setServerId(json.getInt("id"));
        record.setDate(AppUtils.instance.parseIsoDate(json.getString("recorded_at")));
        if (!json.isNull("glycemia")) {
            GlucoseData dataGlucose = new GlucoseData();
            dataGlucose.setRate((float) json.getDouble("glycemia"));
            if (!json.isNull("product_glycemia_id")) {
                dataGlucose.setProduct(AppState.getInstance().getItemsById().get(json.getInt("product_glycemia_id")));
            }
            record.setDataGlucose(dataGlucose);
        }
        // Both glucose branches write through setDataGlucose, so when glycemia and glycemia_cgm
        // are both present the CGM value replaces the one set above; both take their product from
        // product_glycemia_id.
        if (!json.isNull("glycemia_cgm")) {
            GlucoseData cgmGlucose = new GlucoseData();
            cgmGlucose.setRate((float) json.getDouble("glycemia_cgm"));
            if (!json.isNull("product_glycemia_id")) {
                cgmGlucose.setProduct(AppState.getInstance().getItemsById().get(json.getInt("product_glycemia_id")));
            }
            record.setDataGlucose(cgmGlucose);
        }
        if (!json.isNull("carbs")) {
            CarbData dataCarb = new CarbData();
            dataCarb.setCarbs(json.getInt("carbs"));
            record.setDataCarb(dataCarb);
        }
        // A JSON null or absent meal_description becomes a Java null rather than text.
        record.setMealDescription(json.isNull("meal_description") ? null : json.getString("meal_description"));
        // The pictures key must be present and hold an array, even an empty one, otherwise
        // getJSONArray throws and the record is lost.
        record.setDataPictures(PicturesParser.parsePictures(json.getJSONArray("pictures")));
        if (!json.isNull("slow_insulin")) {
            InsulinSlowData dataInsulinSlow = new InsulinSlowData();
            // Insulin and rate amounts are read as strings and converted with Float.valueOf, so a
            // quoted "2.5" or a numeric 2.5 (read as its string form) both give 2.5f; a
            // non-numeric string throws NumberFormatException.
            Float value = Float.valueOf(json.getString("slow_insulin"));
            Intrinsics.checkExpressionValueIsNotNull(value, "value");
            dataInsulinSlow.setNbrUnits(value);
            if (!json.isNull("product_slow_insulin_id")) {
                dataInsulinSlow.setProduct(AppState.getInstance().getItemsById().get(json.getInt("product_slow_insulin_id")));
            }
            // The duration key is shared: a record with slow_insulin 10 and duration 60 gives the
            // slow insulin part 10 units and duration 60, and the same 60 also lands on any basal,
            // percentage or fast part and on the DurationData built below.
            if (!json.isNull("duration")) {
                dataInsulinSlow.setDuration(json.getInt("duration"));
            }
            record.setDataInsulineSlow(dataInsulinSlow);
        }
        // Basal rate, rate percentage and duration parts all take their product from
        // product_pump_id.
        if (!json.isNull("basal_rate")) {
            BasalRateData dataBasalRate = new BasalRateData();
            Float value = Float.valueOf(json.getString("basal_rate"));
            Intrinsics.checkExpressionValueIsNotNull(value, "value");
            dataBasalRate.setNbrUnits(value);
            if (!json.isNull("product_pump_id")) {
                dataBasalRate.setProduct(AppState.getInstance().getItemsById().get(json.getInt("product_pump_id")));
            }
            if (!json.isNull("duration")) {
                dataBasalRate.setDuration(json.getInt("duration"));
            }
            record.setDataBasalRate(dataBasalRate);
        }
        if (!json.isNull("rate_percentage")) {
            RatePercentageData dataRatePercentage = new RatePercentageData();
            Float value = Float.valueOf(json.getString("rate_percentage"));
            Intrinsics.checkExpressionValueIsNotNull(value, "value");
            dataRatePercentage.setNbrUnits(value);
            if (!json.isNull("product_pump_id")) {
                dataRatePercentage.setProduct(AppState.getInstance().getItemsById().get(json.getInt("product_pump_id")));
            }
            if (!json.isNull("duration")) {
                dataRatePercentage.setDuration(json.getInt("duration"));
            }
            record.setDataRatePercentage(dataRatePercentage);
        }
        if (!json.isNull("fast_insulin")) {
            InsulinFastData dataInsulinFast = new InsulinFastData();
            Float value = Float.valueOf(json.getString("fast_insulin"));
            Intrinsics.checkExpressionValueIsNotNull(value, "value");
            dataInsulinFast.setNbrUnits(value);
            if (!json.isNull("product_fast_insulin_id")) {
                dataInsulinFast.setProduct(AppState.getInstance().getItemsById().get(json.getInt("product_fast_insulin_id")));
            }
            if (!json.isNull("duration")) {
                dataInsulinFast.setDuration(json.getInt("duration"));
            }
            record.setDataInsulineFast(dataInsulinFast);
        }
        // Built whenever duration is present, even when no insulin or pump part exists.
        if (!json.isNull("duration")) {
            DurationData dataDuration = new DurationData();
            dataDuration.setValue(json.getInt("duration"));
            if (!json.isNull("product_pump_id")) {
                dataDuration.setProduct(AppState.getInstance().getItemsById().get(json.getInt("product_pump_id")));
            }
            record.setDataDuration(dataDuration);
        }
        // The raw pump id is also kept on the record itself, apart from any resolved product.
        if (!json.isNull("product_pump_id")) {
            record.setPumpId(json.getInt("product_pump_id"));
        }
        if (!json.isNull("activity_minute")) {
            ActivityTimeData dataActivityTime = new ActivityTimeData();
            dataActivityTime.setTimeInMinutes(json.getInt("activity_minute"));
            record.setDataActivityTime(dataActivityTime);
        }
        if (!json.isNull("activity_step")) {
            ActivityStepData dataActivityStep = new ActivityStepData();
            dataActivityStep.setSteps(json.getInt("activity_step"));
            record.setDataActivityStep(dataActivityStep);
        }
        if (!json.isNull("weight")) {
            // Weight and bmi are read as doubles and narrowed to float.
            record.setWeight((float) json.getDouble("weight"));
        }
        if (!json.isNull("bmi")) {
            record.setBmi((float) json.getDouble("bmi"));
        }
        return record;
    }

    /**
     * Parses elements in array order; the first malformed record throws and discards the records
     * already parsed.
     */
    public final ArrayList<DiabRecord> parseRecords(JSONArray json) throws Exception {
        Intrinsics.checkParameterIsNotNull(json, "json");
        ArrayList records = new ArrayList();

        int n = json.length();
        for (int i = 0; i < n; i++) {
            records.add(parseRecord(json.getJSONObject(i)));
        }

        return records;
    }
}
