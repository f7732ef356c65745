package net.wimpi.telnetd;

/**
 * Exception thrown when a component fails to boot.
 */
public class BootException
    extends Exception {
  // class attributes

  private static final long serialVersionUID = 5093894976421248856L;

  // constructors
  public BootException(String msg) {
    // Only a message is kept; no cause exception is chained to it.
    super(msg);
  }//constructor

}//class BootException
