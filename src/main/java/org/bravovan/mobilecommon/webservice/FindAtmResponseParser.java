package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.LocationInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Used for parsing the ATM locator service response
 */
public class FindAtmResponseParser extends XmlResponseParserBase
{
    /**
     * Never cleared, so calling parse() again appends to the locations already read.
     */
    private final ArrayList<LocationInfo> _locations = new ArrayList<LocationInfo>();

    /**
     * Constructor for parsing the data from the ATM locator service response
     *
     * @param entity response entity to parse
     */
	public FindAtmResponseParser(HttpEntity entity, Context context)
	{
		super(entity, context);
	}

    /**
     * Gets the parsed locations
     *
     * @return Returns an ArrayList of type {@link org.bravovan.mobilecommon.data.LocationInfo LocationInfo}
     */
    public ArrayList<LocationInfo> getLocations()
	{
		// Returns the live list, not a copy.
		return _locations;
	}

    /**
     * Parses the entity and generates the list of {@link org.bravovan.mobilecommon.data.LocationInfo LocationInfo} objects
     *
     * @throws NetworkConnectionException when parse fails
     */
	public void parse() throws NetworkConnectionException
    {
        try
        {
            AtmResponseHandler handler = new AtmResponseHandler();
            getParser().parse(getInputStream(), handler);
        }
        catch(Exception e)
        {
            // Any failure becomes this exception without its cause. Locations already added stay
            // in the list.
            throw new NetworkConnectionException();
        }
    }

	public class AtmResponseHandler extends ResponseHandlerBase
	{
		private LocationInfo locationInfo;

		@Override
		public void startElement(String uri, String localName, String name,	Attributes attributes) throws SAXException
        {
			super.startElement(uri, localName, name, attributes);

			// A new LocationInfo starts at each Location tag. The detail tags below write into it
			// until it is added when the tag closes.
			if(localName.equalsIgnoreCase("Location")) {
				locationInfo = new LocationInfo();
			}
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException
        {
			super.endElement(uri, localName, name);

			// Detail tags must sit inside a Location. Before the first one, locationInfo is null,
			// the call throws, and parse() reports a NetworkConnectionException.
			if(localName.equalsIgnoreCase("Address")) {
				locationInfo.setAddress(getData());
			}
			else if(localName.equalsIgnoreCase("DisplayName")){
				locationInfo.setName(getData());
			}
			else if(localName.equalsIgnoreCase("Distance")){
				locationInfo.setDistance(getData());
			}
			else if(localName.equalsIgnoreCase("Latitude")){
				locationInfo.setLatitude(getData());
			}
			else if(localName.equalsIgnoreCase("Longitude")){
				locationInfo.setLongitude(getData());
			}
			else if(localName.equalsIgnoreCase("PhoneNumber")){
				locationInfo.setPhoneNumber(getData());
			}
			else if(localName.equalsIgnoreCase("Location")){
				// Added only when Location closes, so each entry holds all the details read inside
				// it.
				_locations.add(locationInfo);
			}
			else if(localName.equalsIgnoreCase("Info")){
				setInfo(getData());
			}
            else if(localName.equalsIgnoreCase("Result"))
            {
                setResult(getData());
            }

			clearData();
		}
	}
}
