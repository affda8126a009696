package com.sdl.delivery.licensing.events;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Checks something of the license every interval on a daemon thread, so that it never keeps the
 * host program alive, and tells its listeners. Checking stops when no listener is left.
 */
public abstract class LicenseTracker
{
    private final List<LicenseEventHandler> listeners = new CopyOnWriteArrayList<>();
    private final Timer timer = new Timer(getClass().getSimpleName(), true);

    /**
     * @param handler the first listener
     */
    protected LicenseTracker(LicenseEventHandler handler)
    {
        listeners.add(handler);
    }

    /**
     * Starts checking; the first check runs one interval from now.
     *
     * @param intervalMillis the time between two checks
     */
    protected void start(long intervalMillis)
    {
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                check();
            }
        }, intervalMillis, intervalMillis);
    }

    /**
     * One check, run on the tracker's thread.
     */
    protected abstract void check();

    /**
     * @return the listeners to tell
     */
    protected List<LicenseEventHandler> getListeners()
    {
        return listeners;
    }

    /**
     * Stops checking.
     */
    protected void stop()
    {
        timer.cancel();
    }

    /**
     * Sends no more events to the handler; with no listener left, checking stops.
     *
     * @param handler the listener to remove
     */
    public void removeListener(LicenseEventHandler handler)
    {
        listeners.remove(handler);
        if (listeners.isEmpty())
        {
            stop();
        }
    }
}
