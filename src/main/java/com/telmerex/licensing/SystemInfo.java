package com.telmerex.licensing;

/**
 * Facts about the system the licensed program runs on.
 */
public class SystemInfo
{
    private final String hostName;
    private final int cpuCount;

    /**
     * @param hostName this machine's host name
     * @param cpuCount this machine's number of CPUs
     */
    public SystemInfo(String hostName, int cpuCount)
    {
        this.hostName = hostName;
        this.cpuCount = cpuCount;
    }

    /**
     * @return this machine's host name
     */
    public String getHostName()
    {
        return hostName;
    }

    /**
     * @return this machine's number of CPUs
     */
    public int getCpuCount()
    {
        return cpuCount;
    }
}
