/*
 * Lists the programs held in AppState in two RecyclerViews, one for programs still to do and one
 * for programs whose missions are all done, each fed by its own ProgramAdapter. filterPrograms
 * splits the shared program list afresh on every call, so onCreate walks that list twice, once per
 * RecyclerView. When AppState holds no programs, a dialog is shown instead and its button leaves
 * the screen. The back button is wired in both cases through findCachedView.
 */
package com.fenbedex.fenbedex.pages.main.account.academy;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.program.Mission;
import com.fenbedex.fenbedex.program.Programs;
import com.fenbedex.fenbedex.views.ImageViewBtnAlpha;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class MyProgramsActivity extends BaseActivity {

    private RecyclerView todoRecycler;
    private RecyclerView doneRecycler;
    private HashMap<Integer, View> viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_programs);

        // The null check comes first so isEmpty is never called on a null list; in this branch
        // neither RecyclerView gets a layout manager or adapter.
        if (AppState.getInstance().programs == null || AppState.getInstance().programs.isEmpty()) {

            DialogManager.Companion.getInstance().showDialog(getString(R.string.information), getString(R.string.no_program), getString(R.string.ok), v -> onBackPressed());

        } else {

            RecyclerView.LayoutManager LayoutManagerTodo = new LinearLayoutManager(this);
            todoRecycler = findViewById(R.id.recyclerViewTodo);

            RecyclerView.LayoutManager LayoutManagerDone = new LinearLayoutManager(this);
            doneRecycler = findViewById(R.id.recyclerViewDone);

            todoRecycler.setLayoutManager(LayoutManagerTodo);
            doneRecycler.setLayoutManager(LayoutManagerDone);
            todoRecycler.setAdapter(new ProgramAdapter(filterPrograms(false), this));
            doneRecycler.setAdapter(new ProgramAdapter(filterPrograms(true), this));
        }

        ((ImageViewBtnAlpha) findCachedView(R.id.btnBack)).setOnClickListener(v -> onBackPressed());
    }

    // Looks a view up once by its id and keeps it for later calls
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A lookup that found nothing is stored as null, which reads back as a miss, so that view
        // is searched for again on the next call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    private final ArrayList<Programs> filterPrograms(boolean filterDone) {
        ArrayList<Programs> programsDone = new ArrayList<>();
        ArrayList<Programs> programsTodo = new ArrayList<>();

        for (Programs program : AppState.getInstance().programs) {
            // A program starts as done and becomes to-do as soon as one mission has no date, so a
            // program with a null or empty mission list counts as done. Example: missions that are
            // dated, undated and dated put the program in the to-do list.
            boolean isDone = true;

            if (program.getMissions() != null) {
                for (Mission mission : program.getMissions()) {
                    if (mission.getDate() == null) {
                        isDone = false;
                    }
                }
            }

            if (isDone) programsDone.add(program);
            else programsTodo.add(program);
        }

        if (filterDone) return programsDone;
        else return programsTodo;
    }
}
