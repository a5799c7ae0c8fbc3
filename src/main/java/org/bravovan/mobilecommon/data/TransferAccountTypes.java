/*
 * Marks a transfer account's side as To, From or Null.
 */
package org.bravovan.mobilecommon.data;

public enum TransferAccountTypes
{
	To,
	From,
	Null
}
