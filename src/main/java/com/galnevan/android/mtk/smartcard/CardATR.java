/*
 * Parses and checks a smart card Answer-To-Reset (ATR) byte string and answers protocol queries
 * from it. Both constructors fill the ib grid with AtrByte slots and then call parse. parse
 * validates the length, the TS byte and the chain of interface bytes, stores up to SCATR_MAX_I
 * groups of TA/TB/TC/TD in ib, copies the historical bytes, and verifies the TCK checksum when one
 * is required. Any inconsistency throws IllegalArgumentException. After parsing, TXi and TXi4T
 * look up a stored interface byte or a fallback from atrDefaults, and getDefProtocol and
 * getAvailProtocols build on those lookups.
 */
package com.galnevan.android.mtk.smartcard;

import java.nio.ByteBuffer;

public class CardATR
{

	/**
	 * The byte[] constructor keeps the caller's array as is, while array() always returns a copy.
	 */
	private byte atr [];

	private byte TS = 0;

	private byte T0 = 0;

	/**
	 * Sized from the low nibble of T0, so it holds 0 to 15 bytes.
	 */
	private byte historical [];
	
	public boolean isDirectConvention ()
	{
		return TS == 0x3b;
	}
	
	public CardATR (ByteBuffer buffer) throws IllegalArgumentException
	{
		atr = new byte [buffer.remaining()];

		// ib has to be populated before parse runs, because parse writes into the existing AtrByte
		// objects rather than creating them.
		for (int i = 0; i < SCATR_MAX_I; i++)
			for (int j = 0; j < 4; j++)
				ib [i][j] = new AtrByte ();

		buffer.get(atr);

		parse();
	}

	public CardATR (byte data [])  throws IllegalArgumentException
	{
		for (int i = 0; i < SCATR_MAX_I; i++)
			for (int j = 0; j < 4; j++)
				ib [i][j] = new AtrByte ();
		
		atr = data;
		parse();
	}
	
	public byte [] array ()
	{
		return atr.clone();
	}
	
	public byte [] getHistoricalBytes ()
	{
		return historical.clone();
	}

