/*
 * Tests the two license trackers with real timers. Each test starts a tracker with a 20 ms
 * interval and a handler that puts every event it gets into a queue, then takes events from that
 * queue on the test thread. The file tracker is driven by changing and then deleting a temporary
 * file, while the time tracker ticks by itself. Each test ends by removing the handler, the only
 * listener, which stops the tracker's timer, and then checks that no further event arrives.
 */
package com.sdl.delivery.licensing.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URL;
import java.time.Instant;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseTrackerTest
{
    /**
     * Short, so that several ticks fit in the waits below, whose lengths are multiples of it.
     */
    private static final long INTERVAL = 20L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled on the tracker's timer thread and read on the test thread, so a blocking queue
     * carries the hand-off.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    private final LicenseEventHandler handler = new LicenseEventHandler()
    {
        @Override
        public void recheckLicenseTime(LicenseTimeEvent licenseTimeEvent)
        {
            events.add(licenseTimeEvent);
        }

        @Override
        public void recheckLicenseFile(LicenseFileEvent licenseFileEvent)
        {
            events.add(licenseFileEvent);
        }
    };

    private Object nextEvent() throws InterruptedException
    {
        // Waits up to 10 seconds so that a slow machine does not fail the test, and null means no
        // event came.
        Object event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no event arrived", event);
        return event;
    }

    private void assertNoMoreEvents(LicenseTracker tracker) throws InterruptedException
    {
        tracker.removeListener(handler);
        // An event already being sent may still land; none may follow it.
        Thread.sleep(5 * INTERVAL);
        // Drops anything sent by a check that was already running, then waits 10 intervals, 200
        // ms, for any later event.
        events.clear();
        assertNull(events.poll(10 * INTERVAL, TimeUnit.MILLISECONDS));
    }

    @Test
    public void fileTrackerReportsModificationAndRemoval() throws Exception
    {
        File file = folder.newFile("license.xml");
        URL url = file.toURI().toURL();
        LicenseFileTracker tracker = LicenseFileTracker.createInstance(url, handler, INTERVAL);

        // Moving the time 10 seconds ahead makes the next check read a value unlike the one stored
        // at creation, so it sends MODIFIED and stores the new value.
        file.setLastModified(file.lastModified() + 10_000L);
        LicenseFileEvent modified = (LicenseFileEvent) nextEvent();
        assertEquals(LicenseFileEvent.Kind.MODIFIED, modified.getKind());
        assertEquals(url, modified.getLicenseUrl());

        // Once the file is gone, opening it fails, so the tracker stops itself and sends REMOVED
        // once.
        file.delete();
        assertEquals(LicenseFileEvent.Kind.REMOVED, ((LicenseFileEvent) nextEvent()).getKind());
        assertNoMoreEvents(tracker);
    }

    @Test
    public void timeTrackerSendsTheExpiryUntilRemoved() throws Exception
    {
        Instant expiry = Instant.now().plusSeconds(3600);
        LicenseTimeTracker tracker = LicenseTimeTracker.createInstance(expiry, handler, INTERVAL);
        // Two ticks in a row carry the same expiry, which shows the event is sent on every
        // interval.
        assertEquals(expiry, ((LicenseTimeEvent) nextEvent()).getLicenseExpiration());
        assertEquals(expiry, ((LicenseTimeEvent) nextEvent()).getLicenseExpiration());
        assertNoMoreEvents(tracker);
    }
}
