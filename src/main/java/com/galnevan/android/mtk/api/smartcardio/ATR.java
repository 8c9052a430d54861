package com.galnevan.android.mtk.api.smartcardio;

import com.galnevan.android.mtk.smartcard.CardATR;

import java.io.Serializable;
import java.util.Arrays;

/** Simple ATR class. This class wraps the ATR information and provides helpful methods
  * to work with the information.
  *
  */
public final class ATR implements Serializable{
    
    /**
     * Equality, hashing and the string form below all work on this object's byte content.
     */
    private CardATR atr;

    /**
     * Constructor, returns an ATR object based on the provided ATR bytes.
     * 
     * @param atrArray the ATR byte array
     */
    public ATR(byte[] atrArray){
        atr = new CardATR(atrArray);
    }
    
    /**
     * Returns a clone of the full ATR. An ATR holds the answer from a card at power on.
     * The ATR contains information about various modes of operation, for example different protocols.
     * The format of the ATR is defined in ISO7816-3.    
     * 
     * @return the full ATR
     */
    public byte [] getBytes(){
        // Cloned so the caller gets its own array and edits to it do not reach this ATR.
        return atr.array().clone();
    }
    
    /**
     * Returns a clone of the historical bytes.
     * 
     * These bytes may hold information on the Card Operating System type and its state of life. 
     * TA1 can (in some cases) hold more information.
     *
     * @return the historical bytes
     */
    public byte [] getHistoricalBytes(){
        return atr.getHistoricalBytes().clone();        
    }
 
    /* (non-Javadoc)
     * Returns a string representation of the ATR.
     * @see javax.smartcardio.ATR#toString()
     */
    @Override
    public String toString() {
        if (atr == null) {
            return "";
        }
        // Each byte becomes two upper-case hex digits plus a space, so 3B 8F gives "3B 8F " with a
        // trailing space.
        String niceATR = new String();
        byte [] atrData = atr.array();
        for (int i = 0; i < atrData.length; i++){
            niceATR = niceATR + String.format("%02X", atrData[i]) + " ";
        }
        return niceATR;
    }
    
    /* (non-Javadoc)
     * @see javax.smartcardio.ATR#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj){
    	if (this == obj){
    		return true;
    	}
    	if (!(obj instanceof ATR)){
    		return false;
    	}
    	// Compares contents, matching hashCode, so two ATRs built from equal byte arrays are
    	// equal.
    	byte [] myData = atr.array();
    	byte [] objData = ((ATR) obj).getBytes();
   		if (Arrays.equals(myData, objData)){
   			return true;
		}
		return false;
    }
    
    /* (non-Javadoc)
     * @see javax.smartcardio.ATR#hashCode()
     */
    @Override
    public int hashCode(){
    	return Arrays.hashCode(atr.array()); 	
    }

	private static final long serialVersionUID = 2586317576182780925L;
}
