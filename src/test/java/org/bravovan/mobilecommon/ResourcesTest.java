/*
 * Checks under Robolectric that resource arrays and strings resolve through the R ids.
 * Account-type and bill-pay frequency codes are loaded from resources and must then map to their
 * descriptions.
 */
package org.bravovan.mobilecommon;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import org.bravovan.mobilecommon.data.Enums;
import org.bravovan.mobilecommon.shared.BillPayFrequencyUtility;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The packaged resources answer to the ids of the committed R classes.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void codesInitialiseFromTheResourceArraysByTheirCommittedIds() {
		Context context = RuntimeEnvironment.getApplication();
		Enums.AccountType.InitializeAccountTypes(context);
		// The frequency codes are read from the string array by its id, so that id is tested
		// directly.
		BillPayFrequencyUtility.InitializeCodes(context.getResources().getStringArray(R.array.appdata_bpfrequencytypes));

		assertEquals("Checking Account", Enums.AccountType.GetAccountTypeDescription("CHECKING"));
		assertEquals("Monthly", BillPayFrequencyUtility.GetFrequencyCodeDescription("MONTHLY"));
		// Reads app_name through a different package's R class, so that class's ids must match the
		// same packaged resources.
		assertEquals("iBranch", context.getString(org.ixdevex.ibranch.R.string.app_name));
	}
}
