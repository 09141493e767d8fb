/*
 * Holds a numeric diabetes type code and a separate name, and turns the code into a localized
 * label. getLabelResId maps the code to a string resource, and toString resolves that resource
 * through the App singleton's context, so App must be set up before toString is called. The name
 * plays no part in the label.
 */
package com.fenbedex.fenbedex.common;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.App;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class DiabetesType implements Serializable{
  private int code;
  private String name = "Type 1";

  public final int getCode() {
        return this.code;
    }

  public final String getName() {
        return this.name;
    }

  public final int getLabelResId() {
     int translation;
     // Codes 1 to 8 each have their own label. Any other code gets R.string.other, including the 0
     // of a new instance whose name is still "Type 1".
     switch(this.code) {
     case 1:
        translation = R.string.type_1;
        break;
     case 2:
        translation = R.string.type_2;
        break;
     case 3:
        translation = R.string.lada;
        break;
     case 4:
        translation = R.string.mody;
        break;
     case 5:
        translation = R.string.gestational_diabetes_mellitus;
        break;
     case 6:
        translation = R.string.prediabetes;
        break;
     case 7:
        translation = R.string.type_2_mono;
        break;
     case 8:
        translation = R.string.type_2_multi;
        break;
     default:
        translation = R.string.other;
     }

     return translation;
  }

  public final void setCode(int code) {
        this.code = code;
    }

  public final void setName(String name) {
        this.name = name;
    }

  @Override
    public String toString() {
     App app = App.getInstance();
     Intrinsics.checkNotNullExpressionValue(app, "App.getInstance()");
     String label = app.getAppContext().getString(this.getLabelResId());
     Intrinsics.checkNotNullExpressionValue(label, "App.getInstance().appCon\u2026xt.getString(translation)");
     return label;
  }

  public final int getTranslation() { return getLabelResId(); }
}
