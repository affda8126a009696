package com.sdl.delivery.licensing.events;

import com.telmerex.licensing.LicenseException;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the license file every interval and tells its listeners when it was modified, or once
 * when it was removed, after which checking stops.
 */
public class LicenseFileTracker extends LicenseTracker
{
    private static final Logger LOG = LoggerFactory.getLogger(LicenseFileTracker.class);

    private final URL licenseUrl;
    private long lastModified;

    private LicenseFileTracker(URL licenseUrl, LicenseEventHandler handler, long lastModified)
    {
        super(handler);
        this.licenseUrl = licenseUrl;
        this.lastModified = lastModified;
    }

    /**
     * Starts tracking the license file; the first check runs one interval from now.
     *
     * @param licenseUrl the license file
     * @param handler the listener
     * @param intervalMillis the time between two checks
     * @return the running tracker
     * @throws LicenseException when the license file cannot be reached
     */
    public static LicenseFileTracker createInstance(URL licenseUrl, LicenseEventHandler handler, long intervalMillis) throws LicenseException
    {
        if (licenseUrl == null)
        {
            throw new LicenseException("Cannot track the license file: no license file given");
        }
        LicenseFileTracker tracker;
        try
        {
            tracker = new LicenseFileTracker(licenseUrl, handler, readLastModified(licenseUrl));
        }
        catch (IOException e)
        {
            throw new LicenseException("Cannot track the license file " + licenseUrl, e);
        }
        tracker.start(intervalMillis);
        return tracker;
    }

    private static long readLastModified(URL url) throws IOException
    {
        URLConnection connection = url.openConnection();
        long modified = connection.getLastModified();
        // Opening the stream fails when the file can no longer be reached.
        connection.getInputStream().close();
        return modified;
    }

    @Override
    protected void check()
    {
        LicenseFileEvent event = null;
        try
        {
            long modified = readLastModified(licenseUrl);
            if (modified != lastModified)
            {
                lastModified = modified;
                event = new LicenseFileEvent(LicenseFileEvent.Kind.MODIFIED, licenseUrl);
            }
        }
        catch (IOException e)
        {
            LOG.debug("License file {} can no longer be reached", licenseUrl, e);
            stop();
            event = new LicenseFileEvent(LicenseFileEvent.Kind.REMOVED, licenseUrl);
        }
        if (event != null)
        {
            for (LicenseEventHandler listener : getListeners())
            {
                listener.recheckLicenseFile(event);
            }
        }
    }
}
