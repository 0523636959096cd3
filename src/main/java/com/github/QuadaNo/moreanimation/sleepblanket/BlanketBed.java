/*
 * Describes a two-block maid bed by its head position and facing, and works out the head from
 * either half. resolve accepts a bed only when both halves are loaded, are maid bed blocks with
 * matching head and foot parts and facing, and the head has a TileEntityMaidBed. contains,
 * searchBox and center then give placement geometry and the test for whether a maid sleeps in this
 * bed.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import com.github.tartaricacid.touhoulittlemaid.block.BlockMaidBed;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitBlocks;
import com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityMaidBed;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2742;

public record BlanketBed(class_2338 head, class_2350 facing) {
   public static BlanketBed resolve(class_1937 level, class_2338 clicked) {
      if (!level.method_22340(clicked)) {
         return null;
      } else {
         class_2680 state = level.method_8320(clicked);
         if (!state.method_27852(InitBlocks.MAID_BED)) {
            return null;
         } else {
            class_2350 facing = state.method_11654(BlockMaidBed.field_11177);
            // A click on the head part keeps the clicked position; otherwise the head is one step
            // along facing, and the foot is one step back.
            class_2338 head = state.method_11654(BlockMaidBed.PART) == class_2742.field_12560 ? clicked : clicked.method_10093(facing);
            class_2338 foot = head.method_10093(facing.method_10153());
            if (level.method_22340(head) && level.method_22340(foot)) {
               class_2680 hs = level.method_8320(head);
               class_2680 fs = level.method_8320(foot);
               // Any half that is missing, of the wrong part, turned another way, or lacking the
               // head block entity makes the whole bed invalid.
               return !hs.method_27852(InitBlocks.MAID_BED)
                     || !fs.method_27852(InitBlocks.MAID_BED)
                     || hs.method_11654(BlockMaidBed.PART) != class_2742.field_12560
                     || fs.method_11654(BlockMaidBed.PART) != class_2742.field_12557
                     || hs.method_11654(BlockMaidBed.field_11177) != facing
                     || fs.method_11654(BlockMaidBed.field_11177) != facing
                     || !(level.method_8321(head) instanceof TileEntityMaidBed)
                  ? null
                  : new BlanketBed(head.method_10062(), facing);
            } else {
               return null;
            }
         }
      }
   }

   /**
    * Record equality on head and facing ties the maid's sleeping position to this exact bed,
    * whichever half it points at; she must also be inside searchBox.
    */
   public boolean contains(EntityMaid maid) {
      return maid.method_5805()
         && !maid.method_31481()
         && maid.method_6113()
         && maid.method_18398().map(p -> this.equals(resolve(maid.method_37908(), p))).orElse(false)
         && this.searchBox().method_1006(maid.method_19538());
   }

   /**
    * The two bed blocks grown by one block on every side, e.g. a 1×1×2 bed gives a 3×3×4 box.
    */
   public class_238 searchBox() {
      return new class_238(this.head)
         .method_991(new class_238(this.head.method_10093(this.facing.method_10153())))
         .method_1014(1.0);
   }

   public class_243 center() {
      // Shifts half a block against facing, toward the foot, e.g. a facing with x step +1 and z
      // step 0 moves x by -0.5.
      return class_243.method_24953(this.head).method_1031(-this.facing.method_10148() * 0.5, 0.0, -this.facing.method_10165() * 0.5);
   }
}
