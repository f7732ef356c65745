package net.wimpi.telnetd.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import net.wimpi.telnetd.BootException;
import net.wimpi.telnetd.Configuration;
import net.wimpi.telnetd.net.ssh.SSHServerSocket;
import net.wimpi.telnetd.net.ssh.SSHSocket;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <tt>PortListener</tt> is a single thread running for each
 * port the Telnet daemon is listening on.
 * <p>
 * Basically it prepares a connection queue, which is represented
 * by  Java's <tt>ServerSocket</tt> instance. In this queue
 * The clients queue up while waiting for being serviced.
 * </p>
 */
public final class PortListener extends Thread
{


  /////////
  // Instance Variables
  private int m_Port;
  private int m_FloodProtection;
  private ServerSocket m_ServerSocket = null;
  private volatile boolean m_Available;

  private Socket s = null;

  private String m_KeystoreFile;
  private String m_KeystorePwd;
  
  
  /**
   * ConnectionManager signaled when the ServerSocket is ready for accept()
   * and closed when the PortListener is shutdown.
   */
  private ConnectionManager m_ConnectionManager;

  /**
   * Returns the <tt>ConnectionManager</tt> that this server is using.
   *
   * @return
   */
  public ConnectionManager getConnectionManager() {

    return m_ConnectionManager;
  }//getConnectionManager

  /**
   * Constructs a mew <tt>PortListener</tt> instance.
   *
   * @param port the port number to listen to.
   * @param floodprot queue size for flood protection.
   */
  private PortListener(String name,
                       int port,
                       int floodprot,
                       String keystoreFile,
                       String keystorePwd
                       ) {

	  
    //show initial status
    setName("Port Lstnr Thrd");
    // Stays false until setListening(true), so connections accepted meanwhile are closed.
    m_Available = false;
    m_Port = port;
    m_FloodProtection = floodprot;
    
    m_KeystoreFile = keystoreFile;
    m_KeystorePwd = keystorePwd;

  }//constructor

