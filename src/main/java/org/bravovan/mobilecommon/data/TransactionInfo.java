/*
 * Holds one account transaction (strings, an amount, a check number and a pending flag) and
 * renders it as multi-line text for list adapters. The three text builders share one layout: a
 * formatted date, a source/action line chosen by which descriptions are non-empty, the
 * description, then a blank line and the tab-indented amount from GetDisplayAmount. On the
 * IAdapter side, that text is the body and the type is the group name. A separate static
 * FormatDate turns dash or dot dates into month/day/year using one shared formatter.
 */
package org.bravovan.mobilecommon.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bravovan.mobilecommon.adapters.IAdapter;
import org.bravovan.mobilecommon.shared.Formatters;

public class TransactionInfo implements IData, IAdapter
{
    private String _id = "";
    private double _amount = 0;
    private int _checkNumber = 0;
    private String _date = "";
    private String _description = "";
    private String _actionCode = "";
    private boolean _pending = false;
    private String _sourceCode = "";
    private String _frontImage = "";
    private String _backImage = "";
    private String _traceNumber = "";
	private String _expDate = "";
	/**
	 * Created lazily by FormatDate and shared by every call. Its pattern is switched to the output
	 * form and back during each call, so between calls it holds the parse pattern.
	 */
	private static SimpleDateFormat dateFormatter = null;
	private String _type = "";
	private String _logoUrl = "";
	private String _twitterUrl = "";
	private String _twitterMessage = "";
	private String _facebookUrl = "";
	private String _facebookMessage = "";

    public static String FormatDate(String dateString)
    {
        String newDate = dateString;

        // A value containing a T keeps only the part before the first T, with dashes turned into
        // dots, so a timestamp reaches the parser in the dotted year.month.day form.
        if (newDate.contains("T"))
            newDate = newDate.substring(0, newDate.indexOf("T")).replace("-", ".");

        if (dateFormatter == null)
            dateFormatter = new SimpleDateFormat("yyyy.MM.dd");

        try
        {
            // After a successful parse, the same formatter is switched to month/day/year for
            // output. A string that does not parse is returned as it is, already cut at the T and
            // dotted.
            Date convertedDate = dateFormatter.parse(newDate);
            dateFormatter.applyPattern("MM/dd/yyyy");
            return (dateFormatter.format(convertedDate));
        }
        catch (ParseException e)
        {
            return newDate;
        }
        finally
        {
            // Runs after either return and restores the parse pattern that the next call relies
            // on.
            dateFormatter.applyPattern("yyyy.MM.dd");
        }
    }
    
    public void setId(String Id)
    {
    	_id = Id;
    }
    
    public String getId()
    {
    	return _id;
    }
    
    public void setAmount(double amount)
    {
    	_amount = amount;
    }
    
    public double getAmount()
    {
    	return _amount;
    }

    public void setCheckNumber(int checkNumber) { _checkNumber = checkNumber; }

    public int getCheckNumber() { return _checkNumber; }
    
    public void setDate(String date)
    {
    	_date = date;
    }
    
    public String getDate()
    {
    	return _date;
    }
    
    public void setExpirationDate(String expDate)
    {
    	_expDate = expDate;
    }
    
    public String getExpirationDate()
    {
    	return _expDate;
    }

    public void setDescription(String description)
    {
    	_description = description;
    }
    
    public String getDescription()
    {
    	return _description;
    }
    
    public void setActionCode(String actionCode)
    {
    	_actionCode = actionCode;
    }
    
    public String getActionCode()
    {
    	return _actionCode;
    }

    public void setIsPending(boolean pending)
    {
    	_pending = pending;
    }
    
    public boolean IsPending()
    {
    	return _pending;
    }
    
    public void setSourceCode(String sourceCode)
    {
    	_sourceCode = sourceCode;
    }
    
    public String getSourceCode()
    {
    	return _sourceCode;
    }
    
    public void setTraceNumber(String traceNumber)
    {
    	_traceNumber = traceNumber;
    }
    
    public String getTraceNumber()
    {
    	return _traceNumber;
    }

    public void setFrontImage(String frontImage)
    {
    	_frontImage = frontImage;
    }
    
    public String getFrontImage()
    {
    	return _frontImage;
    }

    public void setBackImage(String backImage)
    {
    	_backImage = backImage;
    }
    
    public String getBackImage()
    {
    	return _backImage;
    }

    public void setType(String type)
    {
    	_type = type;
    }
    
    public String getType()
    {
    	return _type;
    }

    public void setLogoUrl(String logoUrl)
    {
    	_logoUrl = logoUrl;
    }

    public String getLogoUrl()
    {
    	return _logoUrl;
    }

    public void setTwitterUrl(String twitterUrl)
    {
    	_twitterUrl = twitterUrl;
    }

    public String getTwitterUrl()
    {
    	return _twitterUrl;
    }

    public void setTwitterMessage(String twitterMessage)
    {
    	_twitterMessage = twitterMessage;
    }

    public String getTwitterMessage()
    {
    	return _twitterMessage;
    }

    public void setFacebookUrl(String facebookUrl)
    {
    	_facebookUrl = facebookUrl;
    }

    public String getFacebookUrl()
    {
    	return _facebookUrl;
    }

    public void setFacebookMessage(String facebookMessage)
    {
    	_facebookMessage = facebookMessage;
    }

    public String getFacebookMessage()
    {
    	return _facebookMessage;
    }

