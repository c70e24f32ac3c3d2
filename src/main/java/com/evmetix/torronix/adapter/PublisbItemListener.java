/*
 * Callbacks a publish slot list uses to report taps and delete requests by position.
 */
package com.evmetix.torronix.adapter;

public interface PublisbItemListener {
	
	public void onItemClick(int i);
	public void onDel(int i);

}