  /**
   * Starts the Telnet service on a port by listening and accepting
   * new client connections and creating NVT instances assigned to
   * incoming connections.
   * The listener is "verbose", that is, it is writing
   * information to the daemon's log.
   */
  public void run() {

	    // run returns once the tasks are submitted; accepting then continues only on the pool
	    // threads.
	    try {
	    		    	
	    	//check which socket to bind do i.e., telnet, SSH2, or SSL_TLS
	    	if (Configuration.getProtocol() == Configuration.NetProtocol.SSH2) {
	    		
	    		String supportedEncryptionCiphers = "AES-192, AES-128, Blowfish, Twofish, 3DES, RC4";
	    		log.info("*** SSH-2 SERVER SOCKET IS BEING PREPARED... ***");
	    		
	    		
	    		try {
	    			
	    			// probe whether a 256 bit AES key is permitted by the installed policy
	    			byte[] b = new byte[32];
	    			byte[] iv = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	    			
	    			IvParameterSpec ips = new IvParameterSpec(iv);
	    			SecretKey aesKey = new SecretKeySpec(b, "AES");
	    			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    			cipher.init(Cipher.ENCRYPT_MODE, aesKey, ips);
	    			
	    			log.info("*** Java Cryptography Extension (JCE) Unlimited Strength Jurisdiction Policy Files are installed on this machine. This will allow SSH-2 clients to be configured to use AES-256 encyption cipher. ***");			
	    			
	    			// Reached only if init accepted the 32-byte key, so AES-256 heads the list.
	    			supportedEncryptionCiphers = "AES-256, " + supportedEncryptionCiphers;
	    			
	    		} catch (Exception javaSecurityInvalidKeyException) {
	    			
	    			
	    			log.warn("Java Cryptography Extension (JCE) Unlimited Strength Jurisdiction Policy Files are not installed on this machine. Thus, this server instance cannot support SSH-2 clients that are configured with AES-256 encryption cipher. If AES-256 is the desired cipher, please install JCE policy files from Java's download site, but only after verifying that 256 bit encryption is allowed in a country where the MTF server instance will be used. This is because governments of some countries restrict key sizes.", javaSecurityInvalidKeyException );
	    			
	    		}
	    		
	    		
	    		log.info("*** The supported encryption ciphers on this machine include the following: " + supportedEncryptionCiphers +". ***");	
	    		log.info("*** Please make sure that SSH-2 clients/Terminal Emulators (SecureCRT, PuTTY, Wavelink, etc.) connecting to this SSH daemon server are configured to use one of the supported encryption ciphers. ***");
	    		
    			// m_FloodProtection is passed on as the queue size, together with the keystore
    			// used by the SSH server socket.
    			m_ServerSocket = new SSHServerSocket(m_Port, m_FloodProtection, m_KeystoreFile, m_KeystorePwd);
    			log.info("*** SSH-2 SOCKET HAS BEEN PREPARED... ***");
    			
    		} else if (Configuration.getProtocol()==Configuration.NetProtocol.SSL_TLS) {
    			
    			log.info("*** SSL-TLS SOCKET IS BEING PREPARED ***");
    			    			
				SecureRandom secureRandom = new SecureRandom();
				secureRandom.nextInt();

				// create trust manager
				KeyStore clientKeyStore = KeyStore.getInstance("JKS");
				// Loading with a null stream gives an empty store; with client authentication off,
				// no client certificates are checked against it.
				clientKeyStore.load(null, null);

				// create key manager
				KeyStore serverKeyStore = KeyStore.getInstance("JKS");
				
				FileInputStream serverInputStream = new FileInputStream(m_KeystoreFile);
				
				try {
					
					// The stream is closed in the finally block even when the password is wrong or
					// the file cannot be parsed.
					serverKeyStore.load(serverInputStream, m_KeystorePwd.toCharArray());
					
				} finally {
					
					if (serverInputStream!=null) {
						
						serverInputStream.close();
					}
				}	
    			
				// make trust manager
				TrustManagerFactory tmf =TrustManagerFactory.getInstance("SunX509");
				tmf.init(clientKeyStore);

				// make key manager
				KeyManagerFactory kmf =KeyManagerFactory.getInstance("SunX509");
				// The private key must be protected by the same password as the store.
				kmf.init(serverKeyStore, m_KeystorePwd.toCharArray());
				
				// make ssl context
				SSLContext sslContext=SSLContext.getInstance("TLS");
				sslContext.init(kmf.getKeyManagers(),tmf.getTrustManagers(), secureRandom);
				
    			// create SSL server socket factory
    			SSLServerSocketFactory sf = sslContext.getServerSocketFactory();
    			
    			// create SSL server socket on given port
    			SSLServerSocket sslSock = (SSLServerSocket) sf.createServerSocket(m_Port);

    			// client authentication is not required
    			sslSock.setNeedClientAuth(false);
    
    			m_ServerSocket=sslSock;			
    			
    			log.info("*** SSL-TLS SOCKET HAS BEEN PREPARED ***");
    			
    			
	    	} else if (Configuration.getProtocol()==Configuration.NetProtocol.TELNET) {
	    		
	    		log.info("*** TELNET SOCKET IS BEING PREPARED... ***");
	    		// m_FloodProtection is the accept backlog; extra pending connections beyond it may
	    		// be refused by the OS.
	    		m_ServerSocket = new ServerSocket(m_Port, m_FloodProtection);
	    		log.info("*** TELNET SOCKET HAS BEEN PREPARED ***");
	    		    				    		
	    	}
	    	
	    	log.info("*** LISTENING ON PORT ["+m_Port+"] ***");
	    	log.info("*** MAXIMUM CONNECTION QUEUE SIZE IS ["+m_FloodProtection+"] ***");
	    	
	         // Each submitted task blocks in accept for good, so the pool size is both the thread
	         // count and the number of concurrent acceptors on the one server socket.
	         ExecutorService executor = Executors.newFixedThreadPool(Configuration.getPortListenerPoolSize());
	         
		      for (int i=0; i < Configuration.getPortListenerPoolSize(); i++) {

		           
	    	  	   executor.submit(new Runnable()  {

	               public void run() {
	   
	            	   // A SocketTimeoutException or a closed server socket ends this loop; every other exception is
	            	   // logged, the socket is closed and the next accept follows.
	            	   while (true) {
		            	 
	            		   // each pool thread works on its own accepted socket
	            		   Socket s = null;
	            		   
					        try {
	
					        	s = m_ServerSocket.accept();	    
					        	
								if (s == null) {
									
									log.error("The socket is null. Cannot accept client connection request.");
									
									
								} else if (!PortListener.this.m_Available) {
									
									
									log.error("The port listener for this server instance is not yet available.");
									
									if(!s.isClosed()) {
										
										s.close();
										
										log.info("Forcibly closed the client connection [" + s.toString() + "] because the port listener " + "is not yet available.");
										
									}
									
	
								} else if (s.getClass().equals(SSHSocket.class) && ((SSHSocket)s).isInitialized()==false){				
									
	
									
									log.error("The SSHSocket connection " +  s.toString() + " was not initialized " + "properly. Closing client connection...");
									
									if(!s.isClosed()) {
										
										
										
										s.close();
										
										log.info("Forcibly closed the client connection ["+ s.toString() + "] because it was not " + "initialized properly.");
										
									}
									
								} else {
	
									log.info("Server accepted a new client connection " + s.toString() + " at the listening port.");				
									
									// m_ConnectionManager is set in createPortListener after
									// construction, so the thread must be started only after that
									// method returns.
									m_ConnectionManager.makeConnection(s);	
									
									
								}//if-else-if-else (socket is null?)
	
					        } catch (SocketTimeoutException st) {
					        	
					        	log.error("Timed out listening for incoming connection at the configured port.", st);
					        	
					        	break;
							
					        } catch (Exception ex) {
					        	
					        	
					        	// After shutdown() the socket is closed and accept fails at once; the thread ends.
					        	if (m_ServerSocket.isClosed()) break;

					        	log.error( "Exception thrown processing a new connection", ex);
					        	
					        	try {
	
					        		// Closes the half-handled socket so it is not leaked; errors
					        		// while closing are ignored.
					        		if (s!= null && !s.isClosed()) s.close();
					        		
					        	} catch (Exception ex2) {}       
					        	
					        }//try-catch
	
					        // Gives other pool threads a turn between accepts.
					        Thread.yield();
					         		   
	            	   }//while   
	            	   
	               };//end of run
	              
	               
	    	  	   });//submit
	    	  
	              
	         }//for
	         // The submitted tasks run on; the pool threads end with them.
	         executor.shutdown();
	          
  


	    } catch (BindException be) {
	    	
	        log.fatal("OH-OH! ERROR!");
	        log.fatal("An exception has occurred while attempting to listen on the configured socket!");
	        log.fatal("It is possible that the port is in use by another running instance of MTF server (daemon) or another application. The new instance you attempted to start did not start sucessfully.");
	    	log.fatal("Cannot start MTF server to listen on this port!", be);
	    	
	    	
	    } catch (SocketException se) {
	    	
	    	log.fatal("Cannot prepare the socket to listen on port [" + m_Port + "]!", se);
	    	
	    } catch (Exception ex) {
	    	
	      log.error("An unexpected exception has been caught in the PortListener class." , ex);
	      
	    }//try-catch

  }//run

