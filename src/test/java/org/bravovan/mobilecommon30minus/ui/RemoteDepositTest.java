/*
 * Runs remote deposit after a jsmith login through the remotedeposit menu item. deposit accepts
 * the agreement dialog, waits for the limit text, picks the account and types the amount. capture
 * feeds a generated JPEG to the camera screen's picture callback and returns that screen's result.
 * Native graphics mode lets the Bitmap drawing and JPEG compression produce actual image bytes.
 * Tests cover a full front-then-back deposit, an amount over the limit and a picture that cannot
 * be read.
 */
package org.bravovan.mobilecommon30minus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.bravovan.mobilecommon.ui.RemoteDepositAccountSelectView;
import org.bravovan.mobilecommon.ui.RemoteDepositCamera;
import org.bravovan.mobilecommon.ui.RemoteDepositStatusView;
import org.bravovan.mobilecommon30minus.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Remote deposit: the agreement, the account and amount, the front and back, and the status. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteDepositTest {
	@Rule
	public final BankServiceRule bank = new BankServiceRule();

	/** Opens remote deposit, accepts its agreement, picks the checking account and enters the amount. */
	static RemoteDepositView deposit(String amount) throws InterruptedException {
		RemoteDepositView view = Robolectric.buildActivity(RemoteDepositView.class, LoginTest.logIn(StartTest.launch(), "remotedeposit"))
				.setup().get();
		Dialog agreement = ShadowDialog.getLatestDialog();
		agreement.findViewById(R.id.rdcEUAAcceptButton).performClick();
		TextView limit = (TextView) view.findViewById(R.id.depositLimit);
		// The wait ends once the limit shows $2,500.00, and the tests' amounts are set against it:
		// 3000 is over, while 125.50 and 40 are under.
		StartTest.await(() -> limit.getText().toString().contains("$2,500.00"));
		BillPayTest.pick(view, R.id.rowSelectAccount, RemoteDepositAccountSelectView.class);
		((EditText) view.findViewById(R.id.editAmount)).setText(amount);
		return view;
	}

	/** A picture of a check as the camera's JPEG: light paper with a dark line of writing. */
	static byte[] checkPicture() {
		// The picture is a 1024 by 768 page in a light tone with one dark bar from x 200 to 800 at
		// y 400 to 420, compressed at quality 90.
		Bitmap picture = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.rgb(240, 236, 220));
		Paint ink = new Paint();
		ink.setColor(Color.rgb(30, 30, 60));
		canvas.drawRect(200, 400, 800, 420, ink);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return jpeg.toByteArray();
	}

	/** Taps the row, and the camera screen that it opens takes the picture. */
	static void capture(RemoteDepositView view, int row) throws InterruptedException {
		view.findViewById(row).performClick();
		Intent started = shadowOf(view).getNextStartedActivity();
		RemoteDepositCamera camera = Robolectric.buildActivity(RemoteDepositCamera.class, started).setup().get();
		// The callback is called directly with the generated JPEG and a camera from Camera.open;
		// returnResult then takes the camera screen's result back to the deposit screen.
		camera.jpegCallback.onPictureTaken(checkPicture(), Camera.open());
		LoginTest.returnResult(camera, view, started);
	}

	@Test
	public void aCheckIsDepositedFrontThenBackToItsReferenceNumber() throws Exception {
		RemoteDepositView view = deposit("125.50");
		capture(view, R.id.rowCaptureFront);
		String accepted = "Front image accepted. Please take image of back of check.";
		assertEquals(accepted, TransferTest.awaitMessage(accepted));

		capture(view, R.id.rowCaptureBack);
		Intent[] status = new Intent[1];
		// The status screen is started only after the back image has been handled, so the test
		// polls for it. The reference number it shows must match the first deposit stored for
		// jsmith, and that deposit's amount must be 125.50 as typed.
		StartTest.await(() -> (status[0] = shadowOf(view).getNextStartedActivity()) != null);
		RemoteDepositStatusView done = Robolectric.buildActivity(RemoteDepositStatusView.class, status[0]).setup().get();
		String reference = bank.service.member("jsmith").getAsJsonObject("remoteDeposit").getAsJsonArray("deposits").get(0)
				.getAsJsonObject().get("reference").getAsString();
		assertEquals(reference, ((TextView) done.findViewById(R.id.lblReferenceNumber)).getText().toString());
		assertEquals("125.50", bank.service.member("jsmith").getAsJsonObject("remoteDeposit").getAsJsonArray("deposits").get(0)
				.getAsJsonObject().get("amount").getAsString());
	}

	@Test
	public void anAmountOverTheLimitIsRefused() throws Exception {
		RemoteDepositView view = deposit("3000");
		// The message is read right after the front-capture tap, with no camera screen built, so
		// the limit check runs on that tap.
		view.findViewById(R.id.rowCaptureFront).performClick();
		assertEquals("Please make sure that the amount field is less than or equal to the deposit limit", LoginTest.lastMessage());
	}

	@Test
	public void aPictureThatCannotBeReadShowsItsError() throws Exception {
		RemoteDepositView view = deposit("40");
		view.findViewById(R.id.rowCaptureFront).performClick();
		Intent started = shadowOf(view).getNextStartedActivity();
		RemoteDepositCamera camera = Robolectric.buildActivity(RemoteDepositCamera.class, started).setup().get();
		// Robolectric's camera delivers an empty picture.
		camera.jpegCallback.onPictureTaken(new byte[0], Camera.open());
		LoginTest.returnResult(camera, view, started);
		String error = "Error with image: \"The picture could not be read. Please try again.\". Please try again.";
		assertEquals(error, TransferTest.awaitMessage(error));
		// After the error, the back-capture row is not visible.
		assertTrue(view.findViewById(R.id.rowCaptureBack).getVisibility() != android.view.View.VISIBLE);
	}
}
