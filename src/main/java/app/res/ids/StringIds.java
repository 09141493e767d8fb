/*
 * Holds one compile-time int constant, which Java inlines into classes that reference it.
 */
package app.res.ids;

public final class StringIds {
  public static final int app_name = 2131689491;
}