  /**
   * Allows to flag if the <tt>PortListener</tt> is available
   * and listening on the port. This is typically controlled
   * by the <tt>TelnetServer</tt> class.
   *
   * @param b true if available, false otherwise.
   */
  public void setListening(boolean b) {
    m_Available = b;
  }//setListening

  /**
   * Tests if the <tt>PortListener</tt> is available
   * and listening on the port.
   *
   * @return true if available, false otherwise.
   */
  public boolean isListening() {
    return m_Available;
  }//isListening

  /**
   * Shuts down this <tt>PortListener</tt> by closing its
   * <tt>ServerSocket<tt> and shutting down its <tt>ConnectionManager</tt>
   */
  public void shutdown() {

    try {
      
    	// Closing the socket makes pending accept calls fail. m_ServerSocket is null unless run
    	// has prepared a socket.
    	if (m_ServerSocket != null) m_ServerSocket.close();
      
    } catch (IOException ex) {
    	
      System.out.println(ex.getMessage());
      
    }//try-catch
    
    // The manager is shut down first, then its thread is stopped.
    m_ConnectionManager.shutdown();
    m_ConnectionManager.stop();

  }//shutdown

  /**
   * Creates a <tt>PortListener</tt> instance using the supplied
   * properties. 
   *
   * @param settings
   * @return
   */

