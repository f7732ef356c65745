package com.belberen.mtf;

/**
 * Status codes. Zero is success. -1403 and 510 both mean no rows: the first comes from the
 * database, the second from the server.
 */
public interface MtfErrors
{
    /**
    * Successful return code
    */
    static final public int eOK = 0; 

    /**
    * No rows found when we expected some.
    */
    static final public int eDB_NO_ROWS_AFFECTED = -1403; 

    /**
    * No rows found when we expected some.
    */
    static final public int eSRV_NO_ROWS_AFFECTED = 510; 

    /**
    * Failed to authenticate the warehouse user
    */
    static final public int eSRV_AUTHENTICATE = 523; 

    // ================================================
    // RF errors
    // ================================================
    /**
    * User's password has expired
    */
    static final public int eRF_PASSWORD_EXPIRED = 1014; 

    /**
    * Password expires soon.
    */
    static final public int eRF_PASSWORD_WARNING = 1099; 

}
