/*
 * Parses an XML list of multi-factor channels with SAX into MFAChannel objects, which parse()
 * returns in document order. Each MFAChannel start tag creates a channel and adds it to the list,
 * and later closing tags fill it through SetMFAChannelData. Result and Info texts go to the base
 * handler. Any parse or read exception surfaces as NetworkConnectionException.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.MFAChannel;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MFAChannelListResponseParser extends XmlResponseParserBase{

    /**
     * The handler fills this during parse(), and the same list object is what parse() returns.
     */
    final ArrayList<MFAChannel> returnInfoList = new ArrayList<MFAChannel>();


	   public MFAChannelListResponseParser(Context context) {
	        super(context);
	    }

	   public MFAChannelListResponseParser(HttpEntity responseEntity, Context context) {
	        super(responseEntity, context);
	    }


	   public ArrayList<MFAChannel> parse() throws NetworkConnectionException {
	        try {
	               MFAChannelListResponseHandler _accountListResponseHandler = new MFAChannelListResponseHandler();
	               getParser().parse(getInputStream(), _accountListResponseHandler);
	        }
	        catch (Exception ex){
	        	throw new NetworkConnectionException();
	        }
	        return returnInfoList;
	    }

	   public class MFAChannelListResponseHandler extends ResponseHandlerBase{
		    private final static String Id = "Id";
		    private final static String Type = "Type";
			private final static String Value = "Value";
		    private final static String DisplayName = "DisplayName";

		    /**
		     * The channel most recently opened; it is null until the first MFAChannel start tag,
		     * so elements before that tag are not mapped.
		     */
		    private MFAChannel mfaChannel = null;



			@Override
		    public void endElement(String uri, String localName, String qName) throws SAXException {
		        super.endElement(uri, localName, qName);

		        if (localName.equalsIgnoreCase("Info")){
		            setInfo(getData());
		        } else if (localName.equalsIgnoreCase("Result")){
		        	setResult(getData());
		        }

		        // Once a channel has started, every element is forwarded to it
		        if (mfaChannel != null){
					SetMFAChannelData(mfaChannel, localName, getData());
				}

		        clearData();
		    }

			@Override
		    public void startElement(String uri, String localName,
		                             String qName, Attributes attrs) throws SAXException {
		        super.startElement(uri, localName, qName, attrs);
		        if (localName.equalsIgnoreCase("MFAChannel")){
		        	mfaChannel = new MFAChannel();
		        	// The channel is added when its start tag opens, so it is listed even when
		        	// none of its children carry text.
		        	returnInfoList.add(mfaChannel);
		        }
		    }


		    @Override
		    public void endDocument() throws SAXException {
		    	super.endDocument();



		    }

		    /**
		     * Empty text is skipped, so an element such as an empty Value leaves any earlier value
		     * in place. Names are matched ignoring case, and names other than the four known ones
		     * are ignored.
		     */
		    public void SetMFAChannelData(MFAChannel mfaChannel, String qName, String currentData){
		    	if(!currentData.equalsIgnoreCase("")){
			    	if (qName.equalsIgnoreCase(Value)){
			    		mfaChannel.setValue(currentData);
			    	}
			    	else if (qName.equalsIgnoreCase(DisplayName)){
			    		mfaChannel.setDisplayName(currentData);
			    	}
			    	else if (qName.equalsIgnoreCase(Id)){
			    		mfaChannel.setId(currentData);
			    	}
			    	else if (qName.equalsIgnoreCase(Type)){
			    		mfaChannel.setType(currentData);
			    	}
		    	}

		    }

	   }



}
