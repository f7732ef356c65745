/*
 * Simulates a character terminal for tests. Text written by the program under test goes into a
 * grid of DisplayChar cells at the cursor, using the current drawing attributes. Input injected
 * through userInput is queued as bytes. It is read back either as UTF-8-decoded characters or as
 * raw bytes, and each value read passes through the VT220 terminal's translateRead. The grid has
 * real dimensions; the virtual dimensions are only what getRows and getColumns report. Cursor
 * moves, erases and attribute changes all act on the same shared grid and cursor state.
 */
package com.belberen.mtf.mock.terminal.adapter;

import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.mock.terminal.adapter.terminal.BasicTerminal;
import com.belberen.mtf.mock.terminal.adapter.terminal.VT220Terminal;
import com.belberen.mtf.mock.terminal.service.IDisplayChar;
import com.belberen.mtf.mock.terminal.service.IPosition;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class TerminalDriver implements ITerminalDriver {
	/**
	 * Indexes into the two-element dimension arrays: slot 0 holds the row count and slot 1 the
	 * column count.
	 */
	private static final int ROW = 0;
	private static final int COL = 1;

	/**
	 * Size of the backing grid; write bounds and every erase range use these values.
	 */
	private int[] _realDimensions; // base real screen
	/**
	 * Size reported through getRows and getColumns, and clamped by setTerminalGeometry to at most
	 * the real size. It does not limit writing or cursor movement.
	 */
	private int[] _virtualDimensions; // virtual terminal screen

	private CursorPosition _cursor;
	private CursorPosition _saveCursor;

	private DisplayChar[][] _screen;

	/**
	 * Stamped onto each written cell. The setters replace this reference with a modified clone
	 * instead of changing it, because cells keep the object they were given; changing it in place
	 * would restyle text already drawn.
	 */
	private DisplayCharAttribute _drawingAttributes = new DisplayCharAttribute();

	private BasicTerminal _terminal;

	/**
	 * Bytes injected by userInput are buffered here. _dataStream wraps the queue for
	 * _streamReader, while the readByte methods read the queue directly.
	 */
	private InputQueue _inputQueue = new InputQueue();
	private DataInputStream _dataStream = new DataInputStream(_inputQueue);
	private InputStreamReader _streamReader;

	/**
	 * Zero-based cursor with bounds. setRow and setCol accept 0 up to the max inclusive; an
	 * out-of-range value is logged and leaves that coordinate unchanged rather than clamped. For
	 * example, from row 2 on a 24-row screen, moveDown(30) stays on row 2.
	 */
	private class CursorPosition {
		private int _row;
		private int _col;
		private int _maxRow;
		private int _maxCol;

		public CursorPosition(final int maxRow, final int maxCol) {
			_maxRow = maxRow;
			_maxCol = maxCol;
			_row = 0;
			_col = 0;
		}

		public int getRow() {
			return _row;
		}

		public int getCol() {
			return _col;
		}

		public void setRow(final int row) {
			if (row >= 0 && row <= _maxRow) {
				_row = row;
			}
			else {
				log.error("setRow out of bounds");
			}
		}

		public void setCol(final int col) {
			if (col >= 0 && col <= _maxCol) {
				_col = col;
			}
			else {
				log.error("setCol out of bounds");
			}
		}

		public void setCursor(final int row, final int col) {
			setRow(row);
			setCol(col);
		}

		public void adjustRow(final int change) {
			setRow(_row + change);
		}

		public void adjustCol(final int change) {
			setCol(_col + change);
		}

		/**
		 * Copies the bounds as well as the position, so a stored cursor carries the geometry it
		 * was taken under.
		 */
		public void copyValues(final CursorPosition p) {
			_row = p._row;
			_col = p._col;
			_maxRow = p._maxRow;
			_maxCol = p._maxCol;
		}

	}

	/**
	 * Constructor - sets up initial default dimensions
	 */
	public TerminalDriver() {
		try {
			_streamReader = new InputStreamReader(_dataStream, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			log.error("UTF-8 is not supported", e);
		}
		
		_terminal = new VT220Terminal(_streamReader);

		_realDimensions = new int[2];
		_virtualDimensions = new int[2];

		// Screen geometry must be set first, because setTerminalGeometry clamps against
		// _realDimensions, which would still be 0 and reduce everything to 0x0. Both calls take
		// width before height.
		setScreenGeometry(80, 24);
		setTerminalGeometry(40, 8);
	}

	@Override
	public boolean readReady() {
		return _inputQueue.readReady();
	}

	@Override
	public int read() {
		int i = -1;
		try {
			// Returns a UTF-8-decoded character. InputStreamReader may pull bytes ahead of what it
			// returns, so interleaving this with readByte on the same input can skip or reorder
			// bytes.
			i = _streamReader.read();
			i = _terminal.translateRead(i);
		}
		catch (IOException e) {
			log.error("read exception", e);
		}
		return i;
	}

	@Override
	public int readNonBlocking() {
		int i = -1;
		try {
			// Returns -1 without reading when the reader reports nothing ready, and that -1 is not
			// passed to translateRead.
			if ( _streamReader.ready()) {
				i = _streamReader.read();
				 }
			if (i != -1) {
				i = _terminal.translateRead(i);
			}
		}
		catch (IOException e) {
			log.error("readNonBlocking exception", e);
		}
		return i;
	}

	@Override
	public int readByte() {
		int i = -1;
		try {
			// Bypasses the UTF-8 reader and takes the raw next byte from the queue.
			i = _inputQueue.read();
			i = _terminal.translateRead(i);
		}
		catch (IOException e) {
			log.error("readByte exception", e);
		}
		return i;
	}

	@Override
	public int readByteNonBlocking() {
		int i = -1;
		try {
			if (_inputQueue.available() > 0) {
				i = _inputQueue.read();
			}
			if (i != -1) {
				i = _terminal.translateRead(i);
			}
		}
		catch (IOException e) {
			log.error("readByteNonBlocking exception", e);
		}
		return i;
	}

	@Override
	public void write(final char c) {
		try {
			performWrite(c);
		}
		catch (Exception e) {
			log.error("write exception", e);
		}
	}

	@Override
	public void write(final String str) {
		if (str == null) {
			return;
		}
		try {
			// An exception on one character abandons the rest of the string; characters already
			// written stay on the grid.
			for (final char c : str.toCharArray()) {
				performWrite(c);
			}
		}
		catch (Exception e) {
			log.error("write exception", e);
		}
	}

	@Override
	public void setCursor(final int row, final int col) {
		try {
			// Converts 1-based arguments to the zero-based cursor and floors at 0. For example,
			// setCursor(1,1) and setCursor(0,0) both give (0,0), and setCursor(5,10) gives row 4,
			// col 9. A coordinate past its bound is logged and left unchanged.
			int r = row;
			int c = col;
			if (--c < 0) {
				c = 0;
			}
			if (--r < 0) {
				r = 0;
			}
			_cursor.setCursor(r, c);
		}
		catch (Exception e) {
			log.error("setCursor exception", e);
		}

	}

	@Override
	public void moveCursor(final int d, final int times) {
		try {
			// Codes 1001 to 1004 map to up, down, right and left; any other code does nothing.
			switch (d) {
				case 1001:
					moveUp(times);
					break;
				case 1002:
					moveDown(times);
					break;
				case 1003:
					moveRight(times);
					break;
				case 1004:
					moveLeft(times);
					break;
				default:
					break;
			}
		}
		catch (Exception e) {
			log.error("moveCursor exception", e);
		}
	}

	@Override
	public void moveRight(final int times) {
		try {
			_cursor.adjustCol(times);
		}
		catch (Exception e) {
			log.error("moveRight exception", e);
		}
	}

	@Override
	public void moveLeft(final int times) {
		try {
			_cursor.adjustCol(-1 * times);
		}
		catch (Exception e) {
			log.error("moveLeft exception", e);
		}
	}

	@Override
	public void moveUp(final int times) {
		try {
			_cursor.adjustRow(-1 * times);
		}
		catch (Exception e) {
			log.error("moveUp exception", e);
		}
	}

	@Override
	public void moveDown(final int times) {
		try {
			_cursor.adjustRow(times);
		}
		catch (Exception e) {
			log.error("moveDown exception", e);
		}
	}

	@Override
	public void homeCursor() {
		try {
			_cursor.setCursor(0, 0);
		}
		catch (Exception e) {
			log.error("homeCursor exception", e);
		}
	}

	@Override
	public void storeCursor() {
		try {
			_saveCursor.copyValues(_cursor);
		}
		catch (Exception e) {
			log.error("saveCursor exception", e);
		}
	}

	@Override
	public void restoreCursor() {
		try {
			_cursor.copyValues(_saveCursor);
		}
		catch (Exception e) {
			log.error("restoreCursor exception", e);
		}

	}

	@Override
	public void eraseToEndOfLine() {
		try {
			final int row = _cursor.getRow();
			// Covers the cursor column through the last column. If the cursor column equals the
			// width, nothing is erased.
			performErase(row, _cursor.getCol(), _realDimensions[COL]);
		}
		catch (Exception e) {
			log.error("eraseToEndOfLine exception", e);
		}

	}

	@Override
	public void eraseToBeginOfLine() {
		try {
			final int row = _cursor.getRow();
			// The end bound is exclusive, so the cells before the cursor are blanked and the
			// cursor's own cell is kept.
			performErase(row, 0, _cursor.getCol());
		}
		catch (Exception e) {
			log.error("eraseToBeginOfLine exception", e);
		}
	}

	@Override
	public void eraseLine() {
		try {
			final int row = _cursor.getRow();
			performErase(row, 0, _realDimensions[COL]);
		}
		catch (Exception e) {
			log.error("eraseLine exception", e);
		}
	}

	@Override
	public void eraseToEndOfScreen() {
		try {
			// Clears the cursor's line first, then every full row below it.
			eraseToEndOfLine();
			for (int row = _cursor.getRow() + 1; row < _realDimensions[ROW]; row++) {
				performErase(row, 0, _realDimensions[COL]);
			}
		}
		catch (Exception e) {
			log.error("eraseToEndOfScreen exception", e);
		}
	}

	@Override
	public void eraseToBeginOfScreen() {
		try {
			eraseToBeginOfLine();
			for (int row = 0; row < _cursor.getRow(); row++) {
				performErase(row, 0, _realDimensions[COL]);
			}
		}
		catch (Exception e) {
			log.error("eraseToBeginOfScreen exception", e);
		}
	}

	@Override
	public void eraseScreen() {
		try {
			for (int row = 0; row < _realDimensions[ROW]; row++) {
				performErase(row, 0, _realDimensions[COL]);
			}
		}
		catch (Exception e) {
			log.error("eraseScreen exception", e);
		}
	}

	@Override
	public void setForegroundColor(final int color) {
		try {
			final DisplayCharAttribute a = _drawingAttributes.performClone();
			a.setForegroundColor(color);
			_drawingAttributes = a;
		}
		catch (Exception e) {
			log.error("setForegroundColor exception", e);
		}
	}

	@Override
	public void setBackgroundColor(final int color) {
		try {
			final DisplayCharAttribute a = _drawingAttributes.performClone();
			a.setBackgroundColor(color);
			_drawingAttributes = a;
		}
		catch (Exception e) {
			log.error("setBackgroundColor exception", e);
		}
	}

	@Override
	public void resetBackground() {
		// Sets a fixed foreground of 37 and background of 30; inverseBackground sets the same pair
		// swapped.
		final DisplayCharAttribute a = _drawingAttributes.performClone();
		a.setForegroundColor(37);
		a.setBackgroundColor(30);
		_drawingAttributes = a;
	}

	@Override
	public void inverseBackground() {
		final DisplayCharAttribute a = _drawingAttributes.performClone();
		a.setForegroundColor(30);
		a.setBackgroundColor(37);
		_drawingAttributes = a;
	}

	@Override
	public void setBold(final boolean b) {
		try {
			final DisplayCharAttribute a = _drawingAttributes.performClone();
			a.setBold(b);
			_drawingAttributes = a;
		}
		catch (Exception e) {
			log.error("setBold exception", e);
		}
	}

	@Override
	public void setItalic(final boolean b) {
		try {
			final DisplayCharAttribute a = _drawingAttributes.performClone();
			a.setItalic(b);
			_drawingAttributes = a;
		}
		catch (Exception e) {
			log.error("setItalic exception", e);
		}
	}

	@Override
	public void setUnderlined(final boolean b) {
		try {
			final DisplayCharAttribute a = _drawingAttributes.performClone();
			a.setUnderline(b);
			_drawingAttributes = a;
		}
		catch (Exception e) {
			log.error("setUnderlined exception", e);
		}
	}

	@Override
	public void bell() {
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}

	@Override
	public int getRows() {
		return _virtualDimensions[ROW];
	}

	@Override
	public int getColumns() {
		return _virtualDimensions[COL];
	}

	/**
	 * Negative values become 0 and values larger than the real screen become the real size, each
	 * with a logged error. For example, 100x8 on an 80x24 screen becomes 80x8.
	 */
	public void setTerminalGeometry(int width, int height) {
		if (width < 0) {
			log.error(String.format("setTerminalGeometry width %d less than 0", width));
			width = 0;
		}
		if (width > _realDimensions[COL]) {
			log.error(String.format("setTerminalGeometry width %d > screen max of %d", width, _realDimensions[COL]));
			width = _realDimensions[COL];
		}
		if (height < 0) {
			log.error(String.format("setTerminalGeometry height %d less than 0", height));
			height = 0;
		}
		if (height > _realDimensions[ROW]) {
			log.error(String.format("setTerminalGeometry height %d > screen max of %d", height, _realDimensions[ROW]));
			height = _realDimensions[ROW];
		}
		_virtualDimensions[ROW] = height;
		_virtualDimensions[COL] = width;

	}

	public void setScreenGeometry(final int width, final int height) {
		try {
			_realDimensions[ROW] = height;
			_realDimensions[COL] = width;

			// Resizing replaces both cursors, so the position and any stored cursor return to
			// (0,0). The grid is rebuilt from new cells, dropping earlier content. Every cell
			// shares the current attribute object, which the setters never modify in place.
			_cursor = this.new CursorPosition(_realDimensions[ROW], _realDimensions[COL]);
			_saveCursor = this.new CursorPosition(_realDimensions[ROW], _realDimensions[COL]);
			_screen = new DisplayChar[_realDimensions[ROW]][_realDimensions[COL]];

			for (int r = 0; r < _realDimensions[ROW]; r++) {
				for (int c = 0; c < _realDimensions[COL]; c++) {
					final DisplayChar dc = new DisplayChar(r, c);
					dc.setAttributes(_drawingAttributes);
					_screen[r][c] = dc;
				}
			}
		}
		catch (Exception e) {
			log.error("setScreenGeometry exception", e);
		}

	}

	/**
	 * Injects input as if typed; the bytes join the queue that the read methods consume.
	 */
	public void userInput(final char c) {
		_inputQueue.write(c);
	}

	public void userInput(final String s) {
		try {
			_inputQueue.write(s);
		}
		catch (Exception e) {
			log.trace("exception ", e);
		}

	}

	public void userInput(final byte b) {
		_inputQueue.write(b);
	}

	/**
	 * Number of unread bytes in the queue, or 0 if available() throws.
	 */
	public int inputQueueSize() {
		int result = 0;
		try {
			result = _inputQueue.available();
		}
		catch (Exception e) {

		}
		return result;
	}

	/**
	 * Returns the live grid rather than a copy, so callers see later writes and erases.
	 */
	public IDisplayChar[][] getScreen() {
		return _screen;
	}

	public IPosition getCursorPosition() {
		// Returns a snapshot; later cursor moves do not change it.
		final Position p = new Position(_cursor.getRow(), _cursor.getCol());
		return p;
	}

	private void performWrite(final char c) {
		// Writing advances one column and never wraps. After the last column the cursor column
		// equals the width, which setCol accepts. Further writes on that line are then logged and
		// dropped until the cursor moves.
		if (_cursor.getCol() < _realDimensions[COL]) {
			final DisplayChar dc = _screen[_cursor.getRow()][_cursor.getCol()];
			dc.setChar(c);
			dc.setAttributes(_drawingAttributes);
			_cursor.adjustCol(1);
		}
		else {
			log.error(String.format("performWrite: row %d col %d char %c write out of range",
					_cursor.getRow(), _cursor.getCol(), c));
		}
	}

	private void performErase(final int row, final int colStart, final int colEnd) {
		for (int col = colStart; col < colEnd; ++col) {
			// Only characters are blanked; each cell keeps the attributes it was drawn with.
			_screen[row][col].setChar(' ');
		}
	}

	private static final Logger log = Logger.getLogger(TerminalDriver.class);
}
