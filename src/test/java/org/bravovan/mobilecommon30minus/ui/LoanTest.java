/*
 * Drives the loan application screens under Robolectric against the bank service. loan logs in and
 * waits for the cached reference info. autoLoan picks type and term through BillPayTest.pick and
 * enters an amount. edit builds a row's screen from the recorded intent, and save taps its save
 * button and returns its result to the application. Tests check a submission against the stored
 * application, the amount and term refusals, and each applicant validation message in turn.
 */
package org.bravovan.mobilecommon30minus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.ui.LoanApplicantView;
import org.bravovan.mobilecommon.ui.LoanEmployerView;
import org.bravovan.mobilecommon.ui.LoanReferenceView;
import org.bravovan.mobilecommon.ui.LoanTermSelectView;
import org.bravovan.mobilecommon.ui.LoanTypeSelectView;
import org.bravovan.mobilecommon30minus.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The loan application: type, term, amount, applicant, employer, reference and submit. */
@RunWith(RobolectricTestRunner.class)
public class LoanTest {
	@Rule
	public final BankServiceRule bank = new BankServiceRule();

	static LoanApplicationView loan() throws InterruptedException {
		LoanApplicationView view = Robolectric.buildActivity(LoanApplicationView.class, LoginTest.logIn(StartTest.launch(), "loan"))
				.setup().get();
		// The application screen counts as ready once the loan reference info is cached.
		StartTest.await(() -> DataCache.get("mobilecommonLoanReferenceInfo") != null);
		return view;
	}

	/** An application for the first term of an auto loan, of that amount. */
	static LoanApplicationView autoLoan(String amount) throws InterruptedException {
		LoanApplicationView view = loan();
		// The type and term are both picked at position 0 of their lists.
		BillPayTest.pick(view, R.id.LoanTypeRow, LoanTypeSelectView.class, 0);
		BillPayTest.pick(view, R.id.LoanTermRow, LoanTermSelectView.class, 0);
		set(view, R.id.txtAmount, amount);
		return view;
	}

	/** Opens a row's screen, lets the test fill it, saves it and hands its result back. */
	static <T extends Activity> T edit(LoanApplicationView view, int row, Class<T> screen) {
		view.findViewById(row).performClick();
		return Robolectric.buildActivity(screen, shadowOf(view).getNextStartedActivity()).setup().get();
	}

	static void save(Activity screen, int button, LoanApplicationView view) throws InterruptedException {
		screen.findViewById(button).performClick();
		// Passes the screen's own intent as the request that started it, so the application
		// matches the result to its row.
		LoginTest.returnResult(screen, view, screen.getIntent());
	}

