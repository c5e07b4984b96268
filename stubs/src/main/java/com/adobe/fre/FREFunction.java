// Stand-in for the AIR runtime's Java API (com.adobe.fre), which AIR itself provides on a device.
package com.adobe.fre;

/**
 * One native function that ActionScript calls by name.
 */
public interface FREFunction {

	FREObject call(FREContext context, FREObject[] args);
}
