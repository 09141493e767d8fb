/*
 * Holds the day a zoom screen shows and drives reloading, refreshing, clearing and start/stop.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.general;

import java.util.Date;

public interface ZoomDataSource {

  //VALUES
  Date getDate();
  void setDate(Date value);

  //FUNCTIONS
  void reloadData();
  void refresh();
  void clear();
  void start();
  void stop();
}
