/*
 * Groups integer result codes as constants in one nested class. Three of them are special values:
 * -1 for no code, 1 for success and -2 when reading the response failed. Every other constant's
 * value equals the number in its name.
 */
package com.fc2.fc2blog.common;

/**
 * 
 * エラーコード定義。
 */
public class CommonErrDefinitions 
{
	/**
	 * The private constructor keeps this holder from being instantiated.
	 */
	private CommonErrDefinitions()
	{
	}

	public class CreateIdXmlErrCode {
		/**
		 * The default before any result is known. It is distinct from both the success and failure
		 * values.
		 */
		public static final int CODE_NONE = -1;
		public static final int CODE_OK = 1;	// 処理成功
		/**
		 * Reported when the response itself cannot be read, as opposed to a numbered code returned
		 * in it.
		 */
		public static final int CODE_READ_FAILURE = -2; // レスポンスの読み取りに失敗したとき返す値

		/**
		 * Each value equals the digits in the constant's name, so a numeric code parsed from a
		 * response can be compared with these directly using ==.
		 */
		public static final int CODE_10101 = 10101;
		public static final int CODE_10102 = 10102;
		public static final int CODE_10103 = 10103;
		public static final int CODE_10104 = 10104;
		public static final int CODE_10105 = 10105;
		public static final int CODE_10106 = 10106;
		public static final int CODE_10201 = 10201;
		public static final int CODE_10202 = 10202;
		public static final int CODE_10203 = 10203;
		public static final int CODE_10204 = 10204;
		public static final int CODE_10205 = 10205;
		public static final int CODE_10301 = 10301;
		public static final int CODE_10302 = 10302;
		public static final int CODE_10303 = 10303;
		public static final int CODE_10304 = 10304;
		public static final int CODE_10305 = 10305;
		public static final int CODE_10306 = 10306;
		public static final int CODE_10307 = 10307;
		public static final int CODE_10308 = 10308;
		public static final int CODE_10401 = 10401;
		public static final int CODE_10501 = 10501;
		public static final int CODE_10601 = 10601;
		public static final int CODE_10602 = 10602;
		public static final int CODE_10603 = 10603;
		public static final int CODE_10701 = 10701;
		public static final int CODE_10702 = 10702;
		public static final int CODE_10801 = 10801;
		public static final int CODE_20101 = 20101;
		public static final int CODE_20102 = 20102;
		public static final int CODE_20103 = 20103;
		public static final int CODE_20201 = 20201;
		public static final int CODE_20202 = 20202;
		public static final int CODE_20301 = 20301;
		public static final int CODE_20302 = 20302;
		public static final int CODE_20401 = 20401;
		public static final int CODE_20402 = 20402;
		public static final int CODE_20501 = 20501;
		public static final int CODE_20601 = 20601;
		public static final int CODE_30101 = 30101;
		public static final int CODE_30201 = 30201;
		public static final int CODE_30202 = 30202;
		public static final int CODE_30203 = 30203;
		public static final int CODE_30204 = 30204;
		public static final int CODE_30205 = 30205;
		public static final int CODE_30206 = 30206;
		public static final int CODE_30207 = 30207;
		public static final int CODE_80101 = 80101;
		public static final int CODE_80102 = 80102;
		public static final int CODE_90101 = 90101;
		public static final int CODE_90102 = 90102;
		public static final int CODE_90103 = 90103;
		public static final int CODE_90104 = 90104;
		public static final int CODE_90201 = 90201;
		public static final int CODE_90202 = 90202;
	}
}
