/*
 * Gives a slap combo timeout twice: as 40 ticks and as the same span in milliseconds, 2000 at 20
 * ticks per second.
 */
package com.github.QuadaNo.moreanimation.compat.network;

public final class SlapComboTiming{
public static final int TIMEOUT_TICKS=40;
public static final long TIMEOUT_MS=2000L;
private SlapComboTiming(){}
}
