/*
 * Produces the main menu list, preferring a JSON copy kept in DataCache and otherwise building it
 * from a string-array resource. The build keeps optional features only when their switches allow
 * them. The built list is written back to DataCache, so later calls return that copy and ignore
 * resource or configuration changes until the entry is replaced.
 */
package org.bravovan.mobilecommon.shared;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.ConfigurationInfo;
import org.bravovan.mobilecommon.data.MainMenuItem;

public class MenuUtility {
	
	public static ArrayList<MainMenuItem> GetMainMenu(Context context)
	{
		Gson gson = new Gson(); 
		Type listType = new TypeToken<ArrayList<MainMenuItem>>() {}.getType();
		// A null cached value makes fromJson return null, which triggers the rebuild below.
		ArrayList<MainMenuItem> menuItems= gson.fromJson((String)DataCache.get(KeysAndCodes.CacheKeys.MainMenuItems), listType);
		if (menuItems==null)
		{
			String [] menuItemData = context.getResources().getStringArray(R.array.ui_MainMenuItems);
			menuItems = new ArrayList<MainMenuItem>();
			
			// each entry is either a display name or "name_drawable_adapterItemId"
			for (String menuData : menuItemData)
			{
				String drawableName="";
				String adapterItemId="";
				
				if( menuData.contains("_") )
				{
					// Only the first three parts are used, so names cannot themselves contain
					// underscores. An entry with an underscore but fewer than three parts fails
					// with an index error.
					String [] splitMenuData = menuData.split("_");
					menuData = splitMenuData[0];
					drawableName = splitMenuData[1];
					adapterItemId = splitMenuData[2];
				}
				
				int drawableId = 0;
				if (!drawableName.equalsIgnoreCase(""))
				{
					// getIdentifier returns 0 when no drawable of that name exists, which is the
					// same value used for entries with no drawable.
					drawableId = context.getResources().getIdentifier(context.getPackageName()+":drawable/" + drawableName, null, null);	
				}
			
				MainMenuItem menuItem = new MainMenuItem(menuData, drawableId,adapterItemId);
				
				if (menuItem.getAdapterItemId().equalsIgnoreCase("billpay")){
					// Feature switches are string resources. Boolean.parseBoolean is true only for
					// "true" in any letter case, so any other text hides the item.
					if (Boolean.parseBoolean(context.getResources().getString(R.string.appdata_EnableBillPay)))
					{
						menuItems.add(menuItem);
					}
				}
				else if (menuItem.getAdapterItemId().equalsIgnoreCase("sendmoney")){
					if (Boolean.parseBoolean(context.getResources().getString(R.string.appdata_EnablePayPal)))
					{					
						menuItem.setBodyImage(R.drawable.pp_powerby_fc_small);
						menuItems.add(menuItem);
					}
				}
				else if (menuItem.getAdapterItemId().equalsIgnoreCase("loan")){
					if (Boolean.parseBoolean(context.getResources().getString(R.string.appdata_EnableLoanApplications)))
					{
						menuItems.add(menuItem);
					}
				}
				else if (menuItem.getAdapterItemId().equalsIgnoreCase("geezeo")){
					
					ConfigurationInfo configInfo = ConfigurationInfoUtility.DeserializeConfigurationInfo((String) DataCache.get("ConfigurationInfo"));
					// The geezeo item needs a cached ConfigurationInfo with a PFM display name.
					// That name replaces the label when it is longer than two characters, and the
					// item is added only if PFM is enabled and appdata_EnableGeezeo is true.
					if (configInfo != null && configInfo.getPFMDisplayName() != null)
					{
				
					if (configInfo.getPFMDisplayName().length() >2)
					{
						menuItem.setDisplayName(configInfo.getPFMDisplayName());
					}	
					
					if (configInfo.IsPFMEnabled())
					{
						if  (Boolean.parseBoolean(context.getResources().getString(R.string.appdata_EnableGeezeo)))
						{
							menuItems.add(menuItem);
						}
					}
					}
				}
				else if (menuItem.getAdapterItemId().equalsIgnoreCase("qa")){
					// The qa item is shown only in debuggable builds.
					if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)==ApplicationInfo.FLAG_DEBUGGABLE){
						menuItems.add(menuItem);
					}
				}
				else if (menuItem.getAdapterItemId().equalsIgnoreCase("remotedeposit")){
					if (Boolean.parseBoolean(context.getResources().getString(R.string.appdata_EnableRemoteDeposit)))
					{
						menuItems.add(menuItem);
					}
				}
				else
				{
				// Items with any other adapter id are always included.
				menuItems.add(menuItem);
				}
				
			}
			
			
			DataCache.set(KeysAndCodes.CacheKeys.MainMenuItems, gson.toJson(menuItems), 0);
		}
		return menuItems;
	}

}
