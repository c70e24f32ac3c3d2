/*
 * Integer result codes grouped by hundreds: values near zero for general and init results, then
 * 1xx login, 2xx pay, 3xx register, 4xx player and 5xx record-money.
 */
package com.torronix.pay.unit;

public class ResponseCode {
	public static final int Error = -1;	
	public static final int UnLogin = -2;	
	public static final int Success = 0;	
	public static final int Init_Success = 1;
	public static final int Init_Error = 2;
	
	public static final int Login_Cancel = 101;
	public static final int Login_Success = 102;
	public static final int Login_Error = 103;	
	public static final int Login_Timeout = 104;
	public static final int Pay_Cancel = 201;
	public static final int Pay_Success = 202;
	public static final int Pay_Error = 203;
	public static final int Pay_Timeout = 204;
	/**
	 * Player and RecordMoney groups start with Error at x01, while Login, Pay and Register start
	 * with Cancel; Success is x02 in every group.
	 */
	public static final int Player_Error = 401;
	public static final int Player_Success = 402;	
	public static final int Player_Timeout = 403;
	public static final int RecordMoney_Error = 501;
	public static final int RecordMoney_Success = 502;
	public static final int RecordMoney_Timeout = 503;
	public static final int Register_Canel = 301;
	public static final int Register_Success = 302;	
	public static final int Register_Error = 303;
	public static final int Register_Timeout = 304;
	public static final int Register_Account_Exist = 305;
}
