/*
 * Runs four startup tasks strictly in sequence, each completion listener starting the next. The
 * order is popup content, then configuration, then the merchant logo list (only when the cached
 * logos have expired), then promotions. The last step launches the main view and closes the
 * splash. Every task has its progress dialog forced hidden. The screen also fills
 * KeysAndCodes.ActivityClasses, which other screens use to resolve activity classes by name.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.bravovan.mobilecommon.data.ConfigurationInfo;
import org.bravovan.mobilecommon.data.MerchantLogoInfo;
import org.bravovan.mobilecommon.shared.ConfigurationInfoUtility;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.MerchantLogoCache;
import org.bravovan.mobilecommon.shared.MerchantLogoInfoUtility;
import org.bravovan.mobilecommon.tasks.LoadConfigTask;
import org.bravovan.mobilecommon.tasks.MerchantLogoListTask;
import org.bravovan.mobilecommon.tasks.StaticTask;
import org.bravovan.mobilecommon.tasks.StaticTaskTypes;
import org.bravovan.mobilecommon30minus.shared.KeysAndCodes;
import org.bravovan.mobilecommon30minus.shared.activityIntentClasses;

public class SplashScreen extends org.bravovan.mobilecommon.ui.SplashScreen
{

    private LoadConfigTask _configTask;
    private MerchantLogoListTask _logoListTask;
    private StaticTask _popupTask;
    private StaticTask _promotionTask;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This must run before anything looks up a class by name, including the "MainView" lookup
        // at the end of the chain.
        KeysAndCodes.ActivityClasses = new activityIntentClasses(getApplicationContext()).getClasses();

        _promotionTask = new StaticTask(SplashScreen.this, StaticTaskTypes.Promotions);
        _promotionTask.setForceHiddenProgressDialog(true);
        _promotionTask.setStaticTaskCompleteListener(new StaticTask.OnStaticTaskCompleteListener()
        {

            public void onStaticTaskComplete(String title, String subtext, String content,
                                             StaticTaskTypes requestType)
            {
                // Promotion content is stored before MainView starts. Calling finish removes the
                // splash from the back stack.
                DataCache.set("mobilecommon30minusPromotionData", content, 0);
                startActivity(new Intent(SplashScreen.this, KeysAndCodes.ActivityClasses.get("MainView")));
                finish();
            }
        });


        _popupTask = new StaticTask(SplashScreen.this, StaticTaskTypes.PopUp);
        _popupTask.setForceHiddenProgressDialog(true);
        _popupTask.setStaticTaskCompleteListener(new StaticTask.OnStaticTaskCompleteListener()
        {

            public void onStaticTaskComplete(String title, String subtext, String content,
                                             StaticTaskTypes requestType)
            {

                DataCache.set("mobilecommon30minusPopupData", content, 0);
                // _configTask is assigned further down, before _popupTask.execute runs, so the
                // field is set by the time this listener fires.
                _configTask.execute();
            }
        });


        _configTask = new LoadConfigTask(this);
        _configTask.setForceHiddenProgressDialog(true);
        _configTask.setOnLoadConfigCompleteListener(new LoadConfigTask.onLoadConfigCompleteListener()
        {

            public void onLoadConfigComplete(ConfigurationInfo result)
            {
                // Stored under the same "ConfigurationInfo" key that PayPalView reads.
                DataCache.set("ConfigurationInfo", ConfigurationInfoUtility.SerializeConfigurationInfo(result), 0);

                // The logo list is fetched only when the cached logo key has expired; otherwise
                // the chain skips straight to promotions.
                if (MerchantLogoCache.keyIsExpired("mobilecommonMerchantLogos"))
                    _logoListTask.execute();
                else
                    _promotionTask.execute();

            }
        });


        _logoListTask = new MerchantLogoListTask(SplashScreen.this);
        _logoListTask.setOnMerchantLogoListTaskListener(new MerchantLogoListTask.OnMerchantLogoListTaskCompleteListener()
        {

            public void onMerchantLogoListTaskComplete(ArrayList<MerchantLogoInfo> result)
            {

                // A null result leaves the old logo cache as it is. Otherwise all logo entries are
                // cleared and the new list is stored, and any exception while writing is swallowed
                // so the chain still continues.
                if (result != null)
                {
                    try
                    {
                        MerchantLogoCache.clearAll();
                        MerchantLogoCache.set("mobilecommonMerchantLogos", MerchantLogoInfoUtility.SerializeMerchantLogoInfoList(result), 0);
                    }
                    catch (Exception e)
                    {
                    }
                }

                _promotionTask.execute();
            }
        });

        // Starts the chain only after every task and listener above has been built, because each
        // listener calls execute on a later task's field.
        _popupTask.execute();
    }
}
