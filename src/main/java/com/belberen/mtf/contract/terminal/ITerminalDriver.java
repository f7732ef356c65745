package com.belberen.mtf.contract.terminal;

/**
 * This interface defines a shared interface to a virtual terminal.
 */

public interface ITerminalDriver{
	/**
	 * These values match the ANSI SGR foreground color codes 30 to 37. They are passed to
	 * setForegroundColor and setBackgroundColor.
	 */
	public static final int BLACK    = 30 ;
	public static final int RED      = 31 ;
	public static final int GREEN    = 32 ;
	public static final int YELLOW   = 33 ;
	public static final int BLUE     = 34 ;
	public static final int MAGENTA  = 35 ;
	public static final int CYAN     = 36 ;
	public static final int WHITE    = 37 ;
	
	/**
	 * These values are above 255, so they cannot be confused with any 8-bit value returned by read
	 * or readByte.
	 */
	public static final int UP     = 1001 ;
	public static final int DOWN   = 1002 ;
	public static final int RIGHT  = 1003 ;
	public static final int LEFT   = 1004 ;
	
	// some special control characters
	public static final int TAB_KEY = 9;
	/**
	 * This is ASCII DEL. It is not the same value as IExtendedKey.DELETE_KEY (CANCEL_KEY+10), even
	 * though the name is the same, so check which interface a key code comes from.
	 */
	public static final int DELETE_KEY = 127;
	/**
	 * This is the ASCII backspace control code.
	 */
	public static final int BACKSPACE_KEY = 8;
	/**
	 * The value is the line feed character (10), not carriage return (13).
	 */
	public static final int ENTER_KEY = '\n';

	/*-------------------- Input Methods --------------------*/

	/**
	 * Check whether a read operation would be blocking or not.
	 * 
	 * @return <code>true</code> if the current input operation is ready
	 */
	boolean readReady();
	
	/**
	 * Returns the next 8 bit value read by the virtual terminal. The read
	 * operations is blocking.
	 * 
	 * @return the read input byte
	 */
	int read();

	/**
	 * Returns the next 8 bit value read by the virtual terminal. Might return
	 * 0, if the read operation would be blocking.
	 * 
	 * @return the read input character or 0, if the operation would block
	 * @see #readReady
	 */
	int readNonBlocking();

	/**
	 * Returns the next 8 bit value read by the virtual terminal. The read
	 * operations is blocking.
	 * 
	 * @return the read input byte
	 */
	int readByte();

	/**
	 * Returns the next 8 bit value read by the virtual terminal. Might return
	 * 0, if the read operation would be blocking.
	 * 
	 * @return the read input character or 0, if the operation would block
	 * @see #readReady
	 */
	int readByteNonBlocking();
	
	/*-------------------- Output Methods --------------------*/
	
	/**
	 * Writes a character to the output stream.
	 */
	void write(char c);

	/**
	 * Writes a string to the output stream.
	 */
	void write(String s);
	
	/**
	 * Positions the cursor at a given location.
	 */
	void setCursor(int row, int column);

	/**
	 * Moves the cursor relatively to the current position.
	 */
	void moveCursor(int row, int column);

	/**
	 * Moves the cursor the given number of positions to the right.
	 */
	void moveRight(int n);

	/**
	 * Moves the cursor the given number of positions to the left.
	 */
	void moveLeft(int n);

	/**
	 * Moves the cursor the given number of positions up.
	 */
	void moveUp(int n);

	/**
	 * Moves the cursor the given number of positions down.
	 */
	void moveDown(int n);

	/**
	 * Positions the cursor at the home location (upper left corner).
	 */
	void homeCursor();

	/**
	 * Saves the current cursor position in the driver.
	 */
	void storeCursor();

	/**
	 * Restores the previously saved cursor position.
	 */
	void restoreCursor();

	/**
	 * Clears the rest of the line right from the cursor.
	 */
	void eraseToEndOfLine();

	/**
	 * Clears the part of the line left from the cursor.
	 */
	void eraseToBeginOfLine();

	/**
	 * Clears the current line. The cursor is not moved.
	 */
	void eraseLine();

	/**
	 * Clears the rest of the screen right from the cursor.
	 */
	void eraseToEndOfScreen();

	/**
	 * Clears the part of the screen left from the cursor.
	 */
	void eraseToBeginOfScreen();

	/**
	 * Clears the screen. The cursor is not moved.
	 */
	void eraseScreen();

	/**
	 * Sets the foreground color to the given value.
	 */
	void setForegroundColor(int color);

	/**
	 * Sets the background color to the given value.
	 */
	void setBackgroundColor(int color);

	/**
	 * Resets the background color to the default value.
	 */
	void resetBackground();

	/**
	 * Inverts the background and the foreground color.
	 */
	void inverseBackground();

	/**
	 * Switches the characters to bold printing.
	 */
	void setBold(boolean on);

	/**
	 * Switches the characters to italic printing.
	 */
	void setItalic(boolean on);

	/**
	 * Underlines any characters written afterwards
	 */
	void setUnderlined(boolean on);

	/**
	 * Beeps the speaker.
	 */
	void bell();

	/**
	 * Flush any data in the output stream to the client.
	 */
	void flush();
	
	/**
	 * Closes the virtual terminal explicitely.
	 */
	void close();
	

	/**
	 * @return number of lines on the screen
	 */
	int getRows();

	/**
	 * @return number of columns on the screen.
	 */
	int getColumns();

}
