// Stand-in for the AIR runtime's Java API (com.adobe.fre), which AIR itself provides on a device.
package com.adobe.fre;

/**
 * Entry point of a native extension; the host creates it and asks it for a context.
 */
public interface FREExtension {

	FREContext createContext(String type);

	void dispose();

	void initialize();
}
