/*
 * Points the shared web-service base at the MFA endpoint. After the base constructor has run, it
 * overwrites the URL, domain, namespace, class name and interface name with MFA string resources.
 */
package org.bravovan.mobilecommon.webservice;

import android.content.Context;

import org.bravovan.mobilecommon.R;

public class MFAWebServiceBase extends WebServiceBase{

	public MFAWebServiceBase(Context context, String defaultForm){
		super(context, defaultForm);
        Url = context.getString(R.string.webservice_MFAUrl);
        Domain = context.getString(R.string.webservice_MFADomain);
        NameSpace = context.getString(R.string.webservice_MFANamespace);
        ClassName = context.getString(R.string.webservice_MFAClassName);
        InterfaceName = context.getString(R.string.webservice_MFAInterface);

	}

	public MFAWebServiceBase(Context context){
        // Same setup as the two-argument constructor, except that no default form is passed to the
        // base.
        super(context, null);
        Url = context.getString(R.string.webservice_MFAUrl);
        Domain = context.getString(R.string.webservice_MFADomain);
        NameSpace = context.getString(R.string.webservice_MFANamespace);
        ClassName = context.getString(R.string.webservice_MFAClassName);
        InterfaceName = context.getString(R.string.webservice_MFAInterface);

	}


}
