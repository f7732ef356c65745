package com.belberen.mtf.mock.terminal.adapter.terminal;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A basic implementation of the capabilities needed to support the functions 
 * required of a terminal.
 */
public abstract class BasicTerminal 
{
	protected static final byte BS     =    '\b';
	protected static final byte DEL    =    127;
	protected static final byte HT     =  '\t';
	protected static final byte ESC    =     27;
	protected static final byte LSB    =    '[';
	protected static final byte A      =    'A';
	protected static final byte B      =    'B';
	protected static final byte C      =    'C';
	protected static final byte D      =    'D';
	
	/**
	 * Result codes of escape handling, returned from translateRead in place of a character;
	 * BYTEMISSING tells handleEscapeSequence to read one more byte and try again.
	 */
	protected static final int ESCAPE           = 1200;
	protected static final int BYTEMISSING      = 1201;
	protected static final int UNRECOGNIZED     = 1202;
	protected static final int HANDLED          = 1305;

	protected InputStreamReader _inputStream;
	
	/**
	 * Constructor requires a completed inputStream
	 * 
	 * @param inputStream
	 */
	public BasicTerminal(InputStreamReader inputStream)
	{
		_inputStream = inputStream;
	}
	
	/**
	 * Returns the character unchanged unless it is ESC; then the bytes after it are read and a key
	 * code or result code is returned.
	 */
	public int translateRead(int ch) throws IOException
	{
		int original = ch;
		ch = translateControlCharacter(ch);

		if (ch == ESCAPE && original != ESCAPE)
		{
			ch = handleEscapeSequence(ch);
		}
		
		return ch;
	}
		
	/**
	 * Reads further characters from the input stream until the escape
	 * sequence is no longer reported as incomplete.
	 */
	protected int handleEscapeSequence(int ch) throws IOException
	{
	    int nResult = HANDLED;

		if (ch == ESCAPE)
	    {
			// Holds the bytes that follow the initial ESC; that ESC itself is not stored.
			int[] anCharacterBuffer = new int[128];
			
			int cchWanted = getAtomicSequenceLength();
			int cchRead = 0;

			boolean fHandled = false;

			do
			{
				// Each pass reads only the bytes not yet read, so a retry offers the same prefix
				// plus one new byte: 1 byte, then 2, then 3.
				while (cchRead < cchWanted)
				{
					anCharacterBuffer[cchRead++] = _inputStream.read();
				}

				int[] anTry = new int[cchRead];
				System.arraycopy(anCharacterBuffer, 0, anTry, 0, cchRead);

				// The loop ends on any result other than BYTEMISSING, and read blocks until the
				// next byte arrives.
				nResult = translateEscapeSequence(anTry);

				if (nResult != BYTEMISSING)
				{
					fHandled = true;
				}
				else
				{
					cchWanted++;
				}
			}
			while (!fHandled);
	    }
		
		return nResult;
	}

	protected abstract int translateEscapeSequence(int[] charBuffer);
	
	/**
	 * Maps a single input character: ESC becomes ESCAPE, every other
	 * character is returned unchanged.
	 *
	 * @param c the character read from the input
	 */
	protected int translateControlCharacter(int c)
	{
		int result = c;
		
		switch (c)
		{
			case HT:
				result = HT;
				break;
			case BS:
				result = BS;
				break;
			case DEL:
				result = DEL;
				break;
			case ESC:
				result = ESCAPE;
				break;
		}
	
		return result;
	}

	/**
	 * Number of bytes read after ESC before the first translation attempt; it must not exceed the
	 * 128-slot buffer.
	 */
	protected int getAtomicSequenceLength()
	{
	    return 1;
	}
}
