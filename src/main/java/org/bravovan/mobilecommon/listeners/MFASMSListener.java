/*
 * Callback that receives the code MFASMSReceiver extracts from each matching SMS.
 */
package org.bravovan.mobilecommon.listeners;

public interface MFASMSListener
{
    void onMFASMSReceived(String message);
}
