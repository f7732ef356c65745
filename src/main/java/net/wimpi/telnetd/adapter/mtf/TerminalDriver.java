/*
 * Forwards every ITerminalDriver call unchanged to the BasicTerminalIO given at construction.
 * Reading, cursor movement, erasing, colours, text attributes, bell, flushing and closing all act
 * on that one terminal stream. The class keeps no state beyond that reference and adds no
 * buffering or argument checks. Results, blocking behaviour and failures are therefore those of
 * BasicTerminalIO.
 */
package net.wimpi.telnetd.adapter.mtf;

import com.belberen.mtf.contract.terminal.ITerminalDriver;

import net.wimpi.telnetd.io.BasicTerminalIO;

public class TerminalDriver implements ITerminalDriver {

	/**
	 * The same terminal I/O object the Connection owns, so close below closes the connection's
	 * terminal I/O, not a private copy.
	 */
	private BasicTerminalIO _termIO;
	
	public TerminalDriver(BasicTerminalIO termIO) {
		_termIO = termIO;
	}
	
	@Override
	public boolean readReady() {
		return _termIO.readReady();
	}

	@Override
	public int read() {
		return _termIO.read();
	}

	@Override
	public int readNonBlocking() {
		// The interface's NonBlocking names map onto BasicTerminalIO's WithoutBlocking methods,
		// and readByteNonBlocking below is paired the same way.
		return _termIO.readWithoutBlocking();
	}

	@Override
	public int readByte() {
		return _termIO.readByte();
	}

	@Override
	public int readByteNonBlocking() {
		return _termIO.readByteWithoutBlocking();
	}

	@Override
	public void write(char ch) {
		_termIO.write(ch);
	}

	@Override
	public void write(String str) {
		_termIO.write(str);
	}

	@Override
	public void setCursor(int row, int col) {
		_termIO.setCursor(row, col);
	}

	@Override
	public void moveCursor(int d, int times) {
		// Both arguments pass through untranslated, so their meaning and valid values are whatever
		// BasicTerminalIO accepts.
		_termIO.moveCursor(d, times);
	}

	@Override
	public void moveRight(int times) {
		_termIO.moveRight(times);
	}

	@Override
	public void moveLeft(int times) {
		_termIO.moveLeft(times);
	}

	@Override
	public void moveUp(int times) {
		_termIO.moveUp(times);
	}

	@Override
	public void moveDown(int times) {
		_termIO.moveDown(times);
	}

	@Override
	public void homeCursor() {
		_termIO.homeCursor();
	}

	@Override
	public void storeCursor() {
		_termIO.storeCursor();
	}

	@Override
	public void restoreCursor() {
		_termIO.restoreCursor();
	}

	@Override
	public void eraseToEndOfLine() {
		_termIO.eraseToEndOfLine();
	}

	@Override
	public void eraseToBeginOfLine() {
		_termIO.eraseToBeginOfLine();
	}

	@Override
	public void eraseLine() {
		_termIO.eraseLine();
	}

	@Override
	public void eraseToEndOfScreen() {
		_termIO.eraseToEndOfScreen();
	}

	@Override
	public void eraseToBeginOfScreen() {
		_termIO.eraseToBeginOfScreen();
	}

	@Override
	public void eraseScreen() {
		_termIO.eraseScreen();
	}

	@Override
	public void setForegroundColor(int color) {
		// Colour codes are passed as plain ints with no mapping, and setBackgroundColor,
		// resetBackground and inverseBackground below work the same way.
		_termIO.setForegroundColor(color);
	}

	@Override
	public void setBackgroundColor(int color) {
		_termIO.setBackgroundColor(color);
	}

	@Override
	public void resetBackground() {
		_termIO.resetBackground();
	}

	@Override
	public void inverseBackground() {
		_termIO.inverseBackground();
	}

	@Override
	public void setBold(boolean b) {
		_termIO.setBold(b);
	}

	@Override
	public void setItalic(boolean b) {
		_termIO.setItalic(b);
	}

	@Override
	public void setUnderlined(boolean b) {
		_termIO.setUnderlined(b);
	}

	@Override
	public void bell() {
		_termIO.bell();
	}

	@Override
	public void flush() {
		_termIO.flush();
	}

	@Override
	public void close() {
		// After this the driver cannot be reopened, because it holds no other stream and has no
		// method to replace this one.
		_termIO.close();
	}

	@Override
	public int getRows() {
		// Rows and columns here come from the terminal I/O, while TerminalConnection reads its
		// geometry from ConnectionData, so the two are fetched separately.
		return _termIO.getRows();
	}

	@Override
	public int getColumns() {
		return _termIO.getColumns();
	}

}
