/* Stand-in for the maid mod's Fabric port CancellableEvent: a cancel flag. */
package cn.sh1rocu.touhoulittlemaid.api.event;

public class CancellableEvent {
    private boolean canceled;

    public boolean isCanceled() {
        return this.canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
