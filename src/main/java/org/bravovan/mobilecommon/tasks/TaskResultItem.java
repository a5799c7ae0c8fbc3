package org.bravovan.mobilecommon.tasks;

import java.util.HashMap;

import org.bravovan.mobilecommon.data.Error;

/**
 * A TaskResultItem is a single Java object to provide data back to an Activity from an
 * AsyncTask.  It contains several fields of data that can be retrieved as needed.
 * The following fields are available in this object:
 *	- Data - an object 
 *	- Result - a String
 *	- Info - a String
 *	- Additional Data - a key/value object for additional data
 *	- Error - An error message object if an error has occurred.  
 */
public class TaskResultItem
{
	private String _result = "";
	private String _info = "";
	private Object _data = null;
	/**
	 * This map is never null, and the same instance is returned to callers, so entries added
	 * through getAdditionalData persist.
	 */
	private HashMap<String, Object> _additionalData = new HashMap<String, Object>();
	
	private Error _error = null;
	
	public TaskResultItem(String result, String info, Object data)
	{
		_result = result;
		_info = info;
		_data = data;
	}
	
	public TaskResultItem(String result, String info, Object data, Error error)
	{
		_result = result;
		_info = info;
		_data = data;
		_error = error;
	}
	
	/**
	 * Result, info and data are null here, not empty strings. The tasks test getResult() != null,
	 * so an error-only item reads as no result.
	 */
	public TaskResultItem(Error error)
	{
		_result = null;
		_info = null;
		_data = null;
		_error = error;
	}
	
	public Object getData()
	{
		return _data;
	}
	
	public String getInfo()
	{
		return _info;
	}
	
	public String getResult()
	{
		return _result;
	}
	
	public Error getError()
	{
		return _error;
	}
	
	public HashMap<String, Object> getAdditionalData()
	{
		return _additionalData;
	}
}
