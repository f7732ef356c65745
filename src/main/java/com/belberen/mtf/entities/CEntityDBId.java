/*
 * Base for persistent entities identified by a name, with a version counter that starts at -1;
 * equality and hashing depend only on the name and, for equality, the exact class, while the
 * version takes no part.
 */
package com.belberen.mtf.entities;

import com.belberen.mtf.exceptions.XInvalidArg;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class CEntityDBId implements IEntityDBId
{
    public CEntityDBId() 
    {
        lVersion = -1;
    }    

    public CEntityDBId(String _strName) throws XInvalidArg
    {
        setName(_strName);
        lVersion = -1;
    }
    
    public CEntityDBId(IEntityDBId _edi)
    {
        // Copies name and version straight from the source, skipping setName, so a null or empty
        // name is kept here.
        strName = _edi.getName();
        lVersion = _edi.getVersion();
    }
    
    public String getName()
    {
        return strName;
    }

    public void setName(String _strName) throws XInvalidArg
    {
        if ((_strName == null) || (_strName.length() == 0))
        {
            throw new XInvalidArg("Cannot set entity name to null or empty value");
        }

        strName = _strName;
    }

    public long getVersion()
    {
        return lVersion;
    }
    
    public void setVersion(long _longVersion)
    {
        lVersion = _longVersion;
    }

    public boolean equals(Object _objOther)
    {
        if (_objOther == null)
        {
            return false;
        }

        if (this == _objOther)
        {
            return true;
        }

        Class<? extends CEntityDBId> clsThis = this.getClass();
        Class<? extends Object> clsOther = _objOther.getClass();
        // Requires an exact class match, so an instance and one of its subclasses are never equal
        // even with the same name.
        if (!clsThis.equals(clsOther))
        {
            return false;
        }

        IEntityDBId entOther = (IEntityDBId) _objOther;
        // Two distinct objects whose names are null are not equal; only the same reference is.
        if (this.getName() != null && entOther.getName() != null)
        {
            return (this.getName().equals(((IEntityDBId)_objOther).getName()));
        }
        else
        {
            return false;
        }
    }

    public int compareTo(Object _objOther)
    {
        if (this == _objOther)
        {
            return 0;
        }

        IEntityDBId entOther = (IEntityDBId) _objOther;
        // Returns 1 when either name is null, whichever side it is on; otherwise the plain String
        // ordering decides.
        if (this.getName() != null && entOther.getName() != null)
        {
            return this.getName().compareTo(((IEntityDBId) _objOther).getName());
        }
        else
        {
            return 1;
        }
    }

    public final int hashCode()
    {
    	// Null names hash to 0; equal objects always have equal non-null names, so they share a
    	// hash.
    	if (this.getName() == null) return 0;
        int n = ((String)this.getName()).hashCode();
        return n;
    }
    
    protected String hibernateSafeToString()
    {
        // Appends only the name, so the output is the short class name with the name in brackets,
        // for example CEntity[Pallet]; the version is left out.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
        		.append(strName)
                .toString();
    }
 
    public final String toString()
    {
        return hibernateSafeToString();
    }

    public static boolean isEquivalent(Object _objA, Object _objB)
    {
        // Two nulls are not equivalent; otherwise the first object's equals decides.
        if (_objA == null || _objB == null)
        {
            return false;
        }
        else
        {
            return _objA.equals(_objB);
        }
    }
    
    // Private data
    private String strName;
    private long lVersion = -1;
    private static final long serialVersionUID = 3256438118784512308L;
}
