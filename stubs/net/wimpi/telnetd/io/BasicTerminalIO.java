// Stand-in for the telnetd fork's BasicTerminalIO: the terminal operations TerminalDriver passes on.
// None throws a checked exception; a failed link makes reads return -1 and fires BROKEN.
package net.wimpi.telnetd.io;

public interface BasicTerminalIO
{
  /** Cursor directions for moveCursor, as ITerminalDriver numbers them. */
  int UP = 1001;
  int DOWN = 1002;
  int RIGHT = 1003;
  int LEFT = 1004;

  boolean readReady();

  /** The next key: a character (Enter as 10), an arrow (UP..LEFT) or a terminal key code; -1 at the end. */
  int read();

  /** As read, or 0 when nothing is waiting. */
  int readWithoutBlocking();

  /** The next byte as sent (CR as 10); -1 at the end. */
  int readByte();

  /** As readByte, or 0 when nothing is waiting. */
  int readByteWithoutBlocking();

  void write(char ch);

  void write(String str);

  /** Row and column count from 1. */
  void setCursor(int row, int col);

  void moveCursor(int direction, int times);

  void moveRight(int times);

  void moveLeft(int times);

  void moveUp(int times);

  void moveDown(int times);

  void homeCursor();

  void storeCursor();

  void restoreCursor();

  void eraseToEndOfLine();

  void eraseToBeginOfLine();

  void eraseLine();

  void eraseToEndOfScreen();

  void eraseToBeginOfScreen();

  void eraseScreen();

  /** An ANSI colour 30..37. */
  void setForegroundColor(int color);

  /** An ANSI colour 30..37. */
  void setBackgroundColor(int color);

  void resetBackground();

  void inverseBackground();

  void setBold(boolean b);

  void setItalic(boolean b);

  void setUnderlined(boolean b);

  void bell();

  void flush();

  void close();

  int getRows();

  int getColumns();
}
