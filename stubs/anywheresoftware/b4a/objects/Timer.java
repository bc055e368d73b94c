// Stand-in for the absent runtime library: a timer that raises <name>_tick on the main thread.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class Timer {
    private BA ba;
    private String eventName;
    private long interval;
    private ScheduledFuture<?> future;
    private int generation; // bumped on every start/stop so that stale ticks are dropped

    public void Initialize(BA ba, String eventName, long intervalMs) {
        setEnabled(false);
        this.ba = ba;
        this.eventName = eventName.toLowerCase() + "_tick";
        this.interval = intervalMs;
    }

    public synchronized void setEnabled(boolean enabled) {
        if (!enabled) {
            generation++;
            if (future != null) future.cancel(false);
            future = null;
        } else if (future == null && ba != null) {
            int gen = ++generation;
            AtomicBoolean queued = new AtomicBoolean(); // at most one tick waits for the main thread
            long ms = Math.max(1, interval);
            future = BA.scheduler.scheduleAtFixedRate(() -> {
                if (queued.compareAndSet(false, true)) BA.runOnMain(() -> {
                    queued.set(false);
                    if (isCurrent(gen)) ba.raiseEvent(this, eventName);
                });
            }, ms, ms, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized boolean isCurrent(int gen) {
        return future != null && generation == gen;
    }
}
