/*
 * Reads incoming SMS PDUs from the intent's pdus extra and keeps only messages whose sender
 * matches a configured resource string. It then runs a configured regex over each body. The first
 * capture group of each match, if non-empty, goes to the listener set through setMFSSMSListener;
 * with no listener set, the codes are dropped. Any exception, including a missing pdus extra, is
 * swallowed and ends processing.
 */
package org.bravovan.mobilecommon.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.listeners.MFASMSListener;

public class MFASMSReceiver extends BroadcastReceiver
{
    protected MFASMSListener _smsListener;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // ---get the SMS message passed in---
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;
            String str = "";
            if (bundle != null)
            {
                // ---retrieve the SMS message received---
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < msgs.length; i++)
                {
                    // Each PDU is matched on its own, so a multi-part SMS is searched part by part
                    // rather than as one joined body.
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String SmsSenderAddr = msgs[i].getOriginatingAddress().trim();
                    str = msgs[i].getMessageBody().toString().trim();

                    if(SmsSenderAddr.equalsIgnoreCase(context.getResources().getString(R.string.appdata_MFASMSSenderCode)))
                    {
                        Pattern p = Pattern.compile(context.getResources().getString(R.string.appdata_MFASMSMessagePattern));
                        Matcher m = p.matcher(str);
                        // Every match fires the listener, so a body that matches twice delivers
                        // two codes. The pattern needs at least one capture group, or group(1)
                        // throws and ends the receive silently.
                        while (m.find())
                        {
                            str = m.group(1);
                            if(str != null && !str.equalsIgnoreCase("")) {
                                if (_smsListener != null)
                                    _smsListener.onMFASMSReceived(str); //return answer code
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    public void setMFSSMSListener(MFASMSListener smsListener)
    {_smsListener = smsListener;}
}