	void parse ()
	{
		// TCK.present is set when any TD byte has a nonzero low nibble; only in that case is a
		// trailing check byte expected and verified.
		AtrByte TCK = new AtrByte ();

		//1. calculate the number of historical bytes and check TCK presence
		if (atr.length < 2 || atr.length > 33)
			throw new IllegalArgumentException ("Invalid ATR length "+atr.length+"bytes.");

		TS = atr [0];
		
		if (TS != 0x3b && TS != 0x3f)
			throw new IllegalArgumentException (String.format( "Illegal TS byte 0x%02x", TS));
			
		
		T0 = atr [1];

		historical = new byte [T0 & 0x0f];

    	// TDi starts as T0, whose upper nibble announces the first group. Each pass consumes one
    	// group and moves on to the next TD, or stops when TD is absent (TDi becomes 0). Example:
    	// for atr 3B 00, the upper nibble of T0 is 0, so no group is read, historical is empty,
    	// and ix stays at 2, which equals the length.
    	byte TDi = T0;
		byte ix = 2;
		byte i = 0;

		while ((TDi & 0xf0) != 0)
		{
			// Checking the announced count against the length before reading keeps every atr[ix++]
			// below in bounds.
			byte numTXi = Nbitmap [(TDi & 0xf0) >> 4];

			if (ix + numTXi > atr.length)
				throw new IllegalArgumentException (String.format( "Indicated length exceed the ATR length (ix %d, numTxi %d, length %d)",
						ix,	numTXi, atr.length));

			// Groups beyond SCATR_MAX_I are still walked so the length checks stay correct, but
			// they are not stored.
			if (i < SCATR_MAX_I)
			{
				if ((TDi & 0x10) != 0)
				{
					ib [i][SCATR_TA].value = atr [ix++];
					ib [i][SCATR_TA].present = 1;
				}

				if ((TDi & 0x20) != 0)
				{
					ib [i][SCATR_TB].value = atr [ix++];
					ib [i][SCATR_TB].present = 1;
				}

				if ((TDi & 0x40) != 0)
				{
					ib [i][SCATR_TC].value = atr [ix++];
					ib [i][SCATR_TC].present = 1;
				}

				if ((TDi & 0x80) != 0)
				{
					TDi = atr [ix++];
					ib [i][SCATR_TD].value = TDi;
					ib [i][SCATR_TD].present = 1;
					if ((TDi & 0x0f) != 0)
						TCK.present |= 0x01;
				}
				else
				{
					TDi = 0;
				}
				i++;
			}
			else
			{
				// TA, TB and TC are skipped unstored, so ix lands on TD.
				ix += Nbitmap [(TDi & 0x70) >> 4];

				if ((TDi & 0x80) != 0)
				{
					TDi = atr [ix++];
					if ((TDi & 0x0f) != 0)
						TCK.present |= 0x01;
				}
				else
				{
					TDi = 0;
				}
			}
		}
		// numi is the number of stored groups (at most SCATR_MAX_I) and bounds the later lookups
		// in TXi4T.
		numi = i;

		if (ix + historical.length > atr.length)
			throw new IllegalArgumentException (String.format( "Indicated length exceed the ATR length (ix %d, historical %d, length %d)",
					ix,	historical.length, atr.length));

		System.arraycopy(atr, ix, historical, 0, historical.length);

		ix += historical.length;

		if (TCK.present == 1 && ix + 1 > atr.length)
			throw new IllegalArgumentException (String.format( "Indicated length exceed the ATR length (ix %d, TCK present, length %d)",
					ix,	atr.length));

		if (TCK.present == 1)
			TCK.value = atr [ix++];
		
		// Bytes left over after the historical bytes and TCK mean the ATR does not match its own
		// indicators.
		if (ix != atr.length)
			throw new IllegalArgumentException (String.format( "Invalid parsed length (ix %d, length %d)",
					ix,	atr.length));

		if (TCK.present == 1)
		{
			// The XOR of every byte after TS, TCK included, must come to zero.
			byte tck = 0;
			
			for (int j = 1; j < atr.length; j++)
				tck ^= atr [j];

			if (tck != 0)
				throw new IllegalArgumentException ("Invalid TCK");
		}
	}
	
	private static class AtrByte
	{
		byte value = 0;
		byte present = 0;
	};

	/**
	 * Row i-1 holds the interface bytes of group i, so row 0 holds TA1 to TD1; columns are indexed
	 * by SCATR_TA to SCATR_TD.
	 */
	AtrByte ib [][] = new AtrByte [SCATR_MAX_I][4];

	static final byte SCATR_TA = 0;

	static final byte SCATR_TB = 1;

	static final byte SCATR_TC = 2;

	static final byte SCATR_TD = 3;

	static final byte SCATR_MAX_I = 7;

	static class ATRDefaults
	{
		byte X;
		byte i;
		byte value;
		byte T;

		ATRDefaults (byte X, byte i, byte value, byte T)
		{
			this.X = X;
			this.i = i;
			this.value = value;
			this.T = T;
		}
	}

	private static final byte Nbitmap [] =
	{ 0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4 };

	private static final int Ftable [] =
	{ 372, 372, 558, 744, 1116, 1488, 1860, 0, 0, 512, 768, 1024, 1536, 2048,
			0, 0 };

	private static final short FMAXtable [] =
	{ 40, 50, 60, 80, 120, 160, 200, 0, 0, 50, 75, 100, 150, 200, 0, 0 };

	private static final short Dtable [] =
	{ 0, 1, 2, 4, 8, 16, 32, 64, 12, 20, 0, 0, 0, 0, 0, 0 };

