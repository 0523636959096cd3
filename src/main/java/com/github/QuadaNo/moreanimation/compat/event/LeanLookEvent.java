/*
 * Plays a lean-look animation on maids, picking the left or right variant at random, when the
 * owner and maid hold a mutual gaze, when the owner stops holding a tempting item, or on manual
 * request. serverTick runs per maid: it validates or stops a running lean look and feeds per-maid
 * Gaze trackers. tickPlayers runs per level and feeds per-player Held trackers. Both sets of
 * trackers live in per-level State objects kept in LEVELS. The event handlers remove trackers on
 * logout, dimension change, leaving, death, level unload and server stop, so entries do not
 * outlive their entities.
 */
package com.github.QuadaNo.moreanimation.compat.event;

import com.github.QuadaNo.moreanimation.compat.animation.InteractionAnimationGuard;
import com.github.QuadaNo.moreanimation.compat.animation.MaidAnimationData;
import com.github.QuadaNo.moreanimation.groom.GroomingSession;
import com.github.QuadaNo.moreanimation.moodvfx.MoodVisualController;
import com.github.QuadaNo.moreanimation.platform.event.EntityLeaveLevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.LevelEvent;
import com.github.QuadaNo.moreanimation.platform.event.LivingDeathEvent;
import com.github.QuadaNo.moreanimation.platform.event.PlayerEvent;
import com.github.QuadaNo.moreanimation.platform.event.ServerStoppingEvent;
import com.github.QuadaNo.moreanimation.platform.event.SubscribeEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskIdle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4140;
import net.minecraft.class_4168;

