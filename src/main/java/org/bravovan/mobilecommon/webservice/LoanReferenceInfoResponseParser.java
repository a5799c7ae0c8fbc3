/*
 * Parses a loan reference response with SAX into a LoanReferenceInfo holding loan types with their
 * rate and term options, applicant details and three value lists. parse puts a fresh
 * LoanReferenceInfo in the shared field before parsing, and the inner handler writes into it.
 * Opening tags create LoanType, RateTermInfo and ApplicantInfo objects and attach them to their
 * parents at once. Closing tags then fill the most recently created object, with boolean flags
 * marking which section is open. Any failure, including a number that will not parse, is reported
 * as a NetworkConnectionException.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.ApplicantInfo;
import org.bravovan.mobilecommon.data.LoanReferenceInfo;
import org.bravovan.mobilecommon.data.LoanType;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.RateTermInfo;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoanReferenceInfoResponseParser extends XmlResponseParserBase
{
    private LoanReferenceInfo loanReferenceInfo;

	public LoanReferenceInfoResponseParser(Context context) { super(context); }

    public LoanReferenceInfoResponseParser(HttpEntity entity, Context context)
	{
		super(entity, context);
	}

	public LoanReferenceInfo parse() throws NetworkConnectionException
    {
        try
        {
            // Must be assigned before parsing, because the handler adds to it and sets its fields
            // as soon as tags open.
            loanReferenceInfo = new LoanReferenceInfo();
            LoanReferenceInfoResponseHandler handler = new LoanReferenceInfoResponseHandler();
            getParser().parse(getInputStream(), handler);
        }
        catch(Exception e)
        {
            throw new NetworkConnectionException();
        }
        return loanReferenceInfo;
    }

    public class LoanReferenceInfoResponseHandler extends ResponseHandlerBase
    {
        private ApplicantInfo appInfo;
        /**
         * Holds only the most recently opened LoanType; rate terms and Name values go to it.
         */
        private LoanType loanTypes;
        private RateTermInfo rateTermInfo;

        private boolean loadingRateTermInfo = false;
        private boolean loadingLoanTypes = false;
        private boolean loadingAppInfo = false;

        /**
         * In this class, ApplicantInfo used as an expression means the string constant below,
         * while new ApplicantInfo() still names the data class.
         */
        private static final String RateTermInfos = "RateTermInfos";
        private static final String LoanTypes = "LoanTypes";
        private static final String ApplicantInfo = "ApplicantInfo";

        private static final String AddressStatusValues = "AddressStatusValues";
        /**
         * Matched literally, so the element must be named MaritalStautsValues.
         */
        private static final String MaritalStatusValues = "MaritalStautsValues";
        private static final String PrimaryRelationshipValues = "PrimaryRelationshipValues";

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, name, attributes);

            if(localName.equalsIgnoreCase(LoanTypes))
            {
                loadingLoanTypes = true;
            }
            else if(localName.equalsIgnoreCase("LoanType"))
            {
                // The new LoanType is added to the list as soon as it opens, before any of its
                // fields are filled.
                loanTypes = new LoanType();
                loanReferenceInfo.getLoanTypes().add(loanTypes);
            }
            else if(localName.equalsIgnoreCase(RateTermInfos))
            {
                loadingRateTermInfo = true;
            }
            else if(localName.equalsIgnoreCase("RateTermInfo"))
            {
                // Attaches to the current LoanType, so a RateTermInfo must come after a LoanType
                // has opened; otherwise loanTypes is null and the resulting exception ends the
                // parse.
                rateTermInfo = new RateTermInfo();
                loanTypes.getRates().add(rateTermInfo);
            }
            else if(localName.equalsIgnoreCase(ApplicantInfo))
            {
                loadingAppInfo = true;

                appInfo = new ApplicantInfo();
                loanReferenceInfo.setApplicantInfo(appInfo);
            }
        }

        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {
            super.endElement(uri, localName, name);

            // Section-closing tags only clear their flag. Because the flag is cleared before the
            // checks below, the closing tag itself is not treated as a value of that section.
            if(localName.equalsIgnoreCase(LoanTypes))
            {
                loadingLoanTypes = false;
            }
            else if(localName.equalsIgnoreCase(RateTermInfos))
            {
                loadingRateTermInfo = false;
            }
            else if(localName.equalsIgnoreCase(ApplicantInfo))
            {
                loadingAppInfo = false;
            }
            else if(localName.equalsIgnoreCase(AddressStatusValues))
            {
                loanReferenceInfo.setAddressStatusValues(getData());
            }
            else if(localName.equalsIgnoreCase(MaritalStatusValues))
            {
                loanReferenceInfo.setMaritalStatusValues(getData());
            }
            else if(localName.equalsIgnoreCase(PrimaryRelationshipValues))
            {
                loanReferenceInfo.setPrimaryRelationshipValues(getData());
            }

            // Any Name element while LoanTypes is open, at any depth, sets the name of the most
            // recently opened LoanType.
            if(loadingLoanTypes && loanReferenceInfo != null)
            {
                if (localName.equalsIgnoreCase("Name"))
                {
                    loanTypes.setName(getData());
                }
            }

            // Integer.parseInt and Float.parseFloat reject empty or non-numeric text such as
            // "10,000" with NumberFormatException, which parse reports as a
            // NetworkConnectionException; "5.25" becomes 5.25f. The element name MiniumumAmount is
            // matched literally.
            if (loadingRateTermInfo && rateTermInfo != null)
            {
                if(localName.equalsIgnoreCase("MaximumAmount"))
                {
                    rateTermInfo.setMaxAmount(Integer.parseInt(getData()));
                }
                else if(localName.equalsIgnoreCase("MiniumumAmount"))
                {
                    rateTermInfo.setMinAmount(Integer.parseInt(getData()));
                }
                else if(localName.equalsIgnoreCase("Rate"))
                {
                    rateTermInfo.setRate(Float.parseFloat(getData()));
                }
                else if(localName.equalsIgnoreCase("Term"))
                {
                    rateTermInfo.setTerm(Integer.parseInt(getData()));
                }
            }

            // Every closing tag inside ApplicantInfo is offered to setApplicantInfo, which ignores
            // names it does not know.
            if (loadingAppInfo && loanReferenceInfo != null)
            {
                setApplicantInfo(uri, localName, name);
            }

            // Result and Info are taken only outside the loan type, rate term and base error
            // sections, so nested elements of those names do not overwrite the response status.
            // They are still accepted inside ApplicantInfo.
            if (!loadingRateTermInfo && !loadingLoanTypes && !isLoadingErrors())
            {
                if (localName.equalsIgnoreCase("Result"))
                {
                    setResult(getData());
                }
                else if (localName.equalsIgnoreCase("Info"))
                {
                    setInfo(getData());
                }
            }

            // Runs after every closing tag, once all uses of the text above are done.
            clearData();
        }

        /**
         * Maps one closing tag's text onto the current ApplicantInfo, writing address fields
         * straight onto the object returned by getAddress. MonthsAtAddress goes through
         * Integer.parseInt, so "12" becomes 12, while empty text ends the parse with an exception.
         * The uri and rawName arguments are not read.
         */
        private void setApplicantInfo(String uri, String localName, String rawName) {
            if(localName.equalsIgnoreCase("City"))
            {
                appInfo.getAddress().city = getData();
            }
            else if(localName.equalsIgnoreCase("MonthsAtAddress"))
            {
                appInfo.getAddress().monthsAtAdress = Integer.parseInt(getData());
            }
            else if(localName.equalsIgnoreCase("State"))
            {
                appInfo.getAddress().state = getData();
            }
            else if(localName.equalsIgnoreCase("StreetAddress"))
            {
                appInfo.getAddress().streetAdress = getData();
            }
            else if(localName.equalsIgnoreCase("Type"))
            {
                appInfo.getAddress().type = getData();
            }
            else if(localName.equalsIgnoreCase("ZipCode"))
            {
                appInfo.getAddress().zipCode = getData();
            }
            else if(localName.equalsIgnoreCase("DateOfBirth"))
            {
                appInfo.setDateOfBirth(getData());
            }
            else if(localName.equalsIgnoreCase("EMail"))
            {
                appInfo.setEmail(getData());
            }
            else if(localName.equalsIgnoreCase("FirstName"))
            {
                appInfo.setFirstName(getData());
            }
            else if(localName.equalsIgnoreCase("HomePhone"))
            {
                appInfo.setHomePhone(getData());
            }
            else if(localName.equalsIgnoreCase("LastName"))
            {
                appInfo.setLastName(getData());
            }
            else if(localName.equalsIgnoreCase("MaritalStatus"))
            {
                appInfo.setMaritalStatus(getData());
            }
            else if(localName.equalsIgnoreCase("MiddleName"))
            {
                appInfo.setMiddleName(getData());
            }
            else if(localName.equalsIgnoreCase("MobilePhone"))
            {
                appInfo.setMobilePhone(getData());
            }
            else if(localName.equalsIgnoreCase("PreferredContact"))
            {
                appInfo.setPreferredContact(getData());
            }
            else if(localName.equalsIgnoreCase("SSN"))
            {
                appInfo.setSSN(getData());
            }
            else if(localName.equalsIgnoreCase("WorkPhone"))
            {
                appInfo.setWorkPhone(getData());
            }
        }
    }
}
