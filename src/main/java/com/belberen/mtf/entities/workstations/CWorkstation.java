package com.belberen.mtf.entities.workstations;

import com.belberen.mtf.entities.CEntity;
import com.belberen.mtf.exceptions.XInvalidArg;

/**
 * Defines a class for collecting, storing, and delivering information
 * for a single workstation.
 */
public class CWorkstation  extends CEntity implements IWorkstation {
    
    /*
     * STATIC member fields.
     */
    
    /** Serial Version UID */
    private static final long serialVersionUID = 3690191032126354485L;

    /*
     * INSTANCE member fields.
     */
    
	/** The hardware serial number of the workstation */
	private String strSerialNumber;
	
	/** The type of workstaion */
	private IWorkstationType workstationType;

	/**  An Internet address for this workstation in URL format */
	private String strInternetAddress;

	/** An abbreviation used by a host to refer to this workstation */
	private String strTerminalId;

	/** The application expcicit devcie code for this workstation */
	private String strDeviceCode;
	
    /*
     * CONSTRUCTORS.
     */

	/**
	 * Default class constructor.
	 */
	public CWorkstation() {
		// Every field of this class starts null and is filled only through the setters.
		super();
	}
	
	/**
	 * Full class constructor.
	 * 
	 * @param _strName the name of this workstation
	 * @param _terminalId the host abbreviation for this workstation
	 * @param _deviceCode the application defined device code for this workstation
	 * @param _internetAddress  the URL of the workstation
	 * @exception XInvalidArg invalid argument passed in
	 */
	public CWorkstation(
		final String _strName,
		final String _terminalId,
		final String _deviceCode,
		final String _internetAddress)
		throws XInvalidArg {

		// The name goes to CEntity. Any XInvalidArg from this constructor comes from that call,
		// since the assignments below cannot throw.
		super(_strName);

		this.strTerminalId = _terminalId;

		this.strDeviceCode = _deviceCode;
		
		this.strInternetAddress = _internetAddress;
		
		// Type and serial number are not constructor arguments and start null, so callers must not
		// assume a type is present.
		this.workstationType = null;
	    this.strSerialNumber = null;
	}
	
    /*
     * INTERFACE METHODS.
     */
	
	/**
	 * @return the hardware serial number
	 */
	public String getHardwareSerialNumber() {
		return strSerialNumber;
	}

	/**
	 * @param _strSerialNumber the hardware serial number
	 */
	public void setHardwareSerialNumber(final String _strSerialNumber) {
		// Unlike IWorkstation, this override declares no XInvalidArg and stores the serial number
		// unchecked, null included.
		strSerialNumber = _strSerialNumber;
	}

	/**
	 * @return the workstation type
	 */
	public IWorkstationType getWorkstationType() {
		return workstationType;
	}
	
	/**
	 * @param _wstype the workstation type
	 */
	public void setWorkstationType(final IWorkstationType _wstype)  {
		// Only the reference is kept, so later changes to the type object show through this
		// workstation.
		workstationType = _wstype;
	}

	/**
	 * @return the internet address for this workstation
	 */
	public String getInternetAddress() {
		return strInternetAddress;
	}

	/**
	 * @param _strInternetAddress the internet address for this workstation
	 */
	public void setInternetAddress(final String _strInternetAddress) {
		strInternetAddress = _strInternetAddress;
	}

	/**
	 * @return The ASCII EDC terminal id of the given workstaion
	 */
	public String getTerminalId() {
		return strTerminalId;
	}

	/**
	 * @param _strTerminalId the ASCII EDC terminal id of the given workstaion
	 */
	public void setTerminalId(final String _strTerminalId) {
		strTerminalId = _strTerminalId;
	}

	/**
	 * @return the EDC device id of the given workstaion
	 */
	public String getDeviceCode() {
		return strDeviceCode;
	}

	/**
	 * @param _strDeviceCode the EDC device id of the given workstaion
	 */
	public void setDeviceCode(final String _strDeviceCode) {
		strDeviceCode = _strDeviceCode;
	}
}
