/*
 * Shows the splash layout and places the version label at a height set by a resource fraction of
 * the display, then prepares shared state. MerchantLogoCache and DataCache receive the application
 * context before DataCache.clearAll empties the data cache. When no network is available, a dialog
 * is shown through DialogUtility with the "FINISH" tag. Any exception raised inside the try block
 * is only printed.
 */
package org.bravovan.mobilecommon.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.MerchantLogoCache;
import org.bravovan.mobilecommon.shared.NetworkUtility;

public class SplashScreen extends BaseView{
    
	private TextView txtVersion = null;
 	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        // Bottom padding is the display height times the fraction stored as a string resource; for
        // example, 800 px × 0.1 gives 80 px.
        int versionBottomPadding = (int)((display.getHeight() * Float.parseFloat(getResources().getString(R.string.appdata_SplashScreenVersionVerticalOffset)))); 
         
        txtVersion = (TextView)findViewById(R.id.txtVersion);
        txtVersion.setPadding(0, 0, 0, versionBottomPadding);

        try {
			// Does the package Info exist?  If so, then add the version number to the resource string
			if(this.getPackageManager().getPackageInfo(this.getPackageName(), 0) != null){
				// The label joins the version prefix text and the version resource with one space.
				txtVersion.setText(getResources().getString(R.string.ui_ApplicationVersionText) + " " + getResources().getString(R.string.appdata_ApplicationVersion));
			}else{
				txtVersion.setText(getResources().getString(R.string.appdata_ApplicationVersion));				
			}
    		
    		IntializeStartUp();
    		
    		// The MerchantLogoCache needs the context of the application
    		MerchantLogoCache.setContext(this.getApplicationContext());
    		// The context is set before clearAll so the cache has it available; clearing here
    		// means each splash start begins with an empty data cache.
    		DataCache.setContext(this.getApplicationContext());
    		DataCache.clearAll();
    		
    		if(!NetworkUtility.isNetworkAvailable(this.getApplicationContext())){
    			DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_NoNetworkAvailable), "FINISH");
    		}
    	} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();
    	} catch(Exception e){ e.printStackTrace();}
    }
}
