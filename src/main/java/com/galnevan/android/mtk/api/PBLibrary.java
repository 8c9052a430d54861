/*
 * Holds the library version stamp as a compile-time string constant.
 */
package com.galnevan.android.mtk.api;

public class PBLibrary 
{ 
	
    /**
     * Version stamp
     */
	static public final String version = "PBVERSION_R1B01";
}
