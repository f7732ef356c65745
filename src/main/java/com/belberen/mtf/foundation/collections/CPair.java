package com.belberen.mtf.foundation.collections;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * A pair in Java.
 * <p>
 * A pair is an object consisting of two other objects.  They can be extracted in a certain order.
 * </p><p>
 * Descendants of CPair may be used as Java Map entries assuming that the instance of the pair are
 * NOT changed.
 * </p>
 *
 */
public class CPair<PT1, PT2>  extends AbstractCollection implements Serializable, Map.Entry<PT1,PT2> {

    // Interface

    /** Creates a new instance of Pair */
    public CPair(PT1 _oFirst, PT2 _oSecond) {
    	oFirst = _oFirst;
        oSecond = _oSecond;
    } // CPair

    /** 
     * Create a new pair of values. 
     * 
     * @param _oFirst The first object inserted as the first object.
     * @param _oSecond The second object inserted as the second object.
     */
    public static<PT1, PT2> CPair<PT1, PT2> newPair(PT1 _oFirst, PT2 _oSecond) {
    	return new CPair<PT1, PT2>(_oFirst, _oSecond);
    } // newPair

    
	/** Get the first object in the pair */
    public PT1 getFirst() { return oFirst; }

    /** Set the first object */
    public void setFirst(PT1 _oFirst) { oFirst = _oFirst; }

    /** Get the second object in the pair */
    public PT2 getSecond() { return oSecond; }

    /**  Set the second object */
    public void setSecond(PT2 _oSecond) { oSecond = _oSecond; }


    /**
     * Compare another object to this pair - are the contents of this pair equal to that of
     * the contents of _obj, which is another pair of objects.
     */
    @Override
    public boolean equals(Object _obj) {
        // Any Map.Entry with equal key and value counts as equal, not only another CPair. Either
        // element may be null.
        if (!(_obj instanceof Map.Entry)) { return false; }

        Map.Entry meOther = (Map.Entry)_obj;
        return new EqualsBuilder()
	        .append(getKey(), meOther.getKey())
	        .append(getValue(), meOther.getValue())
	        .isEquals();
    } // equals


    @Override
    public int hashCode() {
		// Built from the mutable fields. Calling setFirst, setSecond or setValue on a pair held in
		// a hash-based collection leaves it under its old hash.
		return (oFirst == null ? 0 : oFirst.hashCode())
			^ (oSecond == null ? 0 : oSecond.hashCode());
	}


    // Map emulation

    @Override
    public PT1 getKey() { return oFirst; }

	@Override
    public PT2 getValue() { return oSecond; }

    @Override
    public PT2 setValue(PT2 _value) {
    	PT2 oOldValue = oSecond;
        oSecond = _value;
        return oOldValue;
    } // setValue



    // Extends AbstractCollection to make it a Collection

    @Override
    public Iterator iterator() {
        return new Iterator() {
            // Yields the first element and then the second; a third call to next() throws
            // NoSuchElementException.
            int nNext = 1;

            @Override
            public boolean hasNext() { return nNext==1 || nNext==2; }
            @Override
            public Object next() {
                switch (nNext++) {
                case 1 : return oFirst;
                case 2 : return oSecond;
                default : throw new NoSuchElementException("Only two elements in a pair");
                } // switch
            } // next
            @Override
            public void remove() { throw new UnsupportedOperationException(".remove"); }
        };
    } // iterator

    @Override
    public int size() { return 2; }


    
    // Internal state

    private PT1 oFirst;
    private PT2 oSecond;

    /**
     * Changing this value stops streams written with the old value from deserializing. The pair
     * serializes only if both elements do.
     */
    private static final long serialVersionUID = 5682611606302754267L;
}