    /**
     * Builds the display text: the date via Formatters, an optional source/action line, the
     * description, then a blank line and two tabs before the amount. With both descriptions
     * present the line reads source, colon, action; with one present only that one appears; with
     * neither, no line is added. Descriptions are trimmed first, so whitespace-only text counts as
     * absent.
     */
    public String toString()
    {
        // date
        String info = Formatters.FormatDate(_date) + "\n";

        // action/source code
        String action = Enums.ActionCode.GetActionCodeDescription(_actionCode).trim();
        String source = Enums.SourceCode.GetSourceCodeDescription(_sourceCode).trim();

        if (!source.equalsIgnoreCase("") && !action.equalsIgnoreCase(""))
        	info += source + ": " + action + "\n";
        else if(source.equalsIgnoreCase("") && !action.equalsIgnoreCase(""))
            info += action + "\n";
        else if(!source.equalsIgnoreCase(""))
            info += source + "\n";

        // description
        info += _description + "\n";

        // amount
        info += "\n\t\t" + GetDisplayAmount(_amount);

        return info;
    }
    
    /**
     * Uses the same layout as toString, but a positive check number adds a space, a hash, the
     * number and a second hash-colon copy, with no line break. For check 1024 the text gains "
     * #1024 #:1024" directly before the description.
     */
    public String toFilterString()
    {
        // date
        String info = Formatters.FormatDate(_date) + "\n";
        
        // action/source code
        String action = Enums.ActionCode.GetActionCodeDescription(_actionCode).trim();
        String source = Enums.SourceCode.GetSourceCodeDescription(_sourceCode).trim();

        if (!source.equalsIgnoreCase("") && !action.equalsIgnoreCase(""))
        	info += source + ": " + action + "\n";
        else if(source.equalsIgnoreCase("") && !action.equalsIgnoreCase(""))
            info += action + "\n";
        else if(!source.equalsIgnoreCase(""))
            info += source + "\n";

        //check number
        if (_checkNumber > 0)
        	info += " #" + _checkNumber + " #:" + _checkNumber;

        // description
        info += _description + "\n";
        
        // amount
        info += "\n\t\t" + GetDisplayAmount(_amount);

        return info;
    }

    /**
     * Falls back to toString when both exclusion strings are empty. Otherwise it builds the same
     * layout but drops the source or action description whose code occurs in the matching
     * exclusion string.
     */
    public String toString(String excludedSourceCodes, String excludedActionCodes)
    {
    	String info = ""; 
    	//return default toString() if there are no excluded codes
    	if (!excludedSourceCodes.equalsIgnoreCase("") || !excludedActionCodes.equalsIgnoreCase(""))
    	{
	        // date
	        info = Formatters.FormatDate(_date) + "\n";
	
	        // action/source code
	        String action = Enums.ActionCode.GetActionCodeDescription(_actionCode).trim();
	        String source = Enums.SourceCode.GetSourceCodeDescription(_sourceCode).trim();
	
	        // This is a substring test on the raw exclusion text, so a source code of B is
	        // excluded by a list containing AB. An empty code always counts as excluded here, even
	        // against an empty list.
	        if (excludedSourceCodes.contains(_sourceCode))
	            source = "";
	        if (excludedActionCodes.contains(_actionCode))
	            action = "";
	
	        if (!source.equalsIgnoreCase("") && !action.equalsIgnoreCase(""))
	        	info += source + ": " + action + "\n";
	        else if(source.equalsIgnoreCase("") && !action.equalsIgnoreCase(""))
	            info += action + "\n";
	        else if(!source.equalsIgnoreCase(""))
	            info += source + "\n";
	
	        // description
	        info += _description + "\n";
	
	        // amount
	        info += "\n\t\t" + GetDisplayAmount(_amount);
    	}
    	else
    	{
    		info = this.toString();
    	}
        return info;
    }

    /**
     * Formats the given amount but reads the pending flag from this object. A negative amount is
     * formatted signed when posted and as its absolute value when pending, so -12.50 pending
     * becomes 12.50 while -12.50 posted keeps the minus. Zero and positive amounts pass through
     * unchanged.
     */
    public String GetDisplayAmount(double amount)
    {
        if (amount < 0)
        {
            if (!_pending)
                return Formatters.FormatCurrency(amount);
            else
                return Formatters.FormatCurrency(Math.abs(amount));
        }
        else
            return Formatters.FormatCurrency(amount);
    }

    /**
     * Applies the same rule as the one-argument form to this transaction's own amount.
     */
    public String GetDisplayAmount()
    {
        if (_amount < 0)
        {
            if (!_pending)
                return Formatters.FormatCurrency(_amount);
            else
                return Formatters.FormatCurrency(Math.abs(_amount));
        }
        else
            return Formatters.FormatCurrency(_amount);
    }
    
	//IData and IAdapter implementation
	@Override
	public IData copy() 
	{
		return null;
	}
	
	@Override
	public String getHeaderText() 
	{  
		return null;
	}
	
	/**
	 * The list body is the default toString layout, without check numbers or exclusions.
	 */
	@Override
	public String getBodyText() {  return this.toString();	}

	@Override
	public String getBodyTextAlternative1() {  return null;	}
	
	@Override
	public String getBodyTextAlternative2() { return null;	}
	
	@Override
	public void setIconImage(int iconResource) { }

	@Override
	public int getIconImage() { return 0; }
	 
	@Override
	public void setAdapterItemId(String adapterItemId) { }

	@Override
	public String getAdapterItemId() { return null; }
	
	/**
	 * Adapters group transactions by their type string.
	 */
	@Override
	public String getGroupName() { return _type; }
	
	@Override
	public void setBodyImage(int bodyImage) { }

	@Override
	public int getBodyImage() { return 0; }

}