  public static PortListener createPortListener(String name, Properties settings) throws BootException {

	//default fail wait time
	final int shutdownSecs = 1;   
    
	//default port listener instance
    PortListener pl = null;

    try {

      log.info("*** CREATING PORT LISTENER... ***");

      // A missing or non-numeric port throws NumberFormatException, reported as a BootException
      // below.
      int port = Integer.parseInt(settings.getProperty(name + ".port"));
      log.info("*** DAEMON IS LISTENING ON PORT: ["+port+"] ***");

      //backlog size for connection queue on ServerSocket
      int floodprot = Integer.parseInt(settings.getProperty(name + ".floodprotection"));


      //check which protocol is used (telnet / ssh2 / ssl_tls)
      boolean fSSH2 = false, fSSL_TLS = false;
      
      // Boolean.valueOf is true only for "true" in any case, so a missing or misspelled flag
      // counts as false.
      fSSH2 = Boolean.valueOf(settings.getProperty(name + ".ssh2"));
      fSSL_TLS = Boolean.valueOf(settings.getProperty(name + ".ssl-tls"));
      
      String strKeystoreFile=null, strKeystorePassword=null;      

      //this is to handle for telnet
      
      if (fSSH2 == false && fSSL_TLS == false) {
    	  
    	  Configuration.setProtocol(Configuration.NetProtocol.TELNET);
    	  
    	  log.info("*** DAEMON PROTOCOL IS: [TELNET] ***");
    	  
      } else { //only SSH or SSL-TLS is possible!
    	  
    	  // With both flags set, SSH2 takes precedence.
    	  if (fSSH2 == true && fSSL_TLS == true) {
    		  
    		  log.warn("*** Warning! Both SSH2 and SSL-TLS protocols are enabled in the daemon resource bundle file. Disabling the SSL-TLS flag. This daemon instance will accept incoming connections using the SSH2 protocol ***");
    		  
    		  fSSL_TLS = false;
    	  }
    	  
    	  if (fSSH2 == true) { 
    		  
    		  Configuration.setProtocol(Configuration.NetProtocol.SSH2);
    		  
        	  log.info("*** DAEMON PROTOCOL IS: [SSH-2] ***");
        	  
        	  //read the timeout waittime
        	  String sshBannerwaitTime = settings.getProperty(name + ".ssh_banner_wait_time");
        	  
        	  // The isEmpty test is kept because StringUtils.isNumeric is true for an empty
        	  // string. Signs and decimals fail isNumeric and keep the default, while a digit
        	  // string too long for an int throws and becomes a BootException.
        	  if(sshBannerwaitTime != null && !sshBannerwaitTime.isEmpty() && StringUtils.isNumeric(sshBannerwaitTime)){
            	  Configuration.setSSHBannerWaitTime(Integer.parseInt(sshBannerwaitTime));
        	  }
        	  log.info("*** SSH-2 Banner Wait Time is set to [" +Configuration.getSSHBannerWaitTime() + "] s ***");
        	  
        	  //read the SSH2 waittime
        	  String sshAuthenticationWaitTime = settings.getProperty(name + "." + "ssh2AuthenticationWaitTime");
        	  
        	  if(sshAuthenticationWaitTime != null && !sshAuthenticationWaitTime.isEmpty() && StringUtils.isNumeric(sshAuthenticationWaitTime)){
            	  Configuration.setSSHAuthenticationWaitTime(Integer.parseInt(sshAuthenticationWaitTime));
        	  }
        	  log.info("*** SSH-2 Authentication wait time is set to [" +  Configuration.getSSHAuthenticationWaitTime() + "] s ***");
        	  
    		  String sshNegotiationWaitTime = settings.getProperty(name + "." + "ssh2NegotiationWaitTime");
        	  
        	  if(sshNegotiationWaitTime != null && !sshNegotiationWaitTime.isEmpty() && StringUtils.isNumeric(sshNegotiationWaitTime)){
            	  Configuration.setSSHNegotiationWaitTime(Integer.parseInt(sshNegotiationWaitTime));
        	  }                        	  
        	  // The stored value is divided by 1000 for the log, so it is in milliseconds, e.g.
        	  // 30000 logs as 30 s; the two wait times above are logged unchanged.
        	  log.info("*** SSH-2 Negotiation wait time is set to [" +  Configuration.getSSHNegotiationWaitTime()/1000 + "] s ***");

    	  
    	  } else {//ssl-tls is true
    		  
    		  Configuration.setProtocol(Configuration.NetProtocol.SSL_TLS);
    		  log.info("*** DAEMON PROTOCOL IS: [SSL-TLS] ***");
    		  
    	  }
    	  
          //this part is added for ssh2 & ssl-tls protocols
    	  strKeystoreFile = settings.getProperty(name + ".keystorefile");
          // A missing keystorefile property makes new File throw, which surfaces as a
          // BootException.
          File file = new File(strKeystoreFile);
          
          if (!file.exists()) {
        	  
        	  log.fatal("ERROR! Invalid keystore file path: '"+strKeystoreFile+"'.");
        	  log.fatal("Cannot prepare the socket to listen for the incoming connection using the specified protocol.");
        	  log.fatal("THE DAEMON WILL BE SHUT DOWN IN: " + shutdownSecs+ " second(s)...");
        	  
        	  // The value is used as the exit status; the process ends with status 1 without
        	  // waiting.
        	  System.exit(shutdownSecs);//shutdown 
        	  
          }//
          
          // The same password unlocks the keystore and the private key in the SSL-TLS branch.
          strKeystorePassword = settings.getProperty(name + ".keystorepwd");                   	  
    	  	  
      }//
      
      
      
      
	  String portListenerPoolSize = settings.getProperty(name + "." + "portListenerPoolSize");
	  
	  // Without a valid value, the pool size from Configuration stays as it was.
	  if(portListenerPoolSize != null && !portListenerPoolSize.isEmpty() && StringUtils.isNumeric(portListenerPoolSize)){
    	  Configuration.setPortListenerPoolSize(Integer.parseInt(portListenerPoolSize));
	  }
	  
	  log.info("*** DAEMON POOL SIZE is set to [" +Configuration.getPortListenerPoolSize() + "] threads ***");
      
      
    //read the network negotiation timeout
      String negotiationTimeout = settings.getProperty(name +
          ".defaultNegotiationTimeout");
      // This property is required; if it is missing or not a number, the parse fails and creation
      // aborts.
      Configuration.setNegotiationTimeout(Integer.parseInt(negotiationTimeout));
      log.info("*** DAEMON TELNET NEGOTIATION TIMEOUT is set to [" +Configuration.getNegotiationTimeout()+ "] ms ***");

      
      //create with private constructor
      pl = new PortListener(name,
                            port,
                            floodprot,
                            strKeystoreFile,
                            strKeystorePassword
                            );

      log.info("*** PORT LISTENER CREATED ***");
      

    } catch (Exception ex) {
    	
      // Every parse or lookup failure above ends up here, and only the message text is carried
      // over.
      throw new BootException("Failure while creating PortListener instance:\n" + ex.getMessage());
      
    }//try-catch

    // create the connection manager that will be notified as connections are queued up
    if (pl.m_ConnectionManager == null) {
    	
      pl.m_ConnectionManager = ConnectionManager.createConnectionManager(name, settings);
      
      // Start the connection manager
      
      try{
          pl.m_ConnectionManager.start();
      }catch(Exception exc){
          
          throw new BootException("Failure while starting ConnectionManager watchdog thread:\n" + exc.getMessage());
          
      }//try-catch
      
    }//if
    
    return pl;
    
  }//createPortListener

  public void validateKeyFile(String keyFile) {
      shutdown();
  }
  
  private final static Log log = LogFactory.getLog(PortListener.class);

}//class PortListener
