package com.galnevan.android.mtk.api.smartcardio;

import com.galnevan.android.mtk.api.mtksmartcardio.MTKTerminals;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

/** 
 * Get an instance of a TerminalFactory.
 * The TerminalFactory implemented is a singleton
 * but has the same API as other smartcardio providers.
 * 
 */

public final class TerminalFactory {
	/**
	 * Created eagerly when the class loads, so every accessor below returns this same instance.
	 */
	private static final TerminalFactory defaultFactory = new TerminalFactory();
	private static final String DEFAULT_FACTORY_TYPE = "Precise Biometrics Mobile Toolkit PCSC";
	
    /**
     * Returns the default type of this factory.
     *
     * @return the default type of this factory.
     */
    public static String getDefaultType() {
        return DEFAULT_FACTORY_TYPE;
    }
 
    /**
     * Returns the default TerminalFactory.
     *
     * @return the default TerminalFactory.
     */
    public static TerminalFactory getDefault() {
        return defaultFactory;
    }
    
    /** 
     * Returns the default TerminalFactory. The passed in values are ignored.
     *
     * @param type the type of SmartCard terminals (ignored)
     * @param parameters the parameters (ignored)
     * @return the default TerminalFactory object
     * @exception NoSuchAlgorithmException declared for API compatibility
     */
	
    public static TerminalFactory getInstance(String type, Object parameters)
    throws NoSuchAlgorithmException {
    	// Every getInstance overload returns the shared instance without reading its arguments.
    	// None of them throws the declared exceptions.
    	return defaultFactory;
    }
    
    /** Returns the default TerminalFactory. The passed in values are ignored.
     *  
     * @param type the type of SmartCard terminals (ignored)
     * @param parameters the parameters (ignored)
     * @param provider the name of the provider (ignored)
     * @return the default TerminalFactory object
     * @exception NoSuchAlgorithmException declared for API compatibility
     * @exception NoSuchProviderException declared for API compatibility
     */
    public static TerminalFactory getInstance(String type, Object parameters, String provider)
        throws NoSuchAlgorithmException, NoSuchProviderException {
    	return defaultFactory;
    }
      
    /**
     * Returns the default TerminalFactory. The passed in values are ignored.
     *
     * @param type the type of SmartCard terminals (ignored)
     * @param parameters the parameters (ignored)
     * @param provider the provider (ignored)
     * @return the default TerminalFactory object
     * @exception NoSuchAlgorithmException declared for API compatibility
     */
    public static TerminalFactory getInstance(String type, Object parameters, Provider provider)
        throws NoSuchAlgorithmException {
    	return defaultFactory;
    	
    }
    
    /**
     * Returns the provider of this TerminalFactory.
     *
     * @return always null, no provider is available.
     */
    public Provider getProvider() {
    	// Callers written against other smartcardio providers must handle a null provider here.
    	return null;
    }

    /**
     * Returns the type this TerminalFactory.
     *
     * @return the type this TerminalFactory object
     */
    public  String getType() {
    	return DEFAULT_FACTORY_TYPE;
    }
    
    /** Returns a collection of all smart card readers
     * connected to the system. The collection is represented by a
     * {@link CardTerminals} object.
     * 
     * @return a list containing {@link CardTerminal CardTerminal} objects for all smart card
     * readers in the system.
     */   
    public CardTerminals terminals() { 
    	// Each call asks the MTK terminals factory again, so the reader list comes from it at call
    	// time.
    	return MTKTerminals.getFactory().engineTerminals();
    }
    
    /** Returns the type as a string.
     * @return the type as a string.
     */
    @Override
    public String toString() {
        // Same string as getType() and getDefaultType().
        return DEFAULT_FACTORY_TYPE;
    }    

}
