/*
 * Narrows a list of adapter items to those whose group name appears within a given group name
 * string.
 */
package org.bravovan.mobilecommon.shared;

import java.util.ArrayList;

import org.bravovan.mobilecommon.adapters.IAdapter;

public class ListItemAdapterUtility {
	public static ArrayList<IAdapter> FilterByGroupName(ArrayList<IAdapter> listItems,String groupName)
	{
		if (listItems!= null && listItems.size()>0 && !groupName.equalsIgnoreCase(""))
		{
			ArrayList<IAdapter> newListItems = new ArrayList<IAdapter>();
			for(IAdapter item : listItems)
			{
				// The match is case-insensitive and checks that groupName contains the item's
				// group, so "Savings,Checking" keeps an item grouped "checking".
				if (groupName.toLowerCase().contains(item.getGroupName().toLowerCase()))
				{
					newListItems.add(item);				
				}
			}
			listItems = newListItems;
		}
		return listItems;
	}


}
