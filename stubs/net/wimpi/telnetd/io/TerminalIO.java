// Stand-in for the telnetd fork's terminal IO behind BasicTerminalIO: turns the bytes TelnetIO
// queues into keys (escape sequences through the connection's terminal class, which is given a
// growing buffer while it answers "incomplete") and writes ANSI/VT100 control sequences.
package net.wimpi.telnetd.io;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.wimpi.telnetd.io.terminal.BasicTerminal;
import net.wimpi.telnetd.net.Connection;
import net.wimpi.telnetd.net.TelnetIO;

public class TerminalIO implements BasicTerminalIO
{
  private static final int ESC = 27;
  /** How long the rest of an escape sequence (or of a UTF-8 character) may take to arrive. */
  private static final long SEQUENCE_WAIT = 300;
  private static final int MAX_SEQUENCE = 16;

  private final Connection m_Connection;
  private final TelnetIO m_Telnet;
  private final BasicTerminal m_Terminal;
  private boolean m_Bold, m_Italic, m_Underlined, m_Inverse;
  private int m_Foreground, m_Background;

  public TerminalIO(Connection con, TelnetIO telnet, BasicTerminal terminal)
  {
    m_Connection = con;
    m_Telnet = telnet;
    m_Terminal = terminal;
  }

  /*-------------------- input --------------------*/

  @Override
  public boolean readReady()
  {
    return m_Telnet.available();
  }

  @Override
  public int read()
  {
    int key;
    do {
      key = key(m_Telnet.read(-1));
    } while (key == BasicTerminal.UNRECOGNIZED);
    return key;
  }

  @Override
  public int readWithoutBlocking()
  {
    while (m_Telnet.available()) {
      int key = key(m_Telnet.read(-1));
      if (key != BasicTerminal.UNRECOGNIZED) {
        return key;
      }
    }
    return 0;
  }

  @Override
  public int readByte()
  {
    int b = m_Telnet.read(-1);
    return b == 13 ? 10 : b;
  }

  @Override
  public int readByteWithoutBlocking()
  {
    return m_Telnet.available() ? readByte() : 0;
  }

  private int key(int b)
  {
    if (b == 13) {
      return 10;
    }
    if (b == ESC) {
      return escapeSequence();
    }
    if (b >= 0xc0 && b < 0xf8) {
      return utf8(b);
    }
    return b;
  }

  /**
   * Reads what follows an ESC. The terminal sees the bytes after the ESC, at least
   * getAtomicSequenceLength() of them, one more each time it answers BYTEMISSING. A shorter buffer
   * is first tried padded with 0 to that length (an xterm arrow is 2 bytes), so that the next key's
   * bytes are not taken in; an ESC with nothing after it in time is the ESC key.
   */
  private int escapeSequence()
  {
    int atomic = m_Terminal.getAtomicSequenceLength();
    int[] buffer = new int[0];
    while (buffer.length < MAX_SEQUENCE) {
      if (buffer.length > 0 && buffer.length < atomic) {
        int key = m_Terminal.translateEscapeSequence(Arrays.copyOf(buffer, atomic));
        if (key != BasicTerminal.BYTEMISSING && key != BasicTerminal.UNRECOGNIZED) {
          return key;
        }
      }
      int b = m_Telnet.read(SEQUENCE_WAIT);
      if (b == -1) {
        return -1;
      }
      if (b == TelnetIO.NONE) {
        return buffer.length == 0 ? ESC : BasicTerminal.UNRECOGNIZED;
      }
      buffer = Arrays.copyOf(buffer, buffer.length + 1);
      buffer[buffer.length - 1] = b;
      if (buffer.length >= atomic) {
        int key = m_Terminal.translateEscapeSequence(buffer);
        if (key != BasicTerminal.BYTEMISSING) {
          return key;
        }
      }
    }
    return BasicTerminal.UNRECOGNIZED;
  }

