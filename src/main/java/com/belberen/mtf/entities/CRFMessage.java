package com.belberen.mtf.entities;

import java.util.Date;

/**
 * A message with a type and an expiration date. It starts unacknowledged, and only
 * setMsgAcknowledged changes that.
 */
public class CRFMessage
{
    String _msg = null;
    int _msgType = 0;
    boolean _isMsgAcknowledged = false;
    Date _expirationDte;
    
    public CRFMessage(String msg, int msgType, Date expDte) 
    {    
            _msg = msg;
            _msgType = msgType;
            // The Date reference is stored as given; later changes to that object are seen through
            // getExpirationDte.
            _expirationDte = expDte;
    }

    public String getMsg() 
    {
        return _msg;
    }

    public void setMsg(String msg) 
    {
        this._msg = msg;
    }

    public int getMsgType() 
    {
        return _msgType;
    }

    public void setMsgType(int msgType)
    {
            this._msgType = msgType;
    }
    
    /**
     * This method checks whether the message has been acknowledged or not
     * 
     * @return - true if the message is acknowledged, otherwise false
     */
    public boolean isMsgAcknowledged() 
    {        
            return _isMsgAcknowledged;
    }

    /**
     * Sets whether the message has been acknowledged or not
     * 
     * @param isMsgAcknowledged
     */
    public void setMsgAcknowledged(boolean isMsgAcknowledged) 
    {        
            this._isMsgAcknowledged = isMsgAcknowledged;
    }
    
    
    /**
     * Get expiration date and time
     * 
     * @return expiration date and time
     */
    public Date getExpirationDte() 
    {
    	return _expirationDte;
    }
    
    
    /**
     * Sets expiration date and time
     * 
     * @param expirationDte
     */
    public void setExpirationDte(Date expirationDte) 
    {
    	this._expirationDte = expirationDte;
    }
}
