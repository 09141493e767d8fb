/*
 * Holds two distinct int constants used as view identifiers.
 */
package app.res.ids;

public final class ViewIds {
  public static final int action_settings = 2131361794;
  public static final int table_bins = 2131361816;
}