  /** The character whose UTF-8 encoding starts with lead. */
  private int utf8(int lead)
  {
    int more = lead >= 0xf0 ? 3 : lead >= 0xe0 ? 2 : 1;
    int ch = lead & (0x3f >> more);
    for (int i = 0; i < more; i++) {
      int b = m_Telnet.read(SEQUENCE_WAIT);
      if (b == -1) {
        return -1;
      }
      if ((b & 0xc0) != 0x80) {
        return BasicTerminal.UNRECOGNIZED;
      }
      ch = ch << 6 | (b & 0x3f);
    }
    return ch;
  }

  /*-------------------- output --------------------*/

  @Override
  public void write(char ch)
  {
    write(String.valueOf(ch));
  }

  @Override
  public void write(String str)
  {
    m_Telnet.write(str.replace("\n", "\r\n").getBytes(StandardCharsets.UTF_8));
  }

  private void control(String sequence)
  {
    m_Telnet.write(("\033" + sequence).getBytes(StandardCharsets.US_ASCII));
  }

  @Override
  public void setCursor(int row, int col)
  {
    control("[" + row + ";" + col + "H");
  }

  @Override
  public void moveCursor(int direction, int times)
  {
    switch (direction) {
    case UP:
      moveUp(times);
      break;
    case DOWN:
      moveDown(times);
      break;
    case RIGHT:
      moveRight(times);
      break;
    case LEFT:
      moveLeft(times);
      break;
    }
  }

  private void move(int times, char direction)
  {
    if (times > 0) {
      control("[" + times + direction);
    }
  }

  @Override
  public void moveRight(int times)
  {
    move(times, 'C');
  }

  @Override
  public void moveLeft(int times)
  {
    move(times, 'D');
  }

  @Override
  public void moveUp(int times)
  {
    move(times, 'A');
  }

  @Override
  public void moveDown(int times)
  {
    move(times, 'B');
  }

  @Override
  public void homeCursor()
  {
    control("[H");
  }

  @Override
  public void storeCursor()
  {
    control("7");
  }

  @Override
  public void restoreCursor()
  {
    control("8");
  }

  @Override
  public void eraseToEndOfLine()
  {
    control("[K");
  }

  @Override
  public void eraseToBeginOfLine()
  {
    control("[1K");
  }

  @Override
  public void eraseLine()
  {
    control("[2K");
  }

  @Override
  public void eraseToEndOfScreen()
  {
    control("[J");
  }

  @Override
  public void eraseToBeginOfScreen()
  {
    control("[1J");
  }

  @Override
  public void eraseScreen()
  {
    control("[2J");
  }

  @Override
  public void setForegroundColor(int color)
  {
    m_Foreground = color;
    attributes();
  }

  @Override
  public void setBackgroundColor(int color)
  {
    m_Background = color;
    attributes();
  }

  @Override
  public void resetBackground()
  {
    m_Inverse = false;
    m_Background = 0;
    attributes();
  }

  @Override
  public void inverseBackground()
  {
    m_Inverse = true;
    attributes();
  }

  @Override
  public void setBold(boolean b)
  {
    m_Bold = b;
    attributes();
  }

  @Override
  public void setItalic(boolean b)
  {
    m_Italic = b;
    attributes();
  }

  @Override
  public void setUnderlined(boolean b)
  {
    m_Underlined = b;
    attributes();
  }

  /** Resets the attributes and sets those still on, which a plain VT100 understands too. */
  private void attributes()
  {
    StringBuilder sgr = new StringBuilder("[0");
    if (m_Bold) {
      sgr.append(";1");
    }
    if (m_Italic) {
      sgr.append(";3");
    }
    if (m_Underlined) {
      sgr.append(";4");
    }
    if (m_Inverse) {
      sgr.append(";7");
    }
    if (m_Foreground != 0) {
      sgr.append(';').append(m_Foreground);
    }
    if (m_Background != 0) {
      sgr.append(';').append(m_Background + 10);
    }
    control(sgr.append('m').toString());
  }

  @Override
  public void bell()
  {
    m_Telnet.write(new byte[] {7});
  }

  @Override
  public void flush()
  {
    m_Telnet.flush();
  }

  @Override
  public void close()
  {
    m_Connection.close();
  }

  @Override
  public int getRows()
  {
    return m_Connection.getConnectionData().getTerminalRows();
  }

  @Override
  public int getColumns()
  {
    return m_Connection.getConnectionData().getTerminalColumns();
  }
}
