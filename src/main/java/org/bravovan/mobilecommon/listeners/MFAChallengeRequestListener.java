/*
 * Single no-argument callback for an MFA challenge request event.
 */
package org.bravovan.mobilecommon.listeners;

public interface MFAChallengeRequestListener
{
    void onMFAChallengeRequest();
}
