/*
 * Keeps one process-wide set of bill pay frequency entries and answers lookups from it. Each entry
 * is a code and a description joined by an underscore. InitializeCodes must run first; until then
 * lookups return an empty string and the item list is empty.
 */
package org.bravovan.mobilecommon.shared;

import java.util.ArrayList;

import org.bravovan.mobilecommon.data.BillPayFrequencyItem;

public class BillPayFrequencyUtility
{

	private String[] _freqcodes = null;
	
	private static BillPayFrequencyUtility frequencyCodeEnum = null;
	
	//don't allow public instantiation
	protected BillPayFrequencyUtility(String[] freqcodes)
    {
    	_freqcodes = freqcodes;
    }

	protected  String[] FrequencyCodes() { return _freqcodes; }

	/**
	 * Splits each entry at its first underscore and compares codes ignoring case, so for W_Weekly
	 * the code W yields Weekly. An entry without an underscore throws inside the loop; the
	 * exception is caught, which ends the search with an empty result.
	 */
	public static String GetFrequencyCodeDescription(String FrequencyCode)
    {
        String retVal = "";

        try
        {
	        if(frequencyCodeEnum != null)
	        {
		        for (int i = 0; i < frequencyCodeEnum.FrequencyCodes().length; i++)
		        {
		            String freqcode = frequencyCodeEnum.FrequencyCodes()[i].substring(0, frequencyCodeEnum.FrequencyCodes()[i].indexOf("_"));
		            String freqdescript = frequencyCodeEnum.FrequencyCodes()[i].substring(frequencyCodeEnum.FrequencyCodes()[i].indexOf("_") + 1);

		            if (freqcode.equalsIgnoreCase(FrequencyCode))
		            {
		                retVal = freqdescript;
		                break;
		            }
		        }
	        }
        }
        catch (Exception e){}
        
        return retVal;
    }
	
	/**
	 * Only the first call takes effect, and later arrays are ignored.
	 */
	public static void InitializeCodes(String[] freqcodes)
	{
		if(frequencyCodeEnum == null)
		{
			frequencyCodeEnum = new BillPayFrequencyUtility(freqcodes);
		}
	}
    
    /**
     * Builds a fresh item per entry in array order. A description keeps any later underscores, and
     * an entry without an underscore throws out of this method, since there is no catch here.
     */
    public static ArrayList<BillPayFrequencyItem> GetBillPayFreqncyItems()
    {
        ArrayList<BillPayFrequencyItem> retVal = new ArrayList<BillPayFrequencyItem>();

       
        if(frequencyCodeEnum != null)
        {
	        for (int i = 0; i < frequencyCodeEnum.FrequencyCodes().length; i++)
	        {
	            String freqcode = frequencyCodeEnum.FrequencyCodes()[i].substring(0, frequencyCodeEnum.FrequencyCodes()[i].indexOf("_"));
	            String freqdescript = frequencyCodeEnum.FrequencyCodes()[i].substring(frequencyCodeEnum.FrequencyCodes()[i].indexOf("_") + 1);
	    
	            retVal.add(new BillPayFrequencyItem(freqcode, freqdescript));
	        }
        }
        return retVal;
    }
   
}
