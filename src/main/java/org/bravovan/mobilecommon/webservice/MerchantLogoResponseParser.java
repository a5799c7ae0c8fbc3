/*
 * Reads merchant logo data as CSV rather than XML, turning each row into a MerchantLogoInfo whose
 * eleven fields come from fixed column positions. The readers are closed on every path. Any
 * exception, including one from a row with too few columns, surfaces as
 * NetworkConnectionException.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.bravovan.mobilecommon.data.MerchantLogoInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.shared.CSVReader;

public class MerchantLogoResponseParser extends XmlResponseParserBase {

	// Constants for the ordinal position of the fields in the CSV file.
	private static final int MerchantName = 0;
	private static final int DescriptionRegex = 1;
	private static final int TwitterFeedUrl = 2;
	private static final int TwitterMessage = 3;
	private static final int FacebookPageUrl = 4;
	private static final int FacebookPageMessage = 5;
	private static final int MarketingSiteUrl = 6;
	private static final int MainPhoneNumber = 7;
	private static final int MainAddress = 8;
	private static final int Category = 9;
	/**
	 * Columns are read by these indexes, so each row needs at least eleven fields. A shorter row
	 * throws ArrayIndexOutOfBoundsException, which ends the whole read.
	 */
	private static final int LogoUrl = 10;

	public MerchantLogoResponseParser(Context context) {
		super(context);
	}

	public MerchantLogoResponseParser(HttpEntity responseEntity, Context context)
	{
		super(responseEntity, context);
	}

	public ArrayList<MerchantLogoInfo> GetMerchantLogos() throws NetworkConnectionException {
		try {
			ArrayList<MerchantLogoInfo> returnList = new ArrayList<MerchantLogoInfo>();

			InputStreamReader inputStreamReader = new InputStreamReader(getInputStream());
			if (inputStreamReader != null) {
				CSVReader reader = new CSVReader(inputStreamReader, 1);
				try {
				String[] nextLine = null;

				// Rows are read until readNext returns null, and the returned list keeps file
				// order.
				while((nextLine = reader.readNext()) != null)  {
					MerchantLogoInfo merchantLogo = new MerchantLogoInfo();

					merchantLogo.setMerchantName(nextLine[MerchantName]);
					merchantLogo.setDescriptionRegex(nextLine[DescriptionRegex]);
					merchantLogo.setTwitterUrl(nextLine[TwitterFeedUrl]);
					merchantLogo.setTwitterMessage(nextLine[TwitterMessage]);
					merchantLogo.setFacebookUrl(nextLine[FacebookPageUrl]);
					merchantLogo.setFacebookMessage(nextLine[FacebookPageMessage]);
					merchantLogo.setMarketingSite(nextLine[MarketingSiteUrl]);
					merchantLogo.setPhone(nextLine[MainPhoneNumber]);
					merchantLogo.setAddress(nextLine[MainAddress]);
					merchantLogo.setCategory(nextLine[Category]);
					merchantLogo.setLogoUrl(nextLine[LogoUrl]);

					returnList.add(merchantLogo);
				}
				} finally {
					reader.close();

				    inputStreamReader.close();
				}
		    }
			return returnList;
		}
	    catch (Exception ex) {
			throw new NetworkConnectionException();
	    }
	}
	
	
}
