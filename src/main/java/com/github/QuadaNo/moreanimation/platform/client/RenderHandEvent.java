/*
 * Cancellable event with no fields; its only state is the canceled flag it inherits.
 */
package com.github.QuadaNo.moreanimation.platform.client;

import com.github.QuadaNo.moreanimation.platform.event.EventBus;

public final class RenderHandEvent extends EventBus.Cancellable {
}