	/**
	 * Fallback entries for TXi4T. A T of -1 matches lookups made through TXi, and any other T
	 * matches protocol-specific lookups.
	 */
	static ATRDefaults atrDefaults [] =
	{
		new ATRDefaults ( SCATR_TA , (byte) 1,	(byte) 17,	(byte) -1), new ATRDefaults	( SCATR_TC , (byte) 1, (byte) 0, (byte) -1),
		new ATRDefaults	( SCATR_TD , (byte) 1, (byte) 0, (byte) -1), new ATRDefaults	( SCATR_TC , (byte) 2,	(byte) 10,	(byte) -1),

		new ATRDefaults	( SCATR_TA , (byte) 1,	(byte) 32,	(byte) 1), new ATRDefaults	( SCATR_TB , (byte) 1, (byte) 77, (byte) 1),
		new ATRDefaults	( SCATR_TC , (byte) 1, (byte) 0, (byte) 1),

		new ATRDefaults	( SCATR_TA , (byte) 1,	(byte) 1,	(byte) 15), new ATRDefaults	( SCATR_TB , (byte) 1, (byte) 0, (byte) 15)
	};

	// Returns 2 if the byte is present in the ATR, 1 if a default value was used, 0 otherwise
	int TXi4T (byte X, byte i, byte T, byte value [])
	{
		int present = 0;
		int defvalue = 0;

		value [0] = 0;

		// range check
		if (i == 0 || X > SCATR_TD)
			return 0;

		// With a protocol given, only groups that follow a TD whose low nibble equals T are
		// counted, and i selects the i-th such group.
		if (T != (byte) -1)
		{
			int n = 1;
			for (int j = 2; j < numi; j++)
				if (ib [j - 1][SCATR_TD].present == 1 && (ib [j - 1][SCATR_TD].value & 0x0f) == T)
				{
					if (i == n)
					{
						present = ib [j][X].present;
						value [0] = ib [j][X].value;
						break;
					}
					n++;
				}
		}
		else
		{
			// Without a protocol, i is a 1-based index over the stored groups; an i beyond numi
			// leaves value 0 and present 0.
			if (i <= numi)
			{
				present = ib [i - 1][X].present;
				value [0] = ib [i - 1][X].value;
			}
		}

		if (present == 0)
		{
			for (int j = 0; j < atrDefaults.length; j++)
				if (atrDefaults [j].X == X && atrDefaults [j].i == i
						&& atrDefaults [j].T == T)
				{
					defvalue = 1;
					value [0] = atrDefaults [j].value;
					break;
				}
		}
		return 2 * present + defvalue;
	}

	int TXi (byte X, byte i, byte value [])
	{
		return TXi4T (X, i, (byte) -1, value);
	}

	int FDindex2F (byte FDindex)
	{
		// Ftable and FMAXtable are indexed by the high nibble, while FDindex2D uses the low nibble
		// with Dtable.
		return (Ftable [(FDindex & 0xff) >> 4]);
	}

	int FDindex2Fmax (byte FDindex)
	{
		return (FMAXtable [(FDindex & 0xff) >> 4]) * 100000;
	}

	int FDindex2D (byte FDindex)
	{
		return (Dtable [FDindex & 0x0f]);
	}

	byte numi;

	public byte getDefProtocol ()
	{
		byte value [] = new byte [1];
		byte protocol = 0x0;

		// A present TA2 takes precedence; otherwise the protocol comes from TD1's low nibble,
		// using its default of 0 when TD1 is absent.
		if (TXi (SCATR_TA, (byte) 2, value) != 2)
			TXi (SCATR_TD, (byte) 1, value);

		protocol = (byte) (value [0] & (byte) 0x0f);
		return protocol;
	}

	public byte getAvailProtocols ()
	{
		byte value [] = new byte [1];
		byte avail = 0x0;

		// Without TA2, each TD that is present or has a default sets the bit numbered by its low
		// nibble; for example, TD1 = 0x01 with no further TD gives 0x02.
		if (TXi (SCATR_TA, (byte) 2, value) != 2)
		{
			for (int i = 1; i <= SCATR_MAX_I; i++)
				if (TXi (SCATR_TD, (byte) i, value) > 0)
				{
					avail |= (1 << (value [0] & 0x0f));
				}
		}
		else
		{
			// When TA2 is present, only the bit for its low nibble is set.
			avail |= (1 << (value [0] & 0x0f));
		}

		return avail;
	}
}
