package com.galnevan.android.mtk.api.smartcardio;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

/** Class for transferring the Command APDU across the PC/SC smartcardio interface.
 * Note that this class must be used instead of javax.smartcardio.CommandAPDU, which
 * is not part of the Android framework, see {@link ResponseAPDU}.
 * This class is final and cannot be extended. 
 * 
 */
public final class CommandAPDU implements Serializable{

	private static final long serialVersionUID = -4828626900774651997L;
	
	/** Instance holding the complete PDU. **/
    private byte [] apdu = new byte[0];
    
    /** CLA byte. **/
    private int cla = 0;
    
    /** INS byte.  **/
    private int ins = 0;
    
    /** P1 byte. **/
    private int p1 = 0;
    
    /** P2 byte. **/
    private int p2 = 0;
    
    /** Lc value, 0 if no data included. **/
    private int Lc = 0;
    
    /** Offset of data in PDU. **/
    private int dataOffset = 0;
    
    /** Le value, 0 if none. **/
    private int Le = 0; 
    
    /** Parses the ADPU and sets the CLA, INS, P1, P2, the Lc, the data offset and  the Le values. 
     * 
     * @throws IllegalArgumentException if an invalid command was received.
     */
    private void parseAPDU(){
        // Every APDU needs the four header bytes CLA, INS, P1 and P2.
        if (apdu.length < 4){
            throw new IllegalArgumentException("An APDU is at least 4 bytes long");
        }
        
        /* Get CLA, INS, P1 and P2 */
        cla = apdu[0] & 0xFF;
        ins = apdu[1] & 0xFF;
        p1 = apdu[2] & 0xFF;
        p2 = apdu[3] & 0xFF;
       
        /* "Case 1" ADPUs do not have either Lc or Le field: 
         * 
         * Structure; 
         * 
         * CLA, INS, P1, P2 (4 bytes)
         *  
         */
        if (apdu.length == 4){
            // Case 1 leaves dataOffset at 0, and getData() returns null because Lc is 0.
            Le = 0;
            Lc = 0;
            return;
        }
         
        /* Do we have a length byte? */        
        int p3 = apdu[4] & 0xFF;

        /* "Case 2" ADPUs have only the Le field: 
         * 
         * Structure; 
         * 
         * CLA, INS, P1, P2 (4 bytes)
         * Le (1 byte where 00 means 256)
         * 
         */
        if (apdu.length == 5){
          
            // A single Le byte of 00 means 256.
            if (p3 == 0){
                Le = 0x100;
            }
            else {
                Le = p3;
            }
            return;
        }
        
        /* "Case 3" ADPUs have only the Lc field: 
         * 
         * Structure; 
         * 
         * CLA, INS, P1, P2 (4 bytes)
         * Lc (1 byte, non-zero)
         * DATA[Lc]  (up to 255 bytes)
         * 
         */
        if (p3 != 0){
             // With Lc 3, an 8-byte APDU is Case 3 and a 9-byte one is Case 4.
             if (apdu.length == 5 + p3){
                 Lc = p3;
                 dataOffset = 5;
                 return;                
            }
            if (apdu.length == 5 + p3 + 1){
           
                /* "Case 4" ADPUs have both Lc and Le field: 
                 * 
                 * Structure; 
                 * 
                 * CLA, INS, P1, P2 (4 bytes)
                 * Lc (1 byte)
                 * DATA[Lc] (up to 255 bytes)
                 * Le (1 byte)
                 * 
                 */
                Lc = p3;
                dataOffset = 5;
                int tmpLe = apdu[apdu.length -1] & 0xFF;
                if (tmpLe == 0){
                    Le = 0x100;
                }
                else {
                    Le = tmpLe;
                }
                return;             
            }    
            // Any other length with a non-zero fifth byte is rejected, for example Lc 3 with 11
            // bytes.
            throw new IllegalArgumentException("Incomplete/Invalid APDU. p3 = " + p3 + " apdu length = " + apdu.length);            
        }
        
        // Reached only when the fifth byte is 00 and the APDU is longer than 5 bytes, which marks
        // extended length.
        int tmpLength = 0;
        
        /* Extended length: a 00 byte followed by two length bytes. */
        if (apdu.length < 7){
            // A 6-byte APDU with 00 in the fifth byte fits no case.
            throw new IllegalArgumentException("Incomplete/Invalid APDU. p3 = " + p3 + " apdu length = " + apdu.length);        
        }
         
        /* "Case 2 Extended" ADPUs have only the 2 byte Le field: 
         * 
         * Structure; 
         * 
         * CLA, INS, P1, P2 (4 bytes)
         * C5 (1 byte fixed to 00)
         * Le (2 bytes where 0000 means 65536)
         * 
         */
        if (apdu.length == 7){           
            if (apdu[4] != 0){
                throw new IllegalArgumentException("Incomplete/Invalid APDU. C5 = " + apdu[4] +  " apdu length = " + apdu.length); 
            }
            // Big-endian length: 01 00 gives 256, and 00 00 gives 65536 below.
            tmpLength = (apdu[5] & 0xFF) << 8 | (apdu[6] & 0xFF);

            if (tmpLength == 0){
                Le = 0x10000;
            }
            else {
                Le = tmpLength;
            }
            return;
        }

        /* "Case 3 Extended" ADPUs have only the 2 byte Lc field: 
         * 
         * Structure; 
         * 
         * CLA, INS, P1, P2 (4 bytes)
         * C5 (1 byte fixed to 00)
         * Lc (2 bytes, non-zero)
         * DATA[Lc] (up to 65535 bytes)
         * 
         */
        if (apdu[4] != 0){
            throw new IllegalArgumentException("Incomplete/Invalid APDU. C5 = " + apdu[4] +  " apdu length = " + apdu.length); 
        }
        
        tmpLength = (apdu[5] & 0xFF) << 8 | (apdu[6] & 0xFF);
 
        /* 0 not alowed for Lc */
        if (tmpLength == 0){
            throw new IllegalArgumentException("Incomplete/Invalid APDU. Lc = 0 apdu length = " + apdu.length); 
        }
        
        // Lc 0x0102 (258) gives a 265-byte Case 3 extended APDU. Two more bytes for Le give Case
        // 4.
        if (apdu.length == 7 + tmpLength){
            dataOffset = 7;
            Lc = tmpLength;
            return;
        }
        
        /* "Case 4 Extended" ADPUs have a 2 byte Lc field and a 2 byte Le field: 
         * 
         * Structure; 
         * 
         * CLA, INS, P1, P2 (4 bytes)
         * C5 (1 byte fixed to 00)
         * Lc (2 bytes, non-zero)
         * DATA[Lc] (up to 65535 bytes)
         * Le (2 bytes where 0000 means 65536)
         * 
         */
        if (apdu.length == 9 + tmpLength){
            dataOffset = 7;
            Lc = tmpLength;
            // Le is taken from the last two bytes, after the data.
            tmpLength = (apdu[apdu.length - 2] & 0xFF) << 8 | (apdu[apdu.length - 1] & 0xFF);
            if (tmpLength == 0){
                Le = 0x10000;
            }
            else {
                Le = tmpLength;
            }
            return;
        }

        throw new IllegalArgumentException("Invalid APDU");
    }
    
