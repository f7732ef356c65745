package com.belberen.mtf.entities;

/**
 * Concrete implementation for Variable Validation
 * 
 *
 */
public class CVarValdt {
    
    /**
     * the command to be executed on field entry [mandatory]
     * converted into char[45];
     */
    private String _valdtCmd; 

    /**
     * flag to indicate is the field should be validated
     */
    private boolean _enaFlg; 

    /**
     * the flag inidicathe if the return field set is enabled
     */
    private boolean _retFldFlg; 

    /**
     * the list of field to return if the command execution was succesfull
     * converted into char[115]
     */
    private String _retFld;

    /**
     * @param valdtCmd
     * @param enaFlg
     * @param retFldFlg
     * @param retFld
     */
    public CVarValdt(String valdtCmd, boolean enaFlg, boolean retFldFlg,  String retFld) {
        // Stored as given. The char[45] and char[115] limits noted on the command and the return
        // field list are not checked here.
        _valdtCmd = valdtCmd;
        _enaFlg = enaFlg;
        _retFldFlg = retFldFlg;
        // The return field list is kept whatever _retFldFlg says. The two are set separately and
        // never checked against each other.
        _retFld = retFld;
    }

		/**
		 * @return the _valdtCmd
		 */
		public String getValdtCmd() {
			return _valdtCmd;
		}

		/**
		 * @param _valdtCmd the _valdtCmd to set
		 */
		public void setValdtCmd(String valdtCmd) {
			this._valdtCmd = valdtCmd;
		}

		/**
		 * @return the _enaFlg
		 */
		public boolean isEnaFlg() {
			return _enaFlg;
		}

		/**
		 * @param _enaFlg the _enaFlg to set
		 */
		public void setEnaFlg(boolean enaFlg) {
			// Turning validation off leaves the command and the return fields untouched.
			this._enaFlg = enaFlg;
		}

		/**
		 * @return the _retFldFlg
		 */
		public boolean isRetFldFlg() {
			return _retFldFlg;
		}

		/**
		 * @param _retFldFlg the _retFln to set
		 */
		public void setReFldFlg(boolean retFldFlg) {
			this._retFldFlg = retFldFlg;
		}
    
		/**
		 * @return the _retFld
		 */
		public String getRetFld() {
			return _retFld;
		}

		/**
		 * @param _retFld the _retFln to set
		 */
		public void setRetFld(String retFld) {
			this._retFld = retFld;
		}
}
