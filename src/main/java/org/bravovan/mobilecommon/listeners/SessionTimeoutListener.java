/*
 * Single no-argument callback interface for a session timeout event.
 */
package org.bravovan.mobilecommon.listeners;

public interface SessionTimeoutListener
{
    void onSessionTimeout();
}
