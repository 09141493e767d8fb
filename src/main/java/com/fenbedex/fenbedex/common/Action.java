/*
 * Describes one action: a title, an ActionType of DEFAULT or DESTRUCTIVE, and the click listener
 * to run. The two-argument constructor goes through the default-argument constructor, which swaps
 * in DEFAULT before the three-argument constructor checks for nulls. Callers who omit the type
 * therefore never trip the type check.
 */
package com.fenbedex.fenbedex.common;

import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Action {
  private String title;
  private ActionType type;
  private View.OnClickListener listener;
    public final String getTitle() {
        return this.title;
    }
    public final ActionType getType() {
        return this.type;
    }
    public final View.OnClickListener getListener() {
          return this.listener;
      }
  @Override
    public boolean equals(Object other) {
     if (this == other) {
        return true;
     } else {
        // All three fields are compared, the listener through its own equals. Two actions with the
        // same title and type but different listener objects are unequal unless that listener's
        // equals says otherwise.
        return !(other instanceof Action)
            ? false
            : (!Intrinsics.areEqual(this.title, ((Action) other).title)
                ? false
                : (!Intrinsics.areEqual(this.type, ((Action) other).type)
                    ? false
                    : Intrinsics.areEqual(this.listener, ((Action) other).listener)));
     }
  }

  @Override
    public int hashCode() {
     String text = this.title;
     int result = (text != null ? text.hashCode() : 0) * 31;
     ActionType actionType = this.type;
     // The title's hash times 31, plus the type's hash, times 31, plus the listener's hash, in the
     // same field order that equals checks.
     result = (result + (actionType != null ? actionType.hashCode() : 0)) * 31;
     View.OnClickListener clickListener = this.listener;
     result += clickListener != null ? clickListener.hashCode() : 0;
     return result;
  }

  @Override
    public String toString() {
     return "Action(title=" + this.title + ", type=" + this.type + ", listener=" + this.listener + ")";
  }

  public Action(String title, ActionType type, View.OnClickListener listener) {
     // Every argument must be non-null; a null fails here before any field is assigned.
     Intrinsics.checkNotNullParameter(title, "title");
     Intrinsics.checkNotNullParameter(type, "type");
     Intrinsics.checkNotNullParameter(listener, "listener");
     this.title = title;
     this.type = type;
     this.listener = listener;
  }

  public Action(String title, View.OnClickListener listener) {
        this(title, (ActionType)null, listener, 2, (DefaultConstructorMarker)null);
    }

  // Default-argument constructor: bit 2 of the mask selects the default type.
  public Action(String title, ActionType type, View.OnClickListener listener, int $mask, DefaultConstructorMarker $constructor_marker) {
        this(title, ($mask & 2) != 0 ? ActionType.DEFAULT : type, listener);
    }

  public enum ActionType {
  DEFAULT,
  DESTRUCTIVE;

  }
}
