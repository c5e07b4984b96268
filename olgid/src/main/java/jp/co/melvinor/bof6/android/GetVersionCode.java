/*
 * Prints a fixed version string to standard output when run.
 */
package jp.co.melvinor.bof6.android;

public class GetVersionCode {
	public static void main(String[] argv) {
		System.out.println("1.100.272");
	}
}
