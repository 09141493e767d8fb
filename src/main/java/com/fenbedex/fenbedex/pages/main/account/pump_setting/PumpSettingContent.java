/*
 * Immutable list item that pairs a row type with its JSON content; bars carry null content.
 * Equality and hashing both use the type and the content.
 */
package com.fenbedex.fenbedex.pages.main.account.pump_setting;

import java.util.Objects;

import org.json.JSONObject;

public final class PumpSettingContent {
   // 0: section title, 1: suggestion row, 2: separator bar
   private final int type;
   private final JSONObject content;

   public final JSONObject getContent() {
      return this.content;
   }

   public final int getType() {
      return this.type;
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof PumpSettingContent) {
            PumpSettingContent otherContent = (PumpSettingContent)other;
            // Objects.equals accepts the null content of bar items, so any two bars compare equal.
            if(this.type == otherContent.type && Objects.equals(this.content, otherContent.content)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      // For a bar, type 2 with null content, this gives 2 * 31 + 0 = 62.
      int typeHash = this.type * 31;
      JSONObject contentObject = this.content;
      return typeHash + (contentObject != null?contentObject.hashCode():0);
   }

   @Override
   public String toString() {
      return "PumpSettingContent(type=" + this.type + ", content=" + this.content + ")";
   }

   public PumpSettingContent(int type, JSONObject content) {
      this.type = type;
      this.content = content;
   }
}
