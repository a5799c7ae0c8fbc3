/*
 * Parses a configuration service XML response with SAX into one ConfigurationInfo. parse builds a
 * ConfigurationResponseHandler, an inner class that shares the outer _configInfo field. The
 * handler's constructor swaps in a fresh ConfigurationInfo. Each closing tag then sends the
 * element's text either to the base Info and Result values or through SetConfigurationInfoData
 * onto that object. parse returns whatever object the handler filled, and reports any failure
 * while parsing as a NetworkConnectionException.
 */
package org.bravovan.mobilecommon.webservice;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.ConfigurationInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Used for parsing the configuration service response
 */
public class ConfigurationResponseParser extends XmlResponseParserBase
{
	/**
	 * Shared with the inner handler, whose constructor replaces this instance, so each parse call
	 * fills and returns a new object rather than this initial one.
	 */
	private ConfigurationInfo _configInfo = new ConfigurationInfo();

	public ConfigurationResponseParser() { }

    /**
     * Constructor for parsing the data from the configuration service response
     *
     * @param entity response entity to parse
     */
    public ConfigurationResponseParser(HttpEntity entity)
	{
		super(entity);
	}

    /**
     * Parses the entity and returns a {@link org.bravovan.mobilecommon.data.ConfigurationInfo ConfigurationInfo} object representing the data returned from the service
     *
     * @return {@link org.bravovan.mobilecommon.data.ConfigurationInfo ConfigurationInfo}
     * @throws NetworkConnectionException when error parsing
     */
    public ConfigurationInfo parse() throws NetworkConnectionException
    {
        // Any exception from building the handler, opening the stream or parsing is rethrown as a
        // NetworkConnectionException with no cause attached, so callers cannot tell malformed XML
        // from a read failure.
        try
        {
            // The handler must be created before parsing because its constructor resets
            // _configInfo; the object returned below is the one created at this point.
            ConfigurationResponseHandler handler = new ConfigurationResponseHandler();
            getParser().parse(getInputStream(), handler);
        }
        catch(Exception e)
        {
            throw new NetworkConnectionException();
        }
        return _configInfo;
    }

	/**
	 * Non-static so it can write the enclosing parser's _configInfo directly; constructing one
	 * anywhere resets that field.
	 */
	public class ConfigurationResponseHandler extends ResponseHandlerBase
	{
        private static final String IsAccountListEnabled = "IsAccountListEnabled";
        private static final String IsATMInfoEnabledItem = "IsATMInfoEnabled";
        private static final String IsAdminEnabled = "IsAdminEnabled";
        private static final String IsConfigEnabled = "IsConfigEnabled";
        private static final String IsLockUnlockEnabled = "IsLockUnlockEnabled";
        private static final String IsLoginEnabled = "IsLoginEnabled";
        private static final String IsLogonNotificationEnabled = "IsLogonNotificationEnabled";
        private static final String IsMFAEnabled = "IsMFAEnabled";
        private static final String IsPFMEnabled = "IsPFMEnabled";
        private static final String IsRemoteDepositEnabled = "RemoteDepositEnabled";
        private static final String IsStatementInformationEnabled = "IsStatementInformationEnabled";
        private static final String IsStaticEnabled = "IsStaticEnabled";
        private static final String IsTransactionHistoryEnabled = "IsTransactionHistoryEnabled";
        private static final String IsTransactionInformationEnabled = "IsTransactionInformationEnabled";
        private static final String IsTransferEnabled = "IsTransferEnabled";

        private static final String IsPFMRegistered = "PFMRegistered";
        private static final String IsPaymentEligible = "PaymentElegible";
        private static final String IsPaymentEULAAccepted = "PaymentEULAAccepted";
        private static final String LogonNotificationEmail = "LogonNotificationEmail";
        private static final String PFMDisplayName = "PFMDisplayName";
        private static final String PFMUrl = "PFMURL";

		public ConfigurationResponseHandler()
        {
			super();
			_configInfo = new ConfigurationInfo();
		}

		@Override
		public void startElement(String uri, String localName, String name,	Attributes attributes) throws SAXException
        {
	        // Only delegates to the base handler; every configuration value is read when its
	        // element closes, so opening tags need no work here.
	        super.startElement(uri, localName, name, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException
        {
			super.endElement(uri, localName, name);

            // Info and Result go to the base response fields. Every closing tag, these two
            // included, is still passed to SetConfigurationInfoData, where a name with no matching
            // key changes nothing.
            if (localName.equalsIgnoreCase("Info"))
            {
                setInfo(getData());
            }
            else if(localName.equalsIgnoreCase("Result"))
            {
                setResult(getData());
            }

            SetConfigurationInfoData(_configInfo, localName, getData());
			// Called only after the text has been handed to the setters; it runs for every closing
			// tag, recognised or not.
			clearData();
		}

        /**
         * Maps one element name to one ConfigurationInfo setter; the first matching branch wins,
         * and an unknown name leaves the object as it was. Flags go through Boolean.parseBoolean,
         * which yields true only for the text true in any letter case: "True" gives true, while
         * "1", "yes", empty text or null give false. The names matched are the constants' string
         * values, which differ from some constant names; for example IsRemoteDepositEnabled
         * matches RemoteDepositEnabled.
         */
        public void SetConfigurationInfoData(ConfigurationInfo configInfo, String localName, String data)
        {
            if(localName.equalsIgnoreCase(IsATMInfoEnabledItem))
            {
                configInfo.setIsATMInfoEnabled(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(IsAccountListEnabled))
            {
                configInfo.setIsAccountListEnabled(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(IsAdminEnabled))
            {
                configInfo.setIsAdminEnabled(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(IsConfigEnabled))
            {
                configInfo.setIsConfigEnabled(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(IsLockUnlockEnabled))
            {
                configInfo.setIsLockUnlockEnabled(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(IsLoginEnabled))
            {
                configInfo.setIsLoginEnabled(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(IsLogonNotificationEnabled))
            {
                configInfo.setIsLogonNotificationEnabled(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(IsMFAEnabled))
            {
                configInfo.setIsMFAEnabled(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(IsPFMEnabled))
            {
                configInfo.setIsPFMEnabled(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(IsStatementInformationEnabled))
            {
                configInfo.setIsStatementInformationEnabled(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(IsStaticEnabled))
            {
                configInfo.setIsStaticEnabled(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(IsTransactionHistoryEnabled))
            {
                configInfo.setIsTransactionHistoryEnabled(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(IsTransactionInformationEnabled))
            {
                configInfo.setIsTransactionInformationEnabled(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(IsTransferEnabled))
            {
                configInfo.setIsTransferEnabled(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(IsPFMRegistered))
            {
                configInfo.setIsPFMRegistered(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(IsPaymentEULAAccepted))
            {
                configInfo.setIsPaymentEULAAccepted(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(IsPaymentEligible))
            {
                configInfo.setPaymentEligible(Boolean.parseBoolean(data));
            }
            else if(localName.equalsIgnoreCase(LogonNotificationEmail))
            {
                // The three text settings store the element text as it is, with no trimming or
                // conversion.
                configInfo.setLogonNotificationEmail(data);
            }
            else if(localName.equalsIgnoreCase(PFMDisplayName))
            {
                configInfo.setPFMDisplayName(data);
            }
            else if(localName.equalsIgnoreCase(PFMUrl))
            {
                configInfo.setPFMUrl(data);
            }
            else if(localName.equals(IsRemoteDepositEnabled)) {
                configInfo.setIsRemoteDepositEnabled(Boolean.parseBoolean(data));
            }
        }
	}
}
