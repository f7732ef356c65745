/*
 * Holds process-wide settings in static fields that any caller reads and overwrites through paired
 * static getters and setters. Nothing checks the values or their ranges. The private constructor
 * keeps the class from being instantiated. A setting read before its setter runs returns its
 * initial value.
 */
package net.wimpi.telnetd;

/**
 * Central configuration settings
 *
 *
 */
public final class Configuration {

  /**
   * The protocols the server can be set to; TELNET is returned until setProtocol is called.
   */
  public enum NetProtocol {
      SSH2,
      SSL_TLS,
      TELNET
  }

  // class attributes
  private static NetProtocol _protocol = NetProtocol.TELNET;
  /**
   * Neither this field nor the negotiation timeout has an initializer, so both read as 0 until
   * their setters run.
   */
  private static int _sshBannerWaitTime;
  private static int _negotiationTimeout;

  private static int _sshAuthenticationWaitTime = 120;
  /**
   * Written as 300*1000, which evaluates to 300000, while the authentication wait default of 120
   * has no such factor.
   */
  private static int _sshNegotiationWaitTime = 300*1000;

  private static int _portListenerPoolSize = 5; // 5 listeners

  public static NetProtocol getProtocol(){
      return _protocol;
  }

  public static void setProtocol(NetProtocol p){
      _protocol = p;
  }

  public static void setSSHBannerWaitTime(int bannerWaitTime){
      _sshBannerWaitTime = bannerWaitTime;
  }

  public static int getSSHBannerWaitTime(){
      return _sshBannerWaitTime;
  }

  /**
   * Set the timeout for negotiation timeout
   *
   * @param value the value
   */

  public static void setNegotiationTimeout(int value){
      _negotiationTimeout = value;
  }

  /**
   *
   * Get the timeout for negotiation
   *
   * @return the value
   */

  public static int getNegotiationTimeout(){
      return _negotiationTimeout;
  }

  public static void setSSHAuthenticationWaitTime(int value){
      _sshAuthenticationWaitTime = value;
  }

  public static int getSSHAuthenticationWaitTime(){
      return _sshAuthenticationWaitTime;
  }

  public static void setSSHNegotiationWaitTime(int value){
      _sshNegotiationWaitTime = value;
  }

  public static int getSSHNegotiationWaitTime(){
      return _sshNegotiationWaitTime;
  }

  public static void setPortListenerPoolSize(int value){
      _portListenerPoolSize = value;
  }

  public static int getPortListenerPoolSize (){
      return _portListenerPoolSize;
  }

  private Configuration() {
  }//constructor

}
