/*
 * Implemented by send pages so the dialog can make them re-read cached balances.
 */
package com.bralefen.redpacket;

public interface UpdateAccountListener {

	public void refreshBalance();
}
