/*
 * Holds five text fields from a remote deposit response. Each field starts as an empty string
 * rather than null, has a plain getter and setter, and feeds one check for whether every field is
 * still empty.
 */
package org.bravovan.mobilecommon.data;

public class RemoteDepositInfo implements IData
{
    private String EUA = "";
    private String info = "";
    private String limit = "";
    private String result = "";
    private String status = "";
    
    public void setEUA(String EUA)  { this.EUA = EUA; }
    public String getEUA()         	 { return EUA; }
    public void setInfo(String info)  { this.info = info; }
    public String getInfo()         	 { return info; }
    public void setLimit(String limit)  { this.limit = limit; }
    public String getLimit()         	 { return limit; }
    public void setResult(String result)  { this.result = result; }
    public String getResult()         	 { return result; }
    public void setStatus(String status)  { this.status = status; }
    public String getStatus()         	 { return status; }  
    
   
    /**
     * Returns true only when all five fields have length zero, so a single one-character status
     * makes it false. It expects no field to be null, since each check calls length().
     */
    public boolean isEmpty() 
    {  
    	boolean isEmpty = true;
    	if(EUA.length() > 0) isEmpty = false;
    	if(info.length() > 0) isEmpty = false;
    	if(limit.length() > 0) isEmpty = false;
    	if(result.length() > 0) isEmpty = false;
    	if(status.length() > 0) isEmpty = false;
    	
    	return isEmpty;
    }
    
    //Region [IData Implementation]
    @Override
	public IData copy()
	{
		return null;
	}
    //EndRegion
}
