package com.belberen.mtf.util;

/**
 * Contains static helper methods to detect and re-order bidirectional text.
 * 
 * Conventions:
 * <ul>
 * <li> Visual Text is stored as a character array</li>
 * <li> Logical Text is stored as a string</li>
 * <li> Indexing starts at the left and goes to the right, no matter whether the
 * character is LTR or RTL. The far left character will always be at index 0,
 * and the far right character at index (length - 1)</li>
 * </ul>
 */
public class BidiUtils 
{
	/**
	 * Checks if the passed MtfLocale is automatically right-to-left in its 
	 * base display direction
	 * @param localeId locale to check against
	 * @return True if the passed locale is automatically right to left
	 */
	public static boolean isRightToLeftBaseDirection(String localeId)
	{
		// A null or empty locale id is treated as left-to-right instead of throwing.
		if (localeId == null || localeId.isEmpty())
		{
			return false;
		}
		else 
		{
			// The match is exact and case-sensitive, so only the ids "ARABIC" and "HEBREW" are
			// right-to-left.
			if (localeId.equals("ARABIC") || localeId.equals("HEBREW"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

    /**
     * Determines if a character has a right-to-left Unicode directionality
     * 
     * @param codePoint character to check
     * @return true if the character is right-to-left
     */
	public static boolean isRightToLeftChar(int codePoint)
	{
	    // Only the strong R and AL bidi classes count as right-to-left. Digits, neutrals and weak
	    // classes all count as left-to-right.
	    byte directionality = Character.getDirectionality(codePoint);

	    if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
	    {
	        return true;
	    }
	    else
	    {
	        return false;
	    }
	}
	
	/**
	 * Checks to see if String contains RTL chars
	 * @param buffer String to check
	 * @return true if String contains RTL chars
	 */
	public static boolean containsRightToLeftChar(String buffer) 
	{
		// A null buffer throws NullPointerException here.
		char c[] = buffer.toCharArray();
		
		for (int i = 0; i < buffer.length(); i++)
		{
			//Ignore spaces
			if (c[i] == 0x20)
			{
				continue;
			}
			
			if (isRightToLeftChar(c[i]))
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Takes a logical string and reorders the LTR sections:
	 * <ul>
	 * <li>each LTR section is reversed</li>
	 * <li>RTL characters, spaces and underscores outside LTR sections keep
	 * their positions</li>
	 * <li>trailing spaces of an LTR section remain on its right edge</li>
	 * </ul>
	 * 
	 * @param buffer String in logical order
	 * @return characters in visual order
	 */
	public static char[] reorderLogicalToVisual(String buffer)
	{
		// The output is the same length as the input, and every index is written exactly once.
		char[] vals = new char[buffer.length()];

		for (int i = 0; i < buffer.length(); i++)
		{
			char currentChar = buffer.charAt(i);
			
			//If it's a normal character, the LTR section starting here is reversed
			if (!isRightToLeftChar(currentChar) 
					&& currentChar != ' '
					&& currentChar != '_') //Buffer may contain underscores, which
			{									   //are treated like spaces here.
				int lastPos = i;
		
				//Picks up any spaces in LTR block
				while (lastPos < buffer.length() 
						&& (buffer.charAt(lastPos) == ' ' 
								|| !isRightToLeftChar(buffer.charAt(lastPos))))
				{
					lastPos++;
				}
				
				boolean reachedEndOfTrail = false;
				int trailingSpaces = 0;
				
				//Switches over counters
				for (int j = i; j < lastPos; j++)
				{
					//Stores the LTR section at opposite indexes.
					//Only keeps track of trailing spaces, so that they
					//remain on the right edge of the arrangement
					
					if (buffer.charAt(lastPos - 1 - (j - i)) == ' ' 
							&& !reachedEndOfTrail)
					{
						trailingSpaces++;
					}
					else
					{
						reachedEndOfTrail = true;
					
						// Pending trailing spaces shift the write position left, so the reversed
						// text begins at the run start. For example, "abc  X" with X an RTL char
						// becomes "cba  X".
						vals[j - trailingSpaces] = buffer.charAt(lastPos - 1
								- (j - i));
					}
				}
				
				//Deposits trailing spaces
				for (int j = lastPos - trailingSpaces; j < lastPos; j++)
				{
					vals[j] = ' ';
				}

				// The loop increment then resumes at lastPos, the RTL character that ended the
				// run.
				i = lastPos - 1;
			}		
			else 
			{			
				// RTL characters, and spaces or underscores outside a run, are copied to the same
				// index.
				vals[i] = currentChar; 
			}
		}
		
		return vals;
	}

	/**
	 * Takes a visual character array and reorders the LTR sections. Text is 
	 * converted to a string as a result. String will be in logical order where
	 * indexing still goes from left to right.
	 * 
	 * @param visualChars Character array of visual characters
	 * @return String containing logical text
	 */
	public static String reorderVisualToLogical(char[] visualChars)
	{
		StringBuffer logicalValue = new StringBuffer();

		for (int i = 0; i < visualChars.length; i++)
		{
			//If it's a normal character, the LTR section starting here is reversed
			if (!isRightToLeftChar(visualChars[i]) && visualChars[i] != ' ')
			{
				int lastPos = i;
		
				//Picks up any spaces in LTR block
				while (lastPos < visualChars.length 
						&& (visualChars[lastPos] == ' '
						|| !isRightToLeftChar(visualChars[lastPos])))
				{
					lastPos++;
				}
				
				boolean reachedEndOfTrail = false;
				int trailingSpaces = 0;
				
				//Switches over counters
				for (int j = i; j < lastPos; j++)
				{
					//Appends the LTR section in reverse order.
					//Only keeps track of trailing spaces, so that they
					//remain on the right edge of the arrangement
				
					if (visualChars[lastPos - 1 - (j - i)] == ' ' 
							&& !reachedEndOfTrail)
					{
						trailingSpaces++;
					}
					else
					{
						reachedEndOfTrail = true;
					
						// The result always has the same length as the input. For example, "cba
						// X" becomes "abc  X".
						logicalValue.append(visualChars[lastPos - 1 
								- (j - i)]);
					}
				}
				
				//Deposits trailing spaces
				for (int j = lastPos - trailingSpaces; j < lastPos; j++)
				{
					logicalValue.append(' ');
				}
			
				i = lastPos - 1;
			}		
			else 
			{			
				logicalValue.append(visualChars[i]);									
			}
		}

		return logicalValue.toString();
	}

	/**
	 * Calculates which index a cursor should rest at on visual text.
	 * 
	 * @param visualChars Character array of visual text
	 * @return the index at which the cursor should rest
	 */
	public static int getEditCharIndex(char[] visualChars)
	{
		int startingPos =  visualChars.length - 1;
		
		//Empty check
		if (visualChars.length == 0)
		{
			return 0;
		}
		
		//Skips trailing spaces
		if (visualChars[visualChars.length - 1] == ' ' 
				&& startingPos != 0)
		{	
			startingPos--;
		
			while (startingPos > 0 && visualChars[startingPos] == ' ')
			{
				startingPos--;
			}
			
			//Cursor can rest at the end if the position before the
			//trailing spaces is RTL
			if (isRightToLeftChar(startingPos))
			{
				return visualChars.length;
			}
		}

		//Always keeps cursor at the end if last char is RTL
		if (isRightToLeftChar(visualChars[startingPos]))
		{
			return visualChars.length;
		}
			
		//Sets cursor to beginning spot of immediately preceding RTL chars section
		while (startingPos >= 0)
		{
			if (isRightToLeftChar(visualChars[startingPos]))
			{
				return startingPos + 1;
			}
			
			int temp = startingPos;
			
			while (visualChars[temp] == ' ' && temp > 0)
			{
				temp--;
			}
			
			//If one sequence of spaces on immediate LTR side of RTL image
			if (isRightToLeftChar(visualChars[temp]))
			{
				return startingPos;
			}
			
			if (temp == 0)
			{
				return temp;
			}
					
			startingPos = temp;
			startingPos--;
		}
		
		return startingPos;
	}
}