    /** Constructor from a byte array. When constructed using this 
     * constructor the CLA, INS, P1, P2, Lc, Le and data offset fields
     * will be extracted from the byte array.
     * 
     * @param apdu  the bytes that make up the command APDU.
     */
    public CommandAPDU(byte[] apdu){
        // The array is kept, not copied, so later changes by the caller alter this APDU's bytes
        // but not the parsed fields.
        this.apdu = apdu; 
        parseAPDU();       
    }
    
    /** Constructor from a byte array, a offset and a length. When constructed 
     * using this constructor the CLA, INS, P1, P2, Lc, Le and data offset fields
     * will be extracted from the byte array.
     * 
     * @param apdu  the bytes that make up the command APDU.
     * @param apduOffset     the offset in apdu where the APDU starts, must be non-negative.
     * @param apduLength the length of the APDU, must be non-negative.
     */
    public CommandAPDU(byte[] apdu, int apduOffset, int apduLength){
        this.apdu = new byte[apduLength];
        // arraycopy throws IndexOutOfBoundsException if the offset and length run past the source
        // array.
        System.arraycopy(apdu, apduOffset, this.apdu, 0, apduLength);
        parseAPDU();
    }
    
    /** Constructor from a ByteBuffer. When constructed 
     * using this constructor the CLA, INS, P1, P2, Lc, Le and data offset fields
     * will be extracted from the command ByteBuffer.
     * 
     * @param commandBuffer  the ByteBuffer that contains the APDU data.
     */
    public CommandAPDU(ByteBuffer commandBuffer){
        // Reads from the backing array, so the buffer must be array-backed. Its position is not
        // advanced.
        this.apdu = new byte[commandBuffer.remaining()];
        byte [] data = commandBuffer.array();
        System.arraycopy(data, commandBuffer.position(), this.apdu, 0, commandBuffer.remaining());
        parseAPDU();
    }
    