public final class LeanLookEvent {
    public static final String GROUP = "lean_look";
    public static final String LEFT = "animation.wine_fox.lean_look_left";
    public static final String RIGHT = "animation.wine_fox.lean_look_right";
    /**
     * GAZE_TICKS is the run of consecutive looking ticks that fires a gaze trigger, and
     * REARM_TICKS is the run of looking-away ticks that allows the next one. TEMPT_TICKS is the
     * minimum holding time before a release counts, and GAZE_DISTANCE is compared as a square (4).
     * The dot thresholds apply to unit vectors, and 9.0E-4 is 0.03 squared.
     */
    public static final int DURATION = 100; public static final int GAZE_TICKS = 40; public static final int REARM_TICKS = 5; public static final int TEMPT_TICKS = 60; public static final double GAZE_DISTANCE = 2; public static final double RELEASE_DISTANCE = 3; public static final double PLAYER_LOOK_DOT = .65; public static final double MAID_LOOK_DOT = .5; private static final double STANDING_SPEED_SQR = 9.0E-4;
    /**
     * Entries are created lazily by computeIfAbsent in serverTick and tickPlayers, and are removed
     * on level unload or server stop.
     */
    private static final Map<class_3218, State> LEVELS = new HashMap<>();
    /**
     * MANUAL uses the looser manualSafe check and priority 20. Every other reason uses standing
     * and priority 10.
     */
    public enum TriggerReason { RANDOM_IDLE, MUTUAL_GAZE, TEMPT_ITEM_RELEASE, MANUAL }
    private LeanLookEvent() {}
    /**
     * A maid counts as playing only when its active action is one of the two lean-look keys.
     */
    public static boolean isPlaying(EntityMaid m) { String a=MaidAnimationData.activeAction(m); return LEFT.equals(a) || RIGHT.equals(a); }
    /**
     * Compares the maid's temptation item with the item returned by method_6047 on the player.
     */
    public static boolean isTempting(EntityMaid m, class_1657 p) { return m.getTemptationItem().method_8093(p.method_6047()); }
    // Idle, grounded, unharmed and otherwise unoccupied; not begging for an item the owner is holding.
    private static boolean standing(EntityMaid m) { return m.method_5805() && !m.method_31481() && !m.method_6113() && !m.method_24345() && !m.isMaidInSittingPose() && !m.method_5765() && !m.method_5782() && m.method_24828() && !m.method_5816() && !m.method_60953() && m.method_5968() == null && !m.method_18868().method_18896(class_4140.field_22355) && m.field_6235==0 && m.method_6032() >= m.method_6063()*.3F && !BrokenLegEvent.isMovementSlowed(m) && !m.method_6115() && !m.field_6252 && m.animationId==0 && (m.getTask() instanceof TaskIdle||m.getScheduleDetail()!=class_4168.field_18596) && m.method_5942().method_6357() && m.method_18798().method_37268()<=STANDING_SPEED_SQR && !MaidAnimationData.isTailInteractionActive(m) && !MaidAnimationData.isFaceInteractionActive(m) && !StandingHandEvent.controls(m) && !GroomingSession.controls(m) && !MaidInteractionEvent.isMovementControlled(m) && InteractionAnimationGuard.permitsBody(m,LEFT,10) && !(m.isBegging() && m.method_35057() instanceof class_1657 p && isTempting(m,p)); }
    // Looser check for manually triggered playback.
    private static boolean manualSafe(EntityMaid m) { return m.method_5805() && !m.method_31481() && !m.method_6113() && !m.method_24345() && !m.isMaidInSittingPose() && !m.method_5765() && m.method_5968()==null && !m.method_18868().method_18896(class_4140.field_22355) && m.field_6235==0 && !BrokenLegEvent.isMovementSlowed(m) && !MaidAnimationData.isTailInteractionActive(m) && !MaidAnimationData.isFaceInteractionActive(m) && !StandingHandEvent.controls(m) && !GroomingSession.controls(m) && !MaidInteractionEvent.isMovementControlled(m) && !HugAnimationEvent.isHandHoldConflict(m) && InteractionAnimationGuard.permitsBody(m,LEFT,20); }
    /**
     * Fails when the level's method_8608 flag is set or a lean look is already running. A manual
     * request may start over an active action of priority up to 20. Other reasons need standing
     * and an empty active action, except a tempt release, which may also replace "beg2" once the
     * owner has stopped tempting.
     */
    public static boolean canStart(EntityMaid m, TriggerReason r) { if (m.method_37908().method_8608() || isPlaying(m)) return false; if (r==TriggerReason.MANUAL) return manualSafe(m)&&MaidAnimationData.activePriority(m)<=20; if (!standing(m)) return false; String a=MaidAnimationData.activeAction(m); return a.isEmpty()||(r==TriggerReason.TEMPT_ITEM_RELEASE&&a.equals("beg2")&&m.method_35057() instanceof class_1657 p&&!isTempting(m,p)); }
    /**
     * A manual start gets priority 20 and any other start gets 10. The result of
     * MaidAnimationData.start is returned, so a refused start reports false.
     */
    public static boolean tryStartLeanLook(EntityMaid m, TriggerReason r) { if (!canStart(m,r)) return false; return MaidAnimationData.start(m, m.method_59922().method_43056()?LEFT:RIGHT, DURATION, r==TriggerReason.MANUAL?20:10, false); }
    /**
     * A running lean look is rechecked with the same test that started it: priority 20 means
     * manualSafe, otherwise standing. If that test fails, the animation is stopped. While it keeps
     * playing, the head is turned toward the owner only if that owner is alive, in this level,
     * within the 64 threshold and visible. Gaze tracking then needs a live server-player owner in
     * this level. A tracker is created only on a looking tick and is dropped when ownership
     * changes. It is also dropped once it sits idle at zero ticks and unlatched. The look test
     * also counts ticks during playback, so the latch is what prevents an immediate retrigger.
     */
    public static void serverTick(EntityMaid m) { if (!(m.method_37908() instanceof class_3218 level)) return; if (isPlaying(m)) { boolean ok=MaidAnimationData.activePriority(m)==20?manualSafe(m):standing(m); if(!ok){MaidAnimationData.stop(m);}else{if(m.method_35057() instanceof class_1657 p&&p.method_5805()&&p.method_37908()==level&&m.method_5858(p)<=64&&m.method_6057(p)) m.method_5988().method_6226(p,30,30);} } State st=LEVELS.computeIfAbsent(level,l->new State()); if(!(m.method_35057() instanceof class_3222 p&&p.method_5805()&&p.method_37908()==level&&m.method_5805()&&!m.method_31481())){st.gazes.remove(m.method_5667());return;} Gaze g=st.gazes.get(m.method_5667()); boolean look=standing(m)&&(MaidAnimationData.activeAction(m).isEmpty()||isPlaying(m))&&mutualGaze(m,p); if(g==null){if(!look)return;g=new Gaze(p.method_5667());st.gazes.put(m.method_5667(),g);}else if(!g.owner.equals(p.method_5667())){st.gazes.remove(m.method_5667());return;} if(g.tick(level.method_8510(),look)) tryStartLeanLook(m,TriggerReason.MUTUAL_GAZE); if(!look&&!g.latched&&g.ticks==0)st.gazes.remove(m.method_5667()); }
    // Owner and maid are close and facing each other with clear line of sight.
    public static boolean mutualGaze(EntityMaid m, class_1657 p) { if(m.method_5858(p)>GAZE_DISTANCE*GAZE_DISTANCE)return false; class_243 v=m.method_33571().method_1020(p.method_33571()); if(v.method_1027()<1.0E-4)return false; class_243 n=v.method_1029(); return p.method_5720().method_1026(n)>=PLAYER_LOOK_DOT && class_243.method_1030(m.method_36455(),m.field_6241).method_1026(n.method_1021(-1))>=MAID_LOOK_DOT && p.method_6057(m) && m.method_6057(p); }
    // Triggers the animation on nearby owned maids when the owner stops holding a tempting item after holding it long enough.
    public static void tickPlayers(class_3218 level, List<? extends EntityMaid> loadedMaids) { State st=LEVELS.computeIfAbsent(level,l->new State()); Map<UUID,Boolean> seen=new HashMap<>(); for(EntityMaid m:loadedMaids) if(m.method_5805()&&!m.method_31481()&&m.method_35057() instanceof class_3222 p&&p.method_5805()&&p.method_37908()==level&&p.method_5667().equals(m.method_6139())&&!Boolean.TRUE.equals(seen.get(p.method_5667()))) seen.put(p.method_5667(),isTempting(m,p)); st.held.keySet().removeIf(id->!seen.containsKey(id)); for(class_3222 p:level.method_18456()){Boolean tempting=seen.get(p.method_5667());if(tempting==null)continue;Held h=st.held.computeIfAbsent(p.method_5667(),id->new Held());if(!h.tick(level.method_8510(),tempting))continue;for(EntityMaid m:level.method_8390(EntityMaid.class,p.method_5829().method_1014(3),mm->p.method_5667().equals(mm.method_6139())&&mm.method_5858(p)<=9)) if(!MoodVisualController.suppressHeldRefuse(m)) tryStartLeanLook(m,TriggerReason.TEMPT_ITEM_RELEASE);} }
    /**
     * Holds the Gaze trackers keyed by maid UUID and the Held trackers keyed by player UUID.
     */
    private static final class State { final Map<UUID,Gaze> gazes=new HashMap<>(); final Map<UUID,Held> held=new HashMap<>(); }
    /**
     * Extra calls within one game tick are ignored, and a skipped tick resets all counters. For
     * example, looking on 40 straight ticks returns true on the 40th and sets the latch. Any
     * look-away tick zeroes the count, and only 5 straight look-away ticks clear the latch, so the
     * next trigger needs 40 further looking ticks.
     */
    static final class Gaze { final UUID owner; int ticks; int away; boolean latched; long last=Long.MIN_VALUE; Gaze(UUID owner){this.owner=owner;} boolean tick(long now,boolean look){if(now==last)return false; if(last!=Long.MIN_VALUE&&now!=last+1){ticks=0;away=0;latched=false;} last=now; if(!look){ticks=0; if(++away>=REARM_TICKS)latched=false; return false;} away=0; if(latched)return false; if(++ticks<GAZE_TICKS)return false; latched=true; return true; } }
    /**
     * release compares the previous tick's state with this one, using ticks from before this
     * update. For example, holding for ticks 1 through 60 brings ticks to the cap of 60, and
     * dropping the item on tick 61 returns true. Dropping it after 59 ticks returns false. A
     * missed tick clears the history.
     */
    static final class Held { int ticks; boolean wasTempting; long last=Long.MIN_VALUE; boolean tick(long now,boolean tempting){ if(now==last)return false; if(last!=Long.MIN_VALUE&&now!=last+1){ticks=0;wasTempting=false;} last=now; boolean release=wasTempting&&!tempting&&ticks>=TEMPT_TICKS; ticks=tempting?Math.min(TEMPT_TICKS,ticks+1):0; wasTempting=tempting; return release; } }
    /**
     * Scans every level, because a player's trackers may be stored under any level's State.
     */
    private static void clearPlayer(UUID id){for(State s:LEVELS.values()){s.held.remove(id);s.gazes.values().removeIf(g->g.owner.equals(id));}}
    /**
     * Logout leaves the player's trackers unused, so they are cleared here.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e){clearPlayer(e.getEntity().method_5667());}
    /**
     * A dimension change moves the player to another level, so trackers tied to the old level are
     * discarded.
     */
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e){clearPlayer(e.getEntity().method_5667());}
    /**
     * Acts only on server levels. A departing maid loses its gaze tracker and any running lean
     * look, so the animation does not persist after it leaves.
     */
    @SubscribeEvent public static void leave(EntityLeaveLevelEvent e){if(!(e.getLevel() instanceof class_3218 l))return; if(e.getEntity() instanceof class_1657 p)clearPlayer(p.method_5667()); if(e.getEntity() instanceof EntityMaid m){State s=LEVELS.get(l);if(s!=null)s.gazes.remove(m.method_5667());if(isPlaying(m))MaidAnimationData.stop(m);}}
    /**
     * Mirrors leave for deaths, returning early when method_8608 is set. The State is looked up
     * through the maid's current level.
     */
    @SubscribeEvent public static void death(LivingDeathEvent e){if(e.getEntity().method_37908().method_8608())return;if(e.getEntity() instanceof class_1657 p)clearPlayer(p.method_5667()); if(e.getEntity() instanceof EntityMaid m){State s=LEVELS.get(m.method_37908());if(s!=null)s.gazes.remove(m.method_5667());if(isPlaying(m))MaidAnimationData.stop(m);}}
    /**
     * Unload drops one level's State, and stopping clears every State, so no level objects are
     * kept after shutdown.
     */
    @SubscribeEvent public static void unload(LevelEvent.Unload e){if(e.getLevel() instanceof class_3218 l)LEVELS.remove(l);}@SubscribeEvent public static void stopping(ServerStoppingEvent e){LEVELS.clear();}
}
