package com.evtanix.performancemonitor.securitymode;

/**
 * Settings of the security mode handed to the performance monitor through EntryParameter.
 */
public class SecurityModeConfig {
}