	static void set(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	@Test
	public void anApplicationIsSubmittedAndItsIdAndCodeShown() throws Exception {
		LoanApplicationView view = autoLoan("12000");
		// Saves the applicant screen as prefilled, which the submit needs.
		save(edit(view, R.id.ReviewRow, LoanApplicantView.class), R.id.btnLoanApplicantSave, view);

		LoanEmployerView employer = edit(view, R.id.EmployerRow, LoanEmployerView.class);
		set(employer, R.id.txtCurrentEmployerName, "Acme Co");
		set(employer, R.id.txtCurrentEmployerPosition, "Engineer");
		set(employer, R.id.txtMonthlyIncome, "5200");
		((DatePicker) employer.findViewById(R.id.dtStartDate)).updateDate(2019, 2, 5);
		save(employer, R.id.btnLoanEmployerSave, view);
		DatePicker again = (DatePicker) edit(view, R.id.EmployerRow, LoanEmployerView.class).findViewById(R.id.dtStartDate);
		// Reopening the employer screen shows the saved date. Adding 1 to the month gives
		// 2019-3-5.
		assertEquals("2019-3-5", again.getYear() + "-" + (again.getMonth() + 1) + "-" + again.getDayOfMonth());

		LoanReferenceView reference = edit(view, R.id.ReferenceRow, LoanReferenceView.class);
		set(reference, R.id.txtReferenceFirstName, "Ann");
		set(reference, R.id.txtReferenceLastName, "Lee");
		save(reference, R.id.btnLoanReferenceSave, view);

		view.findViewById(R.id.btnSubmitLoan).performClick();
		StartTest.await(view::isFinishing);
		JsonObject application = bank.service.member("jsmith").getAsJsonArray("loanApplications").get(0).getAsJsonObject();
		assertEquals("Auto", application.get("LoanType").getAsString());
		// The service stores the start date as MM/dd/yyyy.
		assertEquals("03/05/2019", application.get("JobStartDate").getAsString());
		// The success message combines the success text, the application id and the code the
		// service stored, joined by new lines.
		assertEquals(view.getString(R.string.ui_LoanAppSubmitSuccess) + "\n" + view.getString(R.string.ui_LoanAppId) + ": "
				+ application.get("ApplicationId").getAsString() + "\n" + "Code: "
				+ application.get("Code").getAsString(), LoginTest.lastMessage());
	}

	@Test
	public void anAmountOutsideTheTermAndATermOfAnotherTypeAreRefused() throws Exception {
		// 100 is refused as outside the first auto term's amount range.
		LoanApplicationView view = autoLoan("100");
		view.findViewById(R.id.btnSubmitLoan).performClick();
		assertEquals(view.getString(R.string.ui_LoanAppInvalidAmount), LoginTest.lastMessage());

		// Switches the type to position 1 while keeping the term picked for type 0, so the term no
		// longer matches the type.
		BillPayTest.pick(view, R.id.LoanTypeRow, LoanTypeSelectView.class, 1);
		set(view, R.id.txtAmount, "1000");
		view.findViewById(R.id.btnSubmitLoan).performClick();
		assertEquals(view.getString(R.string.ui_LoanAppInvalidLoanTerm), LoginTest.lastMessage());
	}

	@Test
	public void eachApplicantCheckShowsItsMessage() throws Exception {
		LoanApplicationView view = loan();
		LoanApplicantView applicant = edit(view, R.id.ReviewRow, LoanApplicantView.class);
		// Each entry is a field, a bad value and the expected message. Empty and malformed values
		// are both tried for zip, email and SSN.
		Object[][] checks = { { R.id.txtFirstName, "", R.string.ui_loanAppInvalidFirstName },
				{ R.id.txtLastName, "", R.string.ui_loanAppInvalidLastName },
				{ R.id.txtStreetAddress, "", R.string.ui_loanAppInvalidStreetAddress },
				{ R.id.txtZip, "", R.string.ui_loanAppInvalidZip }, { R.id.txtCity, "", R.string.ui_loanAppInvalidCity },
				{ R.id.txtState, "Cal", R.string.ui_loanAppInvalidState },
				{ R.id.txtMonthsAtCurrentAddress, "", R.string.ui_loanAppInvalidMonths },
				{ R.id.txtEmail, "", R.string.ui_loanAppInvalidEmail }, { R.id.txtZip, "950", R.string.ui_loanAppInvalidZip },
				{ R.id.txtHomePhone, "555.010.0123", R.string.ui_loanAppInvalidHomePhone },
				{ R.id.txtWorkPhone, "12345", R.string.ui_loanAppInvalidWorkPhone },
				{ R.id.txtMobilePhone, "555-01", R.string.ui_loanAppInvalidMobilePhone },
				{ R.id.txtEmail, "jane@example", R.string.ui_loanAppInvalidEmail },
				{ R.id.txtSSN, "", R.string.ui_loanAppInvalidSSN }, { R.id.txtSSN, "12-345-678", R.string.ui_loanAppInvalidSSN } };
		for (Object[] check : checks) {
			EditText field = (EditText) applicant.findViewById((Integer) check[0]);
			// Keeps the field's prefilled value so it can be restored after the check.
			String good = field.getText().toString();
			field.setText((String) check[1]);
			applicant.findViewById(R.id.btnLoanApplicantSave).performClick();
			assertEquals(applicant.getString((Integer) check[2]), LoginTest.lastMessage());
			// Restores the field so the next check fails only on its own field.
			field.setText(good);
		}
		// Blanking all three phones triggers the check that needs at least one phone number.
		for (int phone : new int[] { R.id.txtHomePhone, R.id.txtMobilePhone, R.id.txtWorkPhone })
			set(applicant, phone, "");
		applicant.findViewById(R.id.btnLoanApplicantSave).performClick();
		assertEquals(applicant.getString(R.string.ui_loanAppInvalidNoPhone), LoginTest.lastMessage());
		set(applicant, R.id.txtHomePhone, "(555) 010-0123");
		((DatePicker) applicant.findViewById(R.id.dtDOB)).updateDate(2100, 0, 1);
		applicant.findViewById(R.id.btnLoanApplicantSave).performClick();
		assertEquals(applicant.getString(R.string.ui_loanAppInvalidDOB), LoginTest.lastMessage());
		// The refused saves leave the applicant screen open.
		assertTrue(!applicant.isFinishing());
	}
}
