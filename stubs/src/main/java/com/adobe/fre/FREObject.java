// Stand-in for the AIR runtime's Java API (com.adobe.fre), which AIR itself provides on a device.
package com.adobe.fre;

/**
 * A value passed between ActionScript and Java; here it simply holds the Java value.
 */
public class FREObject {

	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	public String getAsString() {
		return (String) value;
	}

	/**
	 * A value of another type throws ClassCastException here, where AIR throws
	 * FRETypeMismatchException.
	 */
	public boolean getAsBool() {
		return (Boolean) value;
	}

	public double getAsDouble() {
		return ((Number) value).doubleValue();
	}

	public int getAsInt() {
		return ((Number) value).intValue();
	}
}
