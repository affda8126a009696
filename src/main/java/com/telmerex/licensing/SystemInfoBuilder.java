package com.telmerex.licensing;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the facts of this machine into a {@link SystemInfo}.
 */
public class SystemInfoBuilder
{
    private static final Logger LOG = LoggerFactory.getLogger(SystemInfoBuilder.class);

    /**
     * @return this machine's host name and number of CPUs; an empty host name when it cannot be read
     */
    public SystemInfo getSystemInfo()
    {
        String hostName = "";
        try
        {
            hostName = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            LOG.warn("Could not read the host name of this machine", e);
        }
        return new SystemInfo(hostName, Runtime.getRuntime().availableProcessors());
    }
}
