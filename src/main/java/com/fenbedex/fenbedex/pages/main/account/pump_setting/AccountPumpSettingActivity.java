/*
 * Builds and shows a scrolling list of pump setting suggestions from the primary config's stored
 * pump setting JSON. onCreate reads that JSON. When it is null, empty or exactly "{}", onCreate
 * shows an information dialog whose OK button leaves the screen. Otherwise it parses the JSON,
 * flattens it with buildContentList into typed PumpSettingContent items, and hands them to a
 * PumpSettingAdapter on a vertical RecyclerView.
 */
package com.fenbedex.fenbedex.pages.main.account.pump_setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountPumpSettingActivity extends BaseActivity {
   private TextView titleView;
   /**
    * Assigned only when there is setting data, so it stays null after the dialog path.
    */
   private RecyclerView recyclerView;

   /**
    * Flattens three sections in a fixed order: "basal_rate", "sensitivity" and "carbs_ratio". Each
    * section's value is itself a JSON string and is parsed a second time. The list opens with a
    * bar (type 2). A section that has a "proposed" key adds a title item (type 0), one row item
    * (type 1) for each "suggestion" entry, and a closing bar. For example, basal with two
    * suggestions, sensitivity without "proposed" and carbs with one suggestion give 8 items: bar,
    * title, row, row, bar, title, row, bar. A missing section key or malformed JSON throws
    * JSONException.
    */
   private final ArrayList<PumpSettingContent> buildContentList(JSONObject settingPump) throws JSONException {
      ArrayList<PumpSettingContent> contentList = new ArrayList<>();
      contentList.add(new PumpSettingContent(2, (JSONObject)null));
      JSONObject contentBasal = new JSONObject(settingPump.getString("basal_rate"));
      Log.d("test basal", contentBasal.toString());
      if (contentBasal.has("proposed")) {
         String basalTitle = this.getResources().getString(R.string.account_pump_setting_basal_rates);
         // The localized title is written into the section object itself, because the adapter's
         // title row reads it from the "title" key.
         contentBasal.put("title", basalTitle);
         contentList.add(new PumpSettingContent(0, contentBasal));
         JSONArray sugBasal = contentBasal.getJSONArray("suggestion");
         // With an empty "suggestion" array this is -1, so the loop is skipped and the section
         // shows only a title and a bar.
         int lastBasal = sugBasal.length() - 1;
         if (0 <= lastBasal) {
            int basalIndex = 0;

            while(true) {
               contentList.add(new PumpSettingContent(1, sugBasal.getJSONObject(basalIndex)));
               if (basalIndex == lastBasal) {
                  break;
               }

               ++basalIndex;
            }
         }

         contentList.add(new PumpSettingContent(2, (JSONObject)null));
      }

      JSONObject contentSensitivity = new JSONObject(settingPump.getString("sensitivity"));
      Log.d("test sensitivity", contentSensitivity.toString());
      if (contentSensitivity.has("proposed")) {
         String sensitivityTitle = this.getResources().getString(R.string.account_pump_sensitivity);
         contentSensitivity.put("title", sensitivityTitle);
         contentList.add(new PumpSettingContent(0, contentSensitivity));
         JSONArray sugSensitivity = contentSensitivity.getJSONArray("suggestion");
         int lastSensitivity = sugSensitivity.length() - 1;
         if (0 <= lastSensitivity) {
            int sensitivityIndex = 0;

            while(true) {
               contentList.add(new PumpSettingContent(1, sugSensitivity.getJSONObject(sensitivityIndex)));
               if (sensitivityIndex == lastSensitivity) {
                  break;
               }

               ++sensitivityIndex;
            }
         }

         contentList.add(new PumpSettingContent(2, (JSONObject)null));
      }

      JSONObject contentCarbs = new JSONObject(settingPump.getString("carbs_ratio"));
      if (contentCarbs.has("proposed")) {
         String carbsTitle = this.getResources().getString(R.string.account_pump_carbs_ratio);
         contentCarbs.put("title", carbsTitle);
         contentList.add(new PumpSettingContent(0, contentCarbs));
         JSONArray sugCarbs = contentCarbs.getJSONArray("suggestion");
         int lastCarbs = sugCarbs.length() - 1;
         if (0 <= lastCarbs) {
            int carbsIndex = 0;

            while(true) {
               contentList.add(new PumpSettingContent(1, sugCarbs.getJSONObject(carbsIndex)));
               if (carbsIndex == lastCarbs) {
                  break;
               }

               ++carbsIndex;
            }
         }

         contentList.add(new PumpSettingContent(2, (JSONObject)null));
      }

      return contentList;
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_account_pump_setting);
      CharSequence pumpSetting = AppState.getInstance().getPrimaryConfig().getPumpSetting();
      // The "{}" test is an exact string match, so any other empty-object spelling goes on to
      // parsing.
      if (pumpSetting == null || pumpSetting.length() == 0
            || "{}".equals(AppState.getInstance().getPrimaryConfig().getPumpSetting())) {
         // No adapter is attached on this path; the dialog's OK button closes the screen through
         // onBackPressed.
         DialogManager.Companion.getInstance().showDialog(this.getString(R.string.information), this.getString(R.string.pump_setting), this.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               AccountPumpSettingActivity.this.onBackPressed();
            }
         });
      } else {
         String settingJson = AppState.getInstance().getPrimaryConfig().getPumpSetting();
         ArrayList<PumpSettingContent> contentList;
         try {
            JSONObject settingPump = new JSONObject(settingJson);
            contentList = this.buildContentList(settingPump);
         } catch (JSONException e) {
            // The throw keyword lets the compiler treat contentList as definitely assigned after
            // the try block. The JSONException itself propagates unchanged out of onCreate.
            throw sneakyThrow(e);
         }
         PumpSettingAdapter adapter = new PumpSettingAdapter(contentList, this);
         this.recyclerView = (RecyclerView)this.findViewById(R.id.recyclerView_pump);
         LinearLayoutManager layoutManager = new LinearLayoutManager(this);
         this.recyclerView.setLayoutManager(layoutManager);
         this.recyclerView.setAdapter(adapter);
      }

      // Runs after either branch, so the header text and back button are set up even when only the
      // dialog is shown.
      this.titleView = (TextView)this.findViewById(R.id.tvTitle);
      this.titleView.setText(this.getResources().getString(R.string.account_pump_setting));
      this.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            AccountPumpSettingActivity.this.onBackPressed();
         }
      });
   }

   // Rethrows a checked exception without wrapping it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call site, so the checked exception escapes
      // without a throws clause.
      throw (T) thrown;
   }
}
