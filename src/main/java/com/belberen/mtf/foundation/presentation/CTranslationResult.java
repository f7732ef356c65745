/*
 * Holds a base string and its translation as a mutable pair; the constructor fills both through
 * the same public setters.
 */
package com.belberen.mtf.foundation.presentation;

public class CTranslationResult
{
    /**
     * Neither value is checked, so either may be null.
     */
    private String _baseValue, _translationValue;

    public CTranslationResult(String baseValue, String translValue)
    {
        setBase(baseValue);
        setTranslation(translValue);
    }

    public void setBase(String value)
    {
        _baseValue = value;
    }

    public String getBase()
    {
        return _baseValue;
    }

    public void setTranslation(String value)
    {
        _translationValue = value;
    }

    public String getTranslation()
    {
        return _translationValue;
    }
}
