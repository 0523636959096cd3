/*
 * Gives a sleeping maid one automatic blanket per bed session, made from a dyed carpet she is
 * holding or carrying, and puts carpets back into her hands or backpack afterwards. Each server
 * tick, tick keys a Session by bed position and dimension, mirrors it into the maid's persistent
 * tag, and waits SETTLE_TICKS before its single attempt. tryCreate picks a random carpet from
 * candidates, spawns the blanket, re-checks the whole state, and only then takes one carpet from
 * the slot it came from. The leave and stopping handlers drop in-memory sessions but keep the
 * persisted tag, so a reloaded maid in the same bed resumes with the same generation and attempted
 * flag.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import cn.sh1rocu.touhoulittlemaid.util.itemhandler.CombinedInvWrapper;
import cn.sh1rocu.touhoulittlemaid.util.itemhandler.IItemHandlerModifiable;

import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualController;
import com.github.QuadaNo.moreanimation.platform.PersistentData;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_3218;

public final class AutoMaidBlanket {
   /**
    * Delay in level time between the start of a session and its one creation attempt.
    */
   public static final int SETTLE_TICKS = 30;
   private static final String SESSION_TAG = "moreanimation_auto_blanket_sleep";
   /**
    * Sessions held only in memory; the weak keys let an unloaded maid's entry go, and the leave
    * and stopping handlers also remove entries.
    */
   private static final Map<EntityMaid, AutoMaidBlanket.Session> SESSIONS = new WeakHashMap<>();

   private AutoMaidBlanket() {
   }

   /**
    * Runs only when the maid's level is a class_3218; every other level is skipped without
    * touching any session.
    */
   public static void tick(EntityMaid maid) {
      if (maid.method_37908() instanceof class_3218 level) {
         class_2338 sleepingPos = maid.method_18398().orElse(null);
         if (maid.method_5805() && !maid.method_31481() && maid.method_6113() && sleepingPos != null) {
            String dimension = level.method_27983().method_29177().toString();
            AutoMaidBlanket.Session session = SESSIONS.get(maid);
            // A session is rebuilt when none exists or the maid's bed or dimension differs from
            // the stored one, so moving to another bed starts over.
            if (session == null || !session.sleepingPos.equals(sleepingPos) || !session.dimension.equals(dimension)) {
               // Restore the persisted session if the maid is still in the same bed
               class_2487 saved = PersistentData.get(maid).method_10562(SESSION_TAG);
               boolean same = saved.method_10545("Bed")
                  && saved.method_10558("Dimension").equals(dimension)
                  && class_2512.method_10691(saved, "Bed").filter(sleepingPos::equals).isPresent();
               // On a mismatch the generation becomes the current level time, raised to at least
               // 1, and attempted starts false; on a match both come from the tag.
               session = new AutoMaidBlanket.Session(
                  sleepingPos,
                  dimension,
                  same ? saved.method_10537("Generation") : Math.max(1L, level.method_8510()),
                  same && saved.method_10577("Attempted")
               );
               SESSIONS.put(maid, session);
               // Saved at once so that a reload before the attempt still restores this generation.
               save(maid, session);
            }

            // Only one attempt per session, whether it succeeded or not.
            if (session.attempted) {
               return;
            }

            if (!SleepBlanketConfig.ENABLED.get() || !SleepBlanketConfig.AUTO_MAID.get()) {
               // Clearing scheduled restarts the full delay once the settings are turned back on.
               session.scheduled = false;
               return;
            }

            // scheduled and due are never persisted, so a restored session waits another
            // SETTLE_TICKS after a reload.
            if (!session.scheduled) {
               // Started at time 1000, the attempt runs at 1030.
               session.due = level.method_8510() + SETTLE_TICKS;
               session.scheduled = true;
            }

            if (level.method_8510() < session.due) {
               return;
            }

            // Marked and saved before trying, so a failed attempt still counts and is not repeated
            // every tick.
            session.attempted = true;
            save(maid, session);
            BlanketBed bed = BlanketBed.resolve(level, sleepingPos);
            if (bed != null && bed.contains(maid) && !SleepBlanketInteraction.existing(level, bed)) {
               tryCreate(level, maid, bed, session.generation);
            }
         } else {
            // Leaving the checked state ends the session: both the memory entry and the persisted
            // tag go, so the next sleep gets a new generation.
            SESSIONS.remove(maid);
            PersistentData.get(maid).method_10551(SESSION_TAG);
         }
      }
   }

   private static void save(EntityMaid maid, AutoMaidBlanket.Session session) {
      class_2487 tag = new class_2487();
      tag.method_10566("Bed", class_2512.method_10692(session.sleepingPos));
      tag.method_10582("Dimension", session.dimension);
      tag.method_10544("Generation", session.generation);
      tag.method_10556("Attempted", session.attempted);
      PersistentData.get(maid).method_10566(SESSION_TAG, tag);
   }

   /**
    * Lists every slot that holds a carpet, in a fixed order: main hand, off hand, then backpack
    * slots from index 0; hand candidates carry slot -1.
    */
   static List<AutoMaidBlanket.Candidate> candidates(EntityMaid maid, IItemHandlerModifiable backpack) {
      List<AutoMaidBlanket.Candidate> candidates = new ArrayList<>();
      add(candidates, AutoMaidBlanket.SourceSlot.MAIN_HAND, -1, maid.method_6047());
      add(candidates, AutoMaidBlanket.SourceSlot.OFF_HAND, -1, maid.method_6079());

      for (int slot = 0; slot < backpack.getSlots(); slot++) {
         add(candidates, AutoMaidBlanket.SourceSlot.MAID_SLOT, slot, backpack.getStackInSlot(slot));
      }

      return candidates;
   }

   /**
    * Stacks for which BlanketCarpets.color returns null are skipped; the kept copy is set to count
    * 1, so it describes one carpet and does not share the slot's stack.
    */
   private static void add(List<AutoMaidBlanket.Candidate> candidates, AutoMaidBlanket.SourceSlot source, int slot, class_1799 stack) {
      if (BlanketCarpets.color(stack) != null) {
         class_1799 one = stack.method_7972();
         one.method_7939(1);
         candidates.add(new AutoMaidBlanket.Candidate(source, slot, one));
      }
   }

   /**
    * Returns true only when a blanket was spawned and one carpet was taken from the chosen slot;
    * every false path leaves the maid's items untouched.
    */
   static boolean tryCreate(class_3218 level, EntityMaid maid, BlanketBed bed, long generation) {
      if (maid.method_37908() != level
         || !SleepBlanketConfig.AUTO_MAID.get()
         || !SleepBlanketConfig.ENABLED.get()
         || !bed.contains(maid)
         || SleepBlanketInteraction.existing(level, bed)) {
         return false;
      } else {
         CombinedInvWrapper backpack = maid.getAvailableBackpackInv();
         List<AutoMaidBlanket.Candidate> candidates = candidates(maid, backpack);
         if (candidates.isEmpty()) {
            return false;
         } else {
            // The random bound is the list size, so every carpet slot can be picked, e.g. two
            // hands and one backpack slot give three choices.
            AutoMaidBlanket.Candidate chosen = candidates.get(maid.method_59922().method_43048(candidates.size()));
            // The slot is read again, since the candidate list is only a snapshot of its contents.
            if (!sameCarpet(current(maid, backpack, chosen), chosen.carpet())) {
               return false;
            } else {
               SleepBlanketEntity marker = SleepBlanketInteraction.create(level, bed, maid, chosen.carpet(), false);
               if (marker == null) {
                  return false;
               } else {
                  // Re-check everything after spawning; discard the blanket if anything changed
                  CombinedInvWrapper currentBackpack = maid.getAvailableBackpackInv();
                  class_1799 current = current(maid, currentBackpack, chosen);
                  if (marker.method_31481()
                     || maid.method_37908() != level
                     || !bed.contains(maid)
                     || !bed.equals(BlanketBed.resolve(level, bed.head()))
                     || !SleepBlanketConfig.ENABLED.get()
                     || !SleepBlanketConfig.AUTO_MAID.get()
                     || !sameCarpet(current, chosen.carpet())) {
                     marker.method_31472();
                     return false;
                  } else {
                     // One carpet is taken from a copy of the live stack, e.g. a stack of 5 is
                     // written back as 4, then stored into the slot the candidate came from.
                     class_1799 remaining = current.method_7972();
                     remaining.method_7934(1);
                     switch (chosen.source()) {
                        case MAIN_HAND:
                           maid.method_6122(class_1268.field_5808, remaining);
                           break;
                        case OFF_HAND:
                           maid.method_6122(class_1268.field_5810, remaining);
                           break;
                        case MAID_SLOT:
                           currentBackpack.setStackInSlot(chosen.slot(), remaining);
                     }

                     // Stores the source, slot and generation on the blanket entity.
                     marker.commitAutoSource(chosen.source(), chosen.slot(), generation);
                     MoodVisualController.blanketCreated(maid, true);
                     // The bubble key ends in 1 or 2, chosen at random.
                     maid.getChatBubbleManager().addTextChatBubble("bubble.moreanimation.auto_blanket." + (maid.method_59922().method_43048(2) + 1));
                     LogUtils.getLogger()
                        .debug(
                           "[auto-blanket] created maid={} generation={} attempted=true source={} slot={} candidates={} carpet={}",
                           maid.method_5667(), generation, chosen.source(), chosen.slot(), candidates.size(), marker.color()
                        );
                     return true;
                  }
               }
            }
         }
      }
   }

   /**
    * Reads the live stack at a candidate's source; a backpack index outside the current slot count
    * yields field_8037, which sameCarpet rejects as empty.
    */
   private static class_1799 current(EntityMaid maid, IItemHandlerModifiable backpack, AutoMaidBlanket.Candidate candidate) {
      class_1799 stack;
      switch (candidate.source()) {
         case MAIN_HAND:
            stack = maid.method_6047();
            break;
         case OFF_HAND:
            stack = maid.method_6079();
            break;
         case MAID_SLOT:
            stack = candidate.slot() >= 0 && candidate.slot() < backpack.getSlots() ? backpack.getStackInSlot(candidate.slot()) : class_1799.field_8037;
            break;
         default:
            throw new MatchException(null, null);
      }

      return stack;
   }

   private static boolean sameCarpet(class_1799 actual, class_1799 expected) {
      return !actual.method_7960() && class_1799.method_31577(actual, expected);
   }

   /**
    * Returns one carpet stack to the maid and reports what is left plus where it went: the hand
    * name, "MAID_SLOT", "MAID_INVENTORY", or "NONE". A maid that fails the checks, or an empty
    * carpet, gives back the whole stack with "NONE".
    */
   static AutoMaidBlanket.ReturnResult returnToMaid(EntityMaid maid, AutoMaidBlanket.SourceSlot source, int slot, class_1799 carpet) {
      if (maid.method_5805() && !maid.method_31481() && !carpet.method_7960()) {
         if (source == AutoMaidBlanket.SourceSlot.MAIN_HAND || source == AutoMaidBlanket.SourceSlot.OFF_HAND) {
            class_1268 hand = source == AutoMaidBlanket.SourceSlot.MAIN_HAND ? class_1268.field_5808 : class_1268.field_5810;
            class_1799 old = maid.method_5998(hand);
            if (old.method_7960()) {
               maid.method_6122(hand, carpet.method_7972());
               return new AutoMaidBlanket.ReturnResult(class_1799.field_8037, source.name());
            }

            // Merges only if the sum fits the held stack's limit from method_7914, e.g. 63 held
            // plus 1 with a limit of 64 fills the hand; otherwise the backpack is tried.
            if (class_1799.method_31577(old, carpet) && old.method_7947() + carpet.method_7947() <= old.method_7914()) {
               class_1799 merged = old.method_7972();
               merged.method_7933(carpet.method_7947());
               maid.method_6122(hand, merged);
               return new AutoMaidBlanket.ReturnResult(class_1799.field_8037, source.name());
            }
         }

         CombinedInvWrapper backpack = maid.getAvailableBackpackInv();
         class_1799 remaining = carpet;
         // The original backpack slot is tried first; a partial insert continues into the other
         // slots with the leftover.
         if (source == AutoMaidBlanket.SourceSlot.MAID_SLOT && slot >= 0 && slot < backpack.getSlots()) {
            remaining = backpack.insertItem(slot, carpet, false);
            if (remaining.method_7960()) {
               return new AutoMaidBlanket.ReturnResult(remaining, "MAID_SLOT");
            }
         }

         for (int index = 0; index < backpack.getSlots() && !remaining.method_7960(); index++) {
            // Skips the original slot, which was already tried above; a hand source scans every
            // slot.
            if (source != AutoMaidBlanket.SourceSlot.MAID_SLOT || index != slot) {
               remaining = backpack.insertItem(index, remaining, false);
            }
         }

         // A carpet that fits nowhere comes back as non-empty remaining with "NONE", leaving the
         // caller to handle it.
         return new AutoMaidBlanket.ReturnResult(remaining, remaining.method_7960() ? "MAID_INVENTORY" : "NONE");
      } else {
         return new AutoMaidBlanket.ReturnResult(carpet, "NONE");
      }
   }

   @SubscribeEvent
   public static void leave(EntityLeaveLevelEvent event) {
      // Only the in-memory entry is dropped here, so the persisted tag survives for when the maid
      // is loaded again.
      if (!event.getLevel().method_8608() && event.getEntity() instanceof EntityMaid maid) {
         SESSIONS.remove(maid);
      }
   }

   @SubscribeEvent
   public static void stopping(ServerStoppingEvent event) {
      SESSIONS.clear();
   }

   /**
    * Per-maid state for one bed stay; sleepingPos, dimension and generation identify the session,
    * while due and scheduled hold the pending delay.
    */
   private static final class Session {
      final class_2338 sleepingPos;
      final String dimension;
      final long generation;
      long due;
      boolean attempted;
      boolean scheduled;

      Session(class_2338 sleepingPos, String dimension, long generation, boolean attempted) {
         this.sleepingPos = sleepingPos.method_10062();
         this.dimension = dimension;
         this.generation = generation;
         this.attempted = attempted;
      }
   }

   public static enum SourceSlot {
      MAIN_HAND,
      OFF_HAND,
      MAID_SLOT;
   }

   /**
    * slot is the backpack index for MAID_SLOT and -1 for a hand; carpet is the one-count snapshot
    * made by add.
    */
   static record Candidate(AutoMaidBlanket.SourceSlot source, int slot, class_1799 carpet) {
   }

   static record ReturnResult(class_1799 remaining, String target) {
   }
}
