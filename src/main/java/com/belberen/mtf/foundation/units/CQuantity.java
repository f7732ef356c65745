/*
 * A quantity is held as a double value plus a unit of measure, and it supports arithmetic,
 * comparison, text formatting and parsing, and XML output. add, subtract and compareTo all call
 * getCompatibleValue, which expresses the other quantity in this object's unit through SI ratios.
 * It throws ClassCastException when the categories differ or when two distinct OTHER units meet.
 * add and subtract turn that exception into XInvalidArg, while compareTo lets it pass through.
 * toString and createFromString share one static NumberFormat and synchronize on it, so concurrent
 * callers never use its state at the same time.
 */
package com.belberen.mtf.foundation.units;

import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.IXmlRenderable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.xml.transform.sax.TransformerHandler;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CQuantity implements IQuantity,Serializable,IXmlRenderable
{
    
    private double nQuantity;
    private IUnitOfMeasure uom;

    public static final String ELEMENT_QUANTITY        = "quantity";         //$NON-NLS-1$
    public static final String ATTRIBUTE_QUANTITY_VALUE    = "value";                //$NON-NLS-1$
    public static final String ATTRIBUTE_QUANTITY_UOM        = "uom";                  //$NON-NLS-1$

    /**
     * Leaves the unit null and the value 0.0 until the protected setters assign them. hashCode,
     * compareTo, getCompatibleValue and getXMLAttributes read the unit's members, so it must be
     * set before they are called.
     */
    public CQuantity()
    {
    }
    
    public CQuantity(IQuantity _qty)
    {
        uom = _qty.getUnitOfMeasure();
        nQuantity = _qty.getValue();
    }
    
    public CQuantity(IUnitOfMeasure _uom, double _nQuantity)
    {
        uom = _uom;
        nQuantity = _nQuantity;
    }

    /**
     * Quantities built from a bare number, including those made by createFromString, get the count
     * unit.
     */
    public CQuantity(double _nQuantity)
    {
        uom = CUnitOfMeasure.UNIT_COUNT;
        nQuantity = _nQuantity;
    }

    public double getValue()
    {
        return nQuantity;
    }
    
    protected void setValue(double _nQuantity)
    {
        nQuantity = _nQuantity;
    }
    
    public IUnitOfMeasure getUnitOfMeasure()
    {
        return uom;
    }
    
    protected void setUnitOfMeasure(IUnitOfMeasure _uom)
    {
        uom = _uom;
    }

    @Override
    public boolean equals(Object _obj)
    {
        // Units are compared only when both sides have one, so a null unit on either side matches
        // any unit and only the values decide. No conversion is done here: 1000 meter and 1 km are
        // not equal.
        if (!(_obj instanceof CQuantity)) {
            return false;
        }
        
        IQuantity qtyOther = (IQuantity)_obj;
        if (getUnitOfMeasure() != null && qtyOther.getUnitOfMeasure() != null &&
                !getUnitOfMeasure().equals(qtyOther.getUnitOfMeasure()))    {        
            return false;
        }
        
        return (nQuantity == qtyOther.getValue());
        
    }
        
    public int hashCode() {
        return uom.hashCode() * 3 + Double.valueOf(nQuantity).hashCode();
    }
    
    public String toString()
    {
        StringBuffer strbufRender = new StringBuffer();
        double dValue = getValue();
        // Whole values go through the shared formatter, for example 1234.0 gives "1,234" under a
        // locale that groups with commas. Fractional values use Double's own text, so 2.5 gives
        // "2.5". The unit is never included.
        if (Math.floor(dValue) == dValue) {
            synchronized (fmtnumUnits) {
                strbufRender.append( fmtnumUnits.format(dValue) );
            }
        } else {
            strbufRender.append( getValue() );
        }
        return strbufRender.toString();
    }
    
    public int compareTo(IQuantity _qtyOther)
    {
        double dblValueUs, dblValueOther;

        // Both values end up in this object's unit. For this = 1 km and other = 500 meter, the
        // other becomes 500 * 1.0 / 1000 = 0.5, and 1 > 0.5 returns 1.
        if (!_qtyOther.getUnitOfMeasure().equals(uom)) {
            
            dblValueUs = nQuantity;
            dblValueOther = getCompatibleValue(_qtyOther);

        } else {
            dblValueUs = nQuantity;
            dblValueOther = _qtyOther.getValue();
        }
        
        if (dblValueUs > dblValueOther) {
            return 1;
        } else if (dblValueUs < dblValueOther) {
            return -1;
        } else {
            return 0;
        }
    }
    
    public IQuantity add(IQuantity _qtyOther) 
                throws XInvalidArg
    {
        try {
            // The result keeps this object's unit: 1 km plus 500 meter gives 1.5 km.
            return new CQuantity(uom, nQuantity + this.getCompatibleValue(_qtyOther));
        } catch (ClassCastException ex) {
            throw new XInvalidArg(ex, ex.getMessage());
        }
    }

    public IQuantity subtract(IQuantity _qtyOther) 
                throws XInvalidArg
    {
        try {
            return new CQuantity(uom, nQuantity - this.getCompatibleValue(_qtyOther));
        } catch (ClassCastException ex) {
            throw new XInvalidArg(ex, ex.getMessage());
        }
    }
    
    public boolean isNegative()
    {
        return (nQuantity < 0.0);
    }
    
    public double getCompatibleValue(IQuantity _qtyOther)
    {
        // Utility method to return a compatable value, i.e. a double 
        // representing other as this UOM.
        if (uom.equals( _qtyOther.getUnitOfMeasure())) {
            return _qtyOther.getValue();
        } else {
            if (_qtyOther.getUnitOfMeasure().getCategory() == uom.getCategory()) {
                // Cases and pallets both have ratio 1.0, yet they are still rejected, because
                // OTHER units have no shared SI base.
                if (uom.getCategory() == IUnitOfMeasure.CATEGORY_OTHER) {
                    throw new ClassCastException("Quantities with diferent uoms of " +
                    		"category OTHER are not compatible [" + uom + "]");
                } else    {
                    // Figure out a compatible value
                    double dblOtherValueInSI = _qtyOther.getValue() * _qtyOther.getUnitOfMeasure().getSIRatio();
                    // For this = km and other = 2 mile: 2 * 1609.344 = 3218.688 SI meters, and
                    // 3218.688 / 1000 gives 3.218688 km.
                    return dblOtherValueInSI / uom.getSIRatio();
                }
            } else {
                throw new ClassCastException("Quantities with different categories are no compatible" +
                        "([" + _qtyOther.getUnitOfMeasure() + "] vs [" + uom + "])");

            }
        }

    }
    
    
    public static CQuantity createFromString(String _strConstruction)
    {
        // Empty text and parse failures both give null rather than throwing.
        // MtfInterruptedException is rethrown first so the general catch cannot swallow it.
        if (_strConstruction == null || _strConstruction.length() == 0) {
            return null;
        } else {
            try {
                synchronized (fmtnumUnits) {
                    return new CQuantity(fmtnumUnits.parse(_strConstruction).doubleValue());
                }
            } catch (MtfInterruptedException e) {
                throw e;
            } catch (Exception ex) {
                log.warn("Failed to create quantity object from string " +
                        "[" + _strConstruction + "]", ex);
                return null;
            }
        }
    }
    
    public void toXml(TransformerHandler _xfrm) throws XFailedRequest {
        try {
            // The element is empty; value and unit travel only as attributes.
            _xfrm.startElement("", CQuantity.ELEMENT_QUANTITY, ELEMENT_QUANTITY, getXMLAttributes());
            _xfrm.endElement("", CQuantity.ELEMENT_QUANTITY, ELEMENT_QUANTITY);

        } catch (SAXException ex) {

            throw new XFailedRequest(ex, "Failed to emit {0}", getClass().getName());

        }
    }
    
    protected AttributesImpl getXMLAttributes()
    {
        AttributesImpl attr = new AttributesImpl();
        // The value is written with plain string concatenation, so 3.0 appears as "3.0", unlike
        // toString's "3". The unit is written by its name.
        attr.addAttribute("", CQuantity.ATTRIBUTE_QUANTITY_VALUE,  ATTRIBUTE_QUANTITY_VALUE, "cdata", "" + nQuantity);
        attr.addAttribute("", CQuantity.ATTRIBUTE_QUANTITY_UOM,     ATTRIBUTE_QUANTITY_UOM, "cdata", uom.getName());
        return attr;
    }

    
    static private NumberFormat fmtnumUnits = NumberFormat.getInstance();
    
    static 
    {
        
        // With at most one fraction digit and no forced separator, whole numbers print with no
        // decimal part at all.
        fmtnumUnits.setMinimumFractionDigits(0);
        fmtnumUnits.setMaximumFractionDigits(1);
        if (fmtnumUnits instanceof DecimalFormat) {
            ((DecimalFormat) fmtnumUnits).setDecimalSeparatorAlwaysShown(false);
        }
    }
    
    /** Serial version UID. */
    private static final long serialVersionUID = 3834868083444625456L;
    
    /** Log4J object instance for logging. */    
    private final static Logger log = Logger.getLogger(CQuantity.class);

}
