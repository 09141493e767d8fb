/*
 * Eagerly created singleton ObservableHub with no behaviour of its own.
 */
package com.fenbedex.fenbedex.observers;

public class StatusHub extends ObservableHub {

  private static final StatusHub INSTANCE = new StatusHub();

  private StatusHub() {
  }

  public static StatusHub getInstance() {
    return INSTANCE;
  }
}
