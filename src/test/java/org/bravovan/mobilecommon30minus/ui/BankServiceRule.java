package org.bravovan.mobilecommon30minus.ui;

import java.io.File;

import bankservice.BankService;

import org.bravovan.mobilecommon.shared.LoginUtility;
import org.junit.rules.ExternalResource;

/**
 * Runs the stand-in bank service, with a fresh copy of its data, around each test, and starts
 * each test with no session, as a new start of the app would.
 */
public class BankServiceRule extends ExternalResource {
	BankService service;

	@Override
	protected void before() throws Throwable {
		service = BankService.start(new File("stubs/bank-data.json"));
		LoginUtility.ForceTimeOut();
	}

	@Override
	protected void after() {
		service.stop();
	}
}
