/*
 * Holds one recorded input event for playback: the form and field it targets, its type, a
 * character, a virtual key id, a mask and a field value. Player builds these from the seven text
 * tokens of a recorded line through the string constructor, which turns the type text and the
 * first character into typed values. The other constructors take typed values directly, and the
 * setters for field id and key id uppercase what they store.
 */
package com.belberen.mtf.behavior.play;

import com.belberen.mtf.foundation.presentation.IVirtualKey;

public class PlayEvent {
    private String _formId;
    private String _fieldId;
    private char _charVal;
    private String _vkId;
    private EEventType _eventType;
    
    private String _fieldVal;
    
    private String _mask;

    /**
     * The key id is read from the given virtual key, so vk must not be null.
     */
    public PlayEvent(String _formId, String fieldId, EEventType t, char ch, IVirtualKey vk) {
        this(_formId, fieldId, t, ch, vk.getVirtualKeyId());
    }
    
    /**
     * When no field value is given, the field value is set to the literal text <FV>.
     */
    public PlayEvent(String _formId, String fieldId, String t, String ch_str, String vk, String mask) {
        this(_formId, fieldId, t, ch_str, vk, mask, "<FV>");
    }
    
    public PlayEvent(String _formId, String fieldId, String t, String ch_str, String vk, String mask, String fVal)
    {
        char ch;
        
        try {
            // The character is the first character of the trimmed, uppercased text, so " y " gives
            // 'Y'; an empty or all-blank string makes charAt throw, and the character falls back
            // to a space.
            ch = ch_str.trim().toUpperCase().charAt(0);
        }
        catch (StringIndexOutOfBoundsException e) {
            ch = ' ';
        }
        
        EEventType ev;
        
        // Only the exact texts VK, KE, FV and SQL map to their types; anything else, including
        // lowercase text, becomes Unknown.
        if (t.compareTo("VK")==0)
            ev = EEventType.VK;
        else if (t.compareTo("KE")==0)
            ev = EEventType.KE;
        else if (t.compareTo("FV")==0)
            ev = EEventType.FV;
        else if (t.compareTo("SQL")==0)
            ev = EEventType.SQL;
        else
            ev = EEventType.Unknown;
        
        // Fields are assigned directly here, so the field id and key id keep the case they were
        // given instead of being uppercased as the setters do.
        this._formId = _formId;
        this._fieldId = fieldId;
        this._eventType = ev;
        this._charVal = ch;
        this._vkId = vk;
        
        this._mask = mask;
        
        this._fieldVal = fVal;
        
    }

    public PlayEvent(String _formId, String _btnId, EEventType t, char ch, String vk) {
        this._formId = _formId;
        this._fieldId = _btnId;
        this._eventType = t;
        this._charVal = ch;
        this._vkId = vk;
        
        // toString replaces a null key id with [NULL], so after this constructor the key id is
        // never null.
        toString();
    }
    
    public PlayEvent(PlayEvent nextEvent) {
        
        // Copies form, field, character, type, key id and mask through the setters, so the copied
        // field id and key id come out uppercased.
        setFormId(nextEvent.getFormId());
        setFieldId(nextEvent.getFieldId());
        setCharVal(nextEvent.getCharVal());
        setType(nextEvent.getType());
        setVkId(nextEvent.getVkId());
        setMask(nextEvent.getMask());
    }

    // Getters and Setters
    /**
     * @return the _fieldId
     */
    public String getFieldId() {
        return _fieldId;
    }

    /**
     * @param fieldId the _fieldId to set
     */
    public void setFieldId(String fieldId) {
        _fieldId = fieldId.toUpperCase();
    }

    /**
     * @return the _charVal
     */
    public char getCharVal() {
        return _charVal;
    }

    /**
     * @param charVal the _charVal to set
     */
    public void setCharVal(char charVal) {
        _charVal = charVal;
    }

    /**
     * @return the _vkId
     */
    public String getVkId() {
        return _vkId;
    }

    /**
     * @param vkId the _vkId to set
     */
    public void setVkId(String vkId) {
        _vkId = vkId.toUpperCase();
    }

    /**
     * @return the _eventType
     */
    public EEventType getType() {
        return _eventType;
    }

    /**
     * @param EEventType the _eventType to set
     */
    public void setType(EEventType EEventType) {
        _eventType = EEventType;
    }

    @Override
    public String toString()
    {
        // Formatting has a side effect: a null key id is replaced with [NULL] before all the
        // fields are joined with | separators.
        if (this.getVkId()==null)
            this.setVkId("[NULL]");

            return "Key Event [ " + this.getFormId() + "|" + this.getFieldId() + "|" + this.getType() + "|" +
                          this.getCharVal() + "|" +this.getVkId() + "|" + this.getMask() + "|" + this.getFieldVal() + "]";
    
    }
    
    public boolean isNull()
    {
        // True when either the form id or the field id is missing.
        return (_formId==null || _fieldId == null);
    }
    
    /**
     * Suspended is never produced from record text; Player creates suspended events directly.
     */
    public enum EEventType {
        VK, KE, FV, SQL, Unknown, Suspended
    }

    public String getFormId() {
        return _formId;
    }

    public void setFormId(String formId) {
        this._formId = formId;
    }

    public String getFieldVal() {
        return _fieldVal;
    }

    public void setFieldVal(String fieldVal) {
        this._fieldVal = fieldVal;
    }

    public String getMask() {
        return _mask;
    }

    public void setMask(String mask) {
        this._mask = mask;
    }
    
}
