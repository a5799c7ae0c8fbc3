/*
 * Converts a single bill pay frequency item to and from JSON, using a new Gson per call and
 * swallowing errors.
 */
package org.bravovan.mobilecommon.shared;

import com.google.gson.Gson;

import org.bravovan.mobilecommon.data.BillPayFrequencyItem;

public class BillPayFrequencyItemUtility
{
    public static String SerializeBillPayFrequencyItem(BillPayFrequencyItem billPayFrequencyObject)
    {
        Gson g = new Gson();
        
        String billPayFrequencyObjectSerialized = "";
        try
        {
            billPayFrequencyObjectSerialized = g.toJson(billPayFrequencyObject);
        }
        catch (Exception e) { }
        finally
        {
            g = null;
        }
        return billPayFrequencyObjectSerialized;
    }
    
    
    /**
     * Returns null for malformed, null or empty input, since the parse exception is caught and
     * Gson yields null for no content. Serialization falls back to an empty string instead.
     */
    public static BillPayFrequencyItem DeserializeBillPayFrequencyItem(String billPayFrequencyObjectSerialized)
    {
        BillPayFrequencyItem billPayFrequencyObject = null;
        Gson g = new Gson();
        
        try
        {
            billPayFrequencyObject = g.fromJson(billPayFrequencyObjectSerialized, BillPayFrequencyItem.class);
            
        }
        catch (Exception e) { }
        finally
        {
            g = null;
        }
        return billPayFrequencyObject;
    }
}
