package com.belberen.mtf.entities.workstations;

import com.belberen.mtf.entities.IEntity;
import com.belberen.mtf.exceptions.XInvalidArg;

/**
 * Workstation contents interface.
 */
public interface IWorkstation  extends IEntity {
    
    /*
     * String properties
     */
    public static final String PROPERTY_INTERNET_ADDRESS = "internetAddress";
    /**
     * These strings equal the bean property names of getInternetAddress, getWorkstationType and
     * getHardwareSerialNumber. Renaming a getter means changing its constant.
     */
    public static final String PROPERTY_WORKSTATION_TYPE = "workstationType";
    /**
     * setHardwareSerialNumber and setWorkstationType declare XInvalidArg, yet the CWorkstation
     * versions declare none and accept any value. Terminal id and device code have no property
     * constant.
     */
    public static final String PROPERTY_HW_SERIAL_NUMBER = "hardwareSerialNumber";
      
    /**
     * @return the serial number of this workstation
     */
    String getHardwareSerialNumber();
    
    /**
     * @param _strSerialNumber the serial number of this workstation
     */
    void setHardwareSerialNumber(final String _strSerialNumber) throws XInvalidArg;
    
    /**
     * @return the hardware type of the workstation
     */
    IWorkstationType getWorkstationType();
    
    /**
     * @param _wstype the hardware type of the workstation
     * @throws XInvalidArg 
     */
    void setWorkstationType(final IWorkstationType _wstype) throws XInvalidArg;
    
    /**
     * @return a http non/secure address beginning for the workstation
     */
    String getInternetAddress();
    
    /**
     * @param _strInternetAddress the non/secure address beginning for the workstation
     */
    void setInternetAddress(final String _strInternetAddress);

    /**
     * @return the ASCII EDC terminal id of the given workstaion
     */
    String getTerminalId();
    
    /**
     * @param _strTerminalId the ASCII EDC terminal id of the given workstaion
     */
    void setTerminalId(final String _strTerminalId);

    /**
     * @return the RF device id of the given workstaion
     */
    String getDeviceCode();
    
    /**
     * @param _strDeviceCode the RF device id of the given workstaion
     */
    void setDeviceCode(final String _strDeviceCode);
}
