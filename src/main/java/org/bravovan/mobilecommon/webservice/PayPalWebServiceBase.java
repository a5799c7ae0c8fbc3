/*
 * Configures the base web-service client for the PayPal service by filling the endpoint settings
 * (URL, domain, namespace, class and interface names) from the app's string resources; the two
 * constructors differ only in the method name passed to the base.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import org.bravovan.mobilecommon.R;

public class PayPalWebServiceBase extends WebServiceBase {
	
	public PayPalWebServiceBase(Context context, String methodName) {
		// These assignments follow super(), so they replace any values the base constructor set.
		super(context, methodName);
		//here we setup our Default Web Service settings
		Url = 	context.getString(R.string.webservice_PayPalUrl);
		Domain = context.getString(R.string.webservice_PayPalDomain);
		NameSpace = context.getString(R.string.webservice_PayPalNamespace);
		ClassName = context.getString(R.string.webservice_PayPalClassName);
		InterfaceName = context.getString(R.string.webservice_PayPalInterface);
	}
	
	public PayPalWebServiceBase(Context context) {
		super(context, null);
		//here we setup our Default Web Service settings
		Url = 	context.getString(R.string.webservice_PayPalUrl);
		Domain = context.getString(R.string.webservice_PayPalDomain);
		NameSpace = context.getString(R.string.webservice_PayPalNamespace);
		ClassName = context.getString(R.string.webservice_PayPalClassName);
		InterfaceName = context.getString(R.string.webservice_PayPalInterface);
	}

}
