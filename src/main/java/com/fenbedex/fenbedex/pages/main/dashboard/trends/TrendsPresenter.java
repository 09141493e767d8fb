/*
 * Calls the trends screen makes on its presenter: refresh, updates, day window, weights.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.trends;

public interface TrendsPresenter {
    void refreshData();

    void startUpdates();

    void stopUpdates();

    int getSelectedDays();

    void setSelectedDays(int selectedDays);

    void loadWeightData();
}
