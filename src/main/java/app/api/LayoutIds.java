/*
 * Exposes one fixed integer layout identifier, set in a static initializer.
 */
package app.api;

public final class LayoutIds {
  public static final int layoutId;
  
  static {
    layoutId = 2131558436;
  }
}
