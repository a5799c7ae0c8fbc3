/*
 * Fetches text content from the web service's "Static" operation. Each method sends a fixed
 * Command string plus the token, parses the response, stores the result on the base class and
 * returns the parser's info string. getFAQInformation and getNonProcessingDates also store that
 * info with setInfo. If posting throws, the exception is printed and the parser is built from a
 * null entity.
 */
package org.bravovan.mobilecommon.webservice.methods;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.webservice.Field;
import org.bravovan.mobilecommon.webservice.StaticResponseParser;
import org.bravovan.mobilecommon.webservice.WebServiceBase;

public class StaticMethods extends WebServiceBase
{
	/**
	 * The token is sent as the Token field of each request; the one-argument constructor passes
	 * null instead.
	 */
	public StaticMethods(Context _context, String _token)
	{
		super(_context, _token);
	}
	
	public StaticMethods(Context _context)
	{
		super(_context, null);
	}

	public String getFAQInformation() throws NetworkConnectionException
	{
		ArrayList<Field> fields = new ArrayList<Field>();
		HttpEntity responseEntity = null;
		
		fields.add(new Field("Command", "android-FAQ"));
		fields.add(new Field("Token", getToken()));
		
		try
		{
			responseEntity = PostData("Static", fields);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		
		StaticResponseParser parser = new StaticResponseParser(responseEntity);
		parser.parse();
		
		// The parsed text is both stored and returned, so callers can read it either way.
		this.setInfo(parser.getInfo());
		this.setResult(parser.getResult());
		
		return parser.getInfo();
	}
	
	/**
	 * Returns the about text; any info stored by an earlier call is left unchanged.
	 */
	public String getAboutInformation()
			throws NetworkConnectionException
	{
		ArrayList<Field> fields = new ArrayList<Field>();
		HttpEntity responseEntity = null;
		
		fields.add(new Field("Command", "android-About"));
		fields.add(new Field("Token", getToken()));
		
		try
		{
			responseEntity = PostData("Static", fields);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		StaticResponseParser parser = new StaticResponseParser(responseEntity);
		parser.parse();
		
		// Unlike the FAQ request, only the result is stored; the text is available from the return
		// value alone.
		this.setResult(parser.getResult());
		
		return parser.getInfo();
	}

	public String getPopUpInformation()
			throws NetworkConnectionException
	{
		ArrayList<Field> fields = new ArrayList<Field>();
		HttpEntity responseEntity = null;
		
		fields.add(new Field("Command", "android-Popup"));
		fields.add(new Field("Token", getToken()));
		
		try
		{
			responseEntity = PostData("Static", fields);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		
		StaticResponseParser parser = new StaticResponseParser(responseEntity);
		parser.parse();
		
		this.setResult(parser.getResult());
	
		return parser.getInfo();
	}

	public String getPromotions() throws NetworkConnectionException
	{
		ArrayList<Field> fields = new ArrayList<Field>();
		HttpEntity responseEntity = null;
		
		fields.add(new Field("Command", "PromotionURL-android"));
		fields.add(new Field("Token", getToken()));
		
		try
		{
			responseEntity = PostData("Static", fields);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		
		StaticResponseParser parser = new StaticResponseParser(responseEntity);
		parser.parse();
		
		this.setResult(parser.getResult());
	
		return parser.getInfo();
	}
	
	public String getPayPalEULA() throws NetworkConnectionException
	{
		ArrayList<Field> fields = new ArrayList<Field>();
		HttpEntity responseEntity = null;
		
		fields.add(new Field("Command", "PaymentEULAiPhone"));
		fields.add(new Field("Token", getToken()));
		
		try
		{
			responseEntity = PostData("Static", fields);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		
		StaticResponseParser parser = new StaticResponseParser(responseEntity);
		parser.parse();
		
		this.setResult(parser.getResult());
		
		return parser.getInfo();
	}
	
	public String getNonProcessingDates() throws NetworkConnectionException
	{
		ArrayList<Field> fields = new ArrayList<Field>();
		HttpEntity responseEntity = null;
		
		fields.add(new Field("Command", "nonProcessingDates"));
		fields.add(new Field("Token", getToken()));
		
		try
		{
			responseEntity = PostData("Static", fields);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		
		StaticResponseParser parser = new StaticResponseParser(responseEntity);
		parser.parse();
		
		// Like getFAQInformation, this method stores the info as well as returning it.
		this.setInfo(parser.getInfo());
		this.setResult(parser.getResult());
        
		return parser.getInfo();
	}
}
