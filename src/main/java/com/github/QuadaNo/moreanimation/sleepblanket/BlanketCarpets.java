/*
 * Maps an item stack to its dye colour only when it is one of the vanilla dyed carpets, and
 * returns null for anything else, which AutoMaidBlanket uses as its carpet filter.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import net.minecraft.class_1747;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_2577;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class BlanketCarpets {
   public static class_1767 color(class_1799 stack) {
      if (stack.method_7960() || !(stack.method_7909() instanceof class_1747 item) || !(item.method_7711() instanceof class_2577)) {
         return null;
      }
      class_2960 id = class_7923.field_41178.method_10221(item);

      // Only the vanilla dyed carpets whose item and block ids match
      for (class_1767 color : class_1767.values()) {
         // Both the item id and its block's id must equal minecraft:<colour>_carpet, so items that
         // only place a carpet block are rejected.
         if (id.equals(class_2960.method_60655("minecraft", color.method_7792() + "_carpet"))
            && class_7923.field_41175.method_10221(item.method_7711()).equals(id)) {
            return color;
         }
      }

      return null;
   }

   private BlanketCarpets() {
   }
}
