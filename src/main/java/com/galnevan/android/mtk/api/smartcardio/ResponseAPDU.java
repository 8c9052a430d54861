package com.galnevan.android.mtk.api.smartcardio;

import java.io.Serializable;
import java.util.Arrays;

/** Class for transferring the Response APDU across the smartcardio interface.
 * Note that this class must be used instead of javax.smartcardio.ResponseAPDU, which
 * is not part of the Android framework. This class is final and cannot be extended. 
 * 
 */
public final class ResponseAPDU implements Serializable{
	
    /** Instance holding the complete ADPU. **/
    private byte [] apdu = new byte[0];

	private static final long serialVersionUID = -3046208246857580997L;
    
    /** Constructor from a byte array.
     * 
     * <p>When constructed using this constructor the NR, the data bytes (if any) 
     * and the SW1 and SW2 bytes are extracted from the byte array.
     * 
     * @param apdu  the bytes that make up the response APDU.
     * @throws IllegalArgumentException if the ADPU is less than 2 bytes.
     */
    public ResponseAPDU(byte [] apdu){
        // This guarantees SW1 and SW2 exist, so the index arithmetic in the getters below stays in
        // range. A null array throws NullPointerException here.
        if (apdu.length < 2){
            throw new IllegalArgumentException("Repsponse must be at least 2 bytes");
        }
        // The array is kept, not copied, so later changes by the caller show through every getter.
        this.apdu = apdu;
    }
       
    /**
     * Returns the number of bytes in the data portion (NR) of the response APDU. 
     * 
     * @return the number of bytes in the data portion of the response APDU.
     */
    public int getNr(){
        // A 10-byte response has 8 data bytes. A 2-byte status-only response has 0.
        return apdu.length - 2;
    }
    
     /**
     * Returns a copy of the data bytes in the response APDU, 
     * not including the status bytes (SW1 and SW2).
     * Returns an empty array if the response does not contain data.
     * 
     * @return the data bytes in the response, empty if there is none
     */
    public byte [] getData(){
        // The copy stops before the last two bytes, so the status words are never included.
        byte [] data = new byte[apdu.length-2];
        System.arraycopy(apdu, 0, data, 0, data.length);
        return data;
    }
        
     /**
     * Returns the SW1 byte of the response APDU.
     * 
     * @return the SW1 byte of the response APDU.
     */       
    public int getSW1(){
        return apdu[apdu.length-2] & 0xFF;
    }
     
     /** 
     * Returns the SW2 byte of the response APDU.
     * 
     * @return the SW2 byte of the response APDU.
     */
    public int getSW2(){
        return apdu[apdu.length-1] & 0xFF;        
    }
     
     /** 
     * Returns the SW byte of the response APDU. The SW byte
     * consists of a concatenation of the SW1 and SW2 bytes, 
     * SW1 being most significant.
     * 
     * @return the SW byte.
     */       
    public int getSW(){
        // Masking each byte keeps the result in 0..0xFFFF. For example, 90 00 gives 0x9000, not a
        // negative value.
        return (apdu[apdu.length-2] & 0xFF) << 8 | apdu[apdu.length-1] & 0xFF;
    }

    /**
     * Returns a clone of the full response APDU.
     * 
     * @return a clone of the full response APDU.
     */
    public byte [] getBytes(){
        return apdu.clone();
    }
    
    /**
     * Returns the response APDU as a hex string. The first
     * byte is byte 0. The two last bytes are the SW1 and SW2 bytes. 
     * Returns an empty string if the APDU is null.
     * 
     *  @return the hex string represntation of the APDU.
     */
    @Override
    public String toString() {
        if (apdu == null) {
            return "";
        }

        String niceAPDU = new String();
        for (int i = 0; i < apdu.length; i++){
            niceAPDU = niceAPDU + String.format("%02X", apdu[i]) + " ";
        }
        return niceAPDU;
    }
    
     /** 
     * Indicates whether some other object is "equal to" this object. This method returns true, 
     * if the object passed in is the same as this object. Two ResponseAPDU objects are considered equal 
     * if their internal bytes array are equal. 
     * 
     * @return true if the objects are equal
     */
    @Override
    public boolean equals(Object obj){
    	if (this == obj){
    		return true;
    	}
    	if (obj instanceof ResponseAPDU){
    		byte [] objData = ((ResponseAPDU) obj).getBytes();
    		// Equality compares the full byte content, status bytes included, matching hashCode.
    		if (Arrays.equals(objData, apdu)){
    			return true;
    		}
    	}
		return false;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode(){
    	return Arrays.hashCode(apdu); 	
    }
}
