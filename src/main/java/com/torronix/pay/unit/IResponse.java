/*
 * Callback taking an integer code, a message string and an arbitrary object.
 */
package com.torronix.pay.unit;

public interface IResponse{
	
	void onResponse(int mesg,String str,Object obj);

	
}
