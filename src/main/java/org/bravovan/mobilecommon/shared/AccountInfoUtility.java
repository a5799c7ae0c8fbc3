/*
 * Static helpers that filter account lists by type and convert account and member objects and
 * lists to and from JSON with Gson. Each conversion builds a fresh Gson and swallows any
 * exception, so serializers return an empty string and deserializers return null on failure.
 * Callers must check for those values rather than catch. List deserializers pass a TypeToken so
 * that elements come back as the declared element type.
 */
package org.bravovan.mobilecommon.shared;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.MemberInfo;

public class AccountInfoUtility
{
    /**
     * When the list is null or empty, or the filter is empty, the same list object is returned
     * unfiltered. Otherwise a new list keeps items whose lowercased type occurs anywhere inside
     * the lowercased filter. A filter of Checking,Savings keeps types savings and CHECKING, and
     * also a fragment such as ing or an empty type. A null filter with a non-empty list throws.
     */
    public static ArrayList<AccountInfo>FilterByType(ArrayList<AccountInfo> accountInfos, String typeFilter)
    {
        //if filter is empty return accountinfos
        if(accountInfos == null || accountInfos.size() <= 0 || typeFilter.equalsIgnoreCase(""))
            return accountInfos;
        //else return filtered select
        else
        {
            ArrayList<AccountInfo> filteredItems = new ArrayList<AccountInfo>();
            
            for(AccountInfo item : accountInfos)
            {
                //case insensitive compares
                if(typeFilter.toLowerCase().contains(item.getType().toLowerCase()))
                    filteredItems.add(item);
            }
            return filteredItems;
        }
        
    }
    
    
    /**
     * An exception during toJson leaves the empty-string default; a null list serializes to Gson's
     * null literal text.
     */
    public static String SerializeAccountInfoList(ArrayList<AccountInfo> accountInfoObjectList)
    {
        Gson g = new Gson();
        
        String accountInfoSerialized = "";
        try
        {
            accountInfoSerialized = g.toJson(accountInfoObjectList);
        }
        catch (Exception e) { }
        finally
        {
            g = null;
        }
        return accountInfoSerialized;
    }
    
    
    public static ArrayList<AccountInfo> DeserializeAccountInfoList(String accountInfoObjectListSerialized)
    {
        ArrayList<AccountInfo> accountInfoObjectList = null;
        Gson g = new Gson();
        
        // The anonymous TypeToken subclass keeps the generic element type at runtime; without it
        // Gson would build generic maps instead of AccountInfo elements.
        Type accountInfoObjectListType = new TypeToken<ArrayList<AccountInfo>>() {}.getType();
        
        try
        {
            // Malformed JSON is caught and yields null, and Gson also returns null for null or
            // empty input.
            accountInfoObjectList = (ArrayList<AccountInfo>)g.fromJson(accountInfoObjectListSerialized, accountInfoObjectListType);
            
        }
        catch (Exception e) { }
        finally
        {
            g = null;
        }
        return accountInfoObjectList;
    }
    
    
    public static String SerializeAccountInfo(AccountInfo accountInfoObject)
    {
        Gson g = new Gson();
        
        String accountInfoSerialized = "";
        try
        {
            accountInfoSerialized = g.toJson(accountInfoObject);
        }
        catch (Exception e) { }
        finally
        {
            g = null;
        }
        return accountInfoSerialized;
    }
    
    
    /**
     * Returns null when the text is not valid AccountInfo JSON.
     */
    public static AccountInfo DeserializeAccountInfo(String accountInfoObjectSerialized)
    {
        AccountInfo accountInfoObject = null;
        Gson g = new Gson();
        
        try
        {
            accountInfoObject = g.fromJson(accountInfoObjectSerialized, AccountInfo.class);
            
        }
        catch (Exception e) { }
        finally
        {
            g = null;
        }
        return accountInfoObject;
    }
    
    
    public static String SerializeMemberInfoList(ArrayList<MemberInfo> memberInfoObjectList)
    {
        Gson g = new Gson();
        
        String memberInfoListSerialized = "";
        try
        {
        	memberInfoListSerialized = g.toJson(memberInfoObjectList);
        }
        catch (Exception e) { }
        finally
        {
            g = null;
        }
        return memberInfoListSerialized;
    }
    
    
    /**
     * Follows the same list pattern for members; despite the variable's name, the TypeToken
     * targets an ArrayList of MemberInfo.
     */
    public static ArrayList<MemberInfo> DeserializeMemberInfoList(String memberInfoObjectListSerialized)
    {
        ArrayList<MemberInfo> memberInfoObjectList = null;
        Gson g = new Gson();
        
        Type accountInfoObjectListType = new TypeToken<ArrayList<MemberInfo>>() {}.getType();
        
        try
        {
            memberInfoObjectList = (ArrayList<MemberInfo>)g.fromJson(memberInfoObjectListSerialized, accountInfoObjectListType);
            
        }
        catch (Exception e) { }
        finally
        {
            g = null;
        }
        return memberInfoObjectList;
    }
    
    
    public static String SerializeMemberInfo(MemberInfo memberInfoObject)
    {
        Gson g = new Gson();
        
        String memberInfoSerialized = "";
        try
        {
        	memberInfoSerialized = g.toJson(memberInfoObject);
        }
        catch (Exception e) { }
        finally
        {
            g = null;
        }
        return memberInfoSerialized;
    }
    
    
    
    public static MemberInfo DeserializeMemberInfo(String memberInfoObjectSerialized)
    {
    	MemberInfo memberInfoObject = null;
        Gson g = new Gson();
        
        try
        {
        	memberInfoObject = g.fromJson(memberInfoObjectSerialized, MemberInfo.class);
            
        }
        catch (Exception e) { }
        finally
        {
            g = null;
        }
        return memberInfoObject;
    }
}
