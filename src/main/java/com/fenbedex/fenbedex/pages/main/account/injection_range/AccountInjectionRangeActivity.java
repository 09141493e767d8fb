/*
 * Shows the injection plan stored in the primary configuration, which it reads once in onCreate as
 * a JSON string from AppState. The "fast_insulin" object fills two lists from one "suggestion"
 * array, a range list through GlycemieAdapter and a per-meal list through MealAdapter, and sets
 * three labels. The "slow_insulin" object fills a third list through SlowInsulinAdapter and sets
 * its own three labels. The first two lists scroll together. Any JSON error leaves onCreate as an
 * unchecked exception, so a malformed configuration never shows a partly filled screen.
 */
package com.fenbedex.fenbedex.pages.main.account.injection_range;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountInjectionRangeActivity extends BaseActivity {
    /**
     * The rapid and lunch lists are fields because each scroll listener reaches the other list
     * through the outer instance.
     */
    private RecyclerView rapidRecyclerView;
    private RecyclerView lunchRecyclerView;
    private RecyclerView slowRecyclerView;
    private TextView titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_gamme);
        // TextUtils.isEmpty treats both null and "" as empty, so a missing configuration also gets
        // the dialog. The early return leaves every view unbound, and tapping OK goes back.
        if (TextUtils.isEmpty(AppState.getInstance().getPrimaryConfig().getJson())) {
            DialogManager.Companion.getInstance().showDialog(getString(R.string.information), getString(R.string.injection_setting), getString(R.string.ok), v -> onBackPressed());
            return;
        }
        // Only the exact text "{}" is caught here. An empty object written with spaces parses, and
        // then both sections test as null and stay blank.
        if (AppState.getInstance().getPrimaryConfig().getJson().equals("{}")) {
            DialogManager.Companion.getInstance().showDialog(getString(R.string.information), getString(R.string.injection_setting), getString(R.string.ok), v -> onBackPressed());
            return;
        }
        try {
            JSONObject totalObject = new JSONObject(AppState.getInstance().getPrimaryConfig().getJson());


            // Each list gets its own layout manager, because a RecyclerView cannot share one with
            // another.
            LinearLayoutManager layoutManagerRapide = new LinearLayoutManager(this);
            rapidRecyclerView = findViewById(R.id.recyclerView_rapide);
            LinearLayoutManager layoutManagerDejeuner = new LinearLayoutManager(this);
            lunchRecyclerView = findViewById(R.id.recyclerView_dejeuner);
            LinearLayoutManager layoutManagerLente = new LinearLayoutManager(this);
            slowRecyclerView = findViewById(R.id.recyclerView_lente);


            rapidRecyclerView.setLayoutManager(layoutManagerRapide);

            lunchRecyclerView.setLayoutManager(layoutManagerDejeuner);
            slowRecyclerView.setLayoutManager(layoutManagerLente);

            // Keeps the rapid and lunch lists scrolled together; the other list's listener
            // is detached while it is scrolled so the two do not trigger each other.
            final RecyclerView.OnScrollListener[] scrollListeners = new RecyclerView.OnScrollListener[2];
            scrollListeners[0] = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only dy is forwarded, so only vertical movement is mirrored; for example, a
                    // 40-pixel scroll of the rapid list scrolls the lunch list by 40.
                    super.onScrolled(recyclerView, 0, dy);
                    AccountInjectionRangeActivity.this.lunchRecyclerView.removeOnScrollListener(scrollListeners[1]);
                    AccountInjectionRangeActivity.this.lunchRecyclerView.scrollBy(0, dy);
                    AccountInjectionRangeActivity.this.lunchRecyclerView.addOnScrollListener(scrollListeners[1]);
                }
            };

            scrollListeners[1] = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, 0, dy);
                    AccountInjectionRangeActivity.this.rapidRecyclerView.removeOnScrollListener(scrollListeners[0]);
                    AccountInjectionRangeActivity.this.rapidRecyclerView.scrollBy(0, dy);
                    AccountInjectionRangeActivity.this.rapidRecyclerView.addOnScrollListener(scrollListeners[0]);
                }
            };

            // The listeners are attached only after both array slots are filled, because each one
            // reads the other's slot. The slow list gets no listener and scrolls on its own.
            rapidRecyclerView.addOnScrollListener(scrollListeners[0]);
            lunchRecyclerView.addOnScrollListener(scrollListeners[1]);

            titleView = findViewById(R.id.tvTitle);
            titleView.setText(getResources().getString(R.string.account_pump_pen_injection_range));

            findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());

            // isNull is true for a missing key and for a JSON null, so either case skips the whole
            // section. A value that is present but not an object makes getJSONObject throw, and
            // the catch below rethrows it.
            if (!totalObject.isNull("fast_insulin")) {
                if (totalObject.getJSONObject("fast_insulin").has("suggestion")) {
                    JSONArray jsonArray = totalObject.getJSONObject("fast_insulin").getJSONArray("suggestion");
                    GlycemieAdapter adapter = new GlycemieAdapter(jsonArray);
                    rapidRecyclerView.setAdapter(adapter);
                    // This reads the same "suggestion" array as above, so both lists have the same
                    // row count and row i in each comes from the same entry.
                    JSONArray lunchJsonArray = totalObject.getJSONObject("fast_insulin").getJSONArray("suggestion");
                    MealAdapter lunchAdapter = new MealAdapter(lunchJsonArray);
                    lunchRecyclerView.setAdapter(lunchAdapter);
                }

                // Each label is set only when its key exists; otherwise it keeps the text the
                // layout gives it.
                if (totalObject.getJSONObject("fast_insulin").has("proposed")) {
                    TextView proposedView = findViewById(R.id.tv_debit_date);
                    proposedView.setText(totalObject.getJSONObject("fast_insulin").getString("proposed"));
                }
                if (totalObject.getJSONObject("fast_insulin").has("insulin_model")) {
                    TextView modelView = findViewById(R.id.title_rapide_info);
                    modelView.setText(totalObject.getJSONObject("fast_insulin").getString("insulin_model"));
                }
                if (totalObject.getJSONObject("fast_insulin").has("doctor_name")) {
                    TextView doctorView = findViewById(R.id.tv_debit_doctor);
                    doctorView.setText(totalObject.getJSONObject("fast_insulin").getString("doctor_name"));
                }
            }
            // This follows the fast-section pattern, but the suggestion array feeds only the slow
            // list.
            if (!totalObject.isNull("slow_insulin")) {
                if (totalObject.getJSONObject("slow_insulin").has("suggestion")) {
                    JSONArray jsonArray = totalObject.getJSONObject("slow_insulin").getJSONArray("suggestion");
                    SlowInsulinAdapter adapter = new SlowInsulinAdapter(jsonArray);
                    slowRecyclerView.setAdapter(adapter);
                }
                if (totalObject.getJSONObject("slow_insulin").has("proposed")) {
                    TextView proposedView = findViewById(R.id.tv_isulin_date);
                    proposedView.setText(totalObject.getJSONObject("slow_insulin").getString("proposed"));
                }
                if (totalObject.getJSONObject("slow_insulin").has("insulin_model")) {
                    TextView modelView = findViewById(R.id.title_isulin_info);
                    modelView.setText(totalObject.getJSONObject("slow_insulin").getString("insulin_model"));
                }
                if (totalObject.getJSONObject("slow_insulin").has("doctor_name")) {
                    TextView doctorView = findViewById(R.id.tv_isulin_doctor);
                    doctorView.setText(totalObject.getJSONObject("slow_insulin").getString("doctor_name"));
                }
            }
        } catch (JSONException e) {
            // Here sneakyThrow infers an unchecked type parameter, so the JSONException escapes
            // without being declared. The throw keyword only satisfies the compiler, because the
            // call never returns.
            throw sneakyThrow(e);
        }

    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
