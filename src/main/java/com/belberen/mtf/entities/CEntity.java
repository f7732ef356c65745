/*
 * Named entity that adds a free-text notes field to the name and version kept by CEntityDBId, and
 * orders entities of the same concrete class by name.
 */
package com.belberen.mtf.entities;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;

public class CEntity extends CEntityDBId implements IEntity
{
    public CEntity() {}
    
    public CEntity(String _strName) throws XInvalidArg
    {
        super(_strName);
    }

    // Interface methods
    @Override
    public String getNotes()
    {
        return strNotes;
    }
    
    @Override
    public void setNotes(String _strNotes) throws XInvalidArg
    {
        // Stores any value, null or empty included; nothing here raises the declared exception.
        strNotes = _strNotes;
    }
    
    /**
     * Does nothing, so every entity passes unless a subclass overrides it.
     */
    public void validate() throws XFailedRequest {}

    public int compareTo(Object _objEntity)
    {
        if (_objEntity == null)
        {
            return 1;
        }

        if (_objEntity.getClass() != this.getClass())
        {
            throw new ClassCastException("Cannot compare named enties of different classes");
        }

        CEntity entOther = (CEntity) _objEntity;
        String strMyName = this.getName();
        String strOtherName = entOther.getName();
        // A null own name sorts first even when the other name is also null, so for two unnamed
        // entities each call returns -1.
        if (strMyName == null)
        {
            return -1;
        }
        else if (strOtherName == null)
        {
            return 1;
        }        
        else
        {
            return strMyName.compareTo(strOtherName);
        }        
    }
    
    // Private data
    private String strNotes;
    public static final long serialVersionUID = 9144342459457085019L;
}
