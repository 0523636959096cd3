/*
 * Causes that each hold their own crying time window per maid.
 */
package com.github.QuadaNo.moreanimation.compat.event;

public enum CryReason { DAMAGE_ACCUMULATION, FACE_SLAP, SEVERE_INJURY, RESTRAINT, MANUAL }
