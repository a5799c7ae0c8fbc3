/*
 * Selects which static content StaticTask fetches; None makes no request.
 */
package org.bravovan.mobilecommon.tasks;

public enum StaticTaskTypes
{
	About,
	FAQs,
	PopUp,
	Promotions,
	PayPalEULA,
	NonProcessingDates,
	None
}