    /**  Constructs a CommandAPDU from the four header bytes.
     * The CLA, INS, P1 and P2 bytes can be set explicitly by the individual parameters.
     * Le, Lc and the data are set to empty.
     * 
     * @param cla the class of the APDU.
     * @param ins the instruction code of the APDU.
     * @param p1  the instruction parameter of the APDU.
     * @param p2 the instruction parameter of the APDU.
     */
    public CommandAPDU(int cla, int ins, int p1, int p2){
        this(cla, ins, p1, p2, null, 0, 0, 0);
    }
    
    /**
     * Constructs a CommandAPDU from the four header bytes and Le value.
     * The CLA, INS, P1, P2 and Le can be set explicitly by the individual parameters.
     * 
     * @param cla the class of the APDU. 
     * @param ins the instruction code of the APDU.
     * @param p1 the first instruction parameter of the APDU.
     * @param p2 the second  instruction parameter of the APDU.
     * @param ne the expected length of the response data, must be between
     * 0 and 256
     *
     */
    public CommandAPDU(int cla, int ins, int p1, int p2, int ne){
        this(cla, ins, p1, p2, null, 0, 0, ne);
    }
    
    /** Constructs a CommandAPDU from the four header bytes and a byte array
     * containing the data. The CLA, INS, P1, P2 and  data bytes can be set explicitly by the individual parameters.
     * Le is set to 0.
     *
     * @param cla the class of the APDU.
     * @param ins the instruction code of the APDU.
     * @param p1 the first instruction parameter of the APDU.
     * @param p2 the second instruction parameter of the APDU.
     * @param data the data to be sent in this APDU, may be empty. 
     * The byte array is copied.
     */
    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data){
        this(cla, ins, p1, p2, data, 0, getDataLength(data), 0);
    }
    
    /** Constructs a CommandAPDU from the four header bytes, a data
     * buffer containing the data, a offset a length. The CLA, INS, P1, P2, data 
     * and offset and length fields be set explicitly by the individual parameters. 
     * Le is set to 0. 
     * 
     * @param cla the class of the APDU.
     * @param ins the command code of the APDU.
     * @param p1 the first instruction parameter of the APDU.
     * @param p2 the second instruction parameter of the APDU.
     * @param data the buffer containing the data to be sent in this APDU, may be empty. 
     * @param dataOffset the offset in data where the data starts, must be non-negative.
     * @param dataLength the length of the data, must be non-negative.
     * 
     */             
    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data, int dataOffset, int dataLength){
        this(cla, ins, p1, p2, data, dataOffset, dataLength, 0);
    }
    
    /** Constructs a CommandAPDU from the four header bytes, Le and a byte array
     * containing the data. The CLA, INS, P1, P2, data and Le bytes can be set explicitly by the individual parameters.
     * 
     * @param cla the class of the APDU.
     * @param ins the instruction code of the APDU.
     * @param p1 the first instruction parameter of the APDU.
     * @param p2 the second instruction parameter of the APDU.
     * @param data the data to be sent in this APDU, may be empty.
     * The byte array is copied.
     * @param ne the expected length of the response data, must be between
     * 0 and 256
     * 
     */
    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data, int ne){
        this(cla, ins, p1, p2, data, 0, getDataLength(data), ne);
    }
    
    /**
     * Constructs a CommandAPDU from the four header bytes, a data
     * buffer containing the data and a offset and a length. The CLA, INS, P1, P2 and data bytes can be set explicitly by the individual parameters.
     * 
     * @param cla the class of the APDU.
     * @param ins the command code of the APDU.
     * @param p1  the first instruction parameter of the APDU.
     * @param p2 the second instruction parameter of the APDU.
     * @param data the buffer containing the data to be sent in this APDU, may be empty.
     * @param dataOffset the offset in data where the data starts, must be non-negative.
     * @param dataLength the length of the data, must be non-negative.
     * @param ne the expected length of the response data, must be between
     * 0 and 256
     * 
     */
    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data, int dataOffset, int dataLength, int ne){
        // Total size follows the case. No data and ne 0 gives 4 bytes. 3 data bytes with ne 0 give
        // 8. No data with ne 16 gives 5. 3 data bytes with ne 16 give 9.
        if (ne == 0 && dataLength == 0){
            apdu = new byte[4]; // "Case 1"
        }
        else if (ne == 0 || (ne != 0 && dataLength == 0)){
            apdu = new byte[5 + dataLength]; // "Case 2 Short" or "Case 3 Short"
        }
        else {
            apdu = new byte[5 + dataLength + 1]; // "Case 4 Short"
        }
        apdu[0] = (byte) cla;
        apdu[1] = (byte) ins;
        apdu[2] = (byte) p1;
        apdu[3] = (byte) p2;
        // Checked before any copy, so a missing array fails with IllegalArgumentException rather
        // than NullPointerException.
        if (dataLength != 0 && data == null){
            throw new IllegalArgumentException("data cannot be null if dataLength is zero");
        }
        if (dataLength != 0 && ne == 0){ // "Case 3 Short"
            apdu[4] = (byte) dataLength;
            System.arraycopy(data, dataOffset, apdu, 5, dataLength);
        }
        else if (dataLength == 0 && ne != 0){ // "Case 2 Short"
            // ne 256 is cast to byte 00, which parseAPDU reads back as 256.
            apdu[4] = (byte) ne;            
        }
        else if (dataLength != 0 && ne != 0){ // "Case 4 Short"
            apdu[4] = (byte) dataLength;
            System.arraycopy(data, dataOffset, apdu, 5, dataLength);
            apdu[apdu.length -1 ] = (byte) ne;
        }
        // Parsing the built bytes sets the getter fields from the same rules as the byte-array
        // constructors.
        parseAPDU();
    }
    
    /** Utility method which handles null arrays. 
     * 
     * @param data the buffer to check the length of
     * @return the length of the passed buffer or 0 if the data parameter = null.
     */
    private static int getDataLength(byte [] data){
        if (data == null){
            return 0;
        }
        return data.length;
    }
    
    /**
     * Returns the class of the APDU.
     * 
     * @return the class of the APDU.
     */
    public int getCLA(){
        return cla;
    }
    
    /**
     * Returns the command code of the APDU.
     * 
     * @return the command code of the APDU.
     */    
    public int getINS(){
        return ins;
    }
    
     /**
     * Returns the first instruction parameter of the APDU.
     * 
     * @return   the first instruction parameter of the APDU.
     */    
     public int getP1(){
        return p1;
    }
     
     /**
     * Returns the second instruction parameter of the APDU.
     * 
     * @return the second instruction parameter of the APDU.
     */    
    public int getP2(){
        return p2;
    }
    
    /**
     * Returns the length of the command data of this APDU.
     * 
     * @return the length of the command data of this APDU.
     */
    public int getNc(){        
        return Lc;
    }
    
    /**
     * Returns the data bytes in this APDU. Returns null is no data bytes
     * are present.
     * 
     * @return the data bytes in this APDU or null is no data is available
     */
    public byte [] getData(){
        // Returns null for no data, unlike ResponseAPDU.getData(), which returns an empty array.
        if (Lc == 0){
            return null;
        }
        byte [] data = new byte[Lc];
        System.arraycopy(apdu, dataOffset, data, 0, Lc);
        return data;
    }
    
    /**
     * Returns the expected length of the response data in this APDU. 
     * 
     * @return the expected length of the response data in this APDU.
     */
    public int getNe(){
        return Le;
    }

    /**
     * Returns a clone of the full APDU.
     * 
     * @return a clone of the full APDU.
     */
    public byte [] getBytes(){
        // Cloned so callers cannot change the stored bytes.
        return apdu.clone();
    }
    
      /* (non-Javadoc)
       * Returns the APDU as hex string.
       * @see java.lang.Object#toString()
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
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj){
    	if (this == obj){
    		return true;
    	}
    	if (obj instanceof CommandAPDU){
    		byte [] objData = ((CommandAPDU) obj).getBytes();
    		// Equality compares the full byte content, matching hashCode.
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
