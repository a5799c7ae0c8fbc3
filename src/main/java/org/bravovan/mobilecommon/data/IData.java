/*
 * Contract for data objects that can produce a copy of themselves.
 */
package org.bravovan.mobilecommon.data;

public interface IData {

	public IData copy();
}
