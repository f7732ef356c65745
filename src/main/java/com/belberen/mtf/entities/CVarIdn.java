package com.belberen.mtf.entities;

/**
 * Concrete implementation for Variable Identification
 * 
 *
 */
public class CVarIdn{
    
    /**
     * the field id [mandatory]
     * converted into char[25]
     */
    private String _fldId; 

    /**
     * the id type [mandatory]
     * see pVar fldtyp
     */
    private String _idType; 

    /**
     * the flag to indicate with this field is a supervisor id
     */
    private boolean _sidFlg;

    /**
     * the flag to indicate if this field is required for entry
     */
    private boolean _rfeFlg;

    /**
     * the work list key editing flag to indicate hot keys are allowed when
     * this field is required.
     */
    private boolean _wkeFlg;

		/**
		 * Constructorfor data persistence
		 * 
		 * @param fldId
		 * @param idType
		 * @param sidFlg
		 * @param rfeFlg
		 * @param wkeFlg
		 */
		public CVarIdn(String fldId
									,String idType
									,boolean sidFlg
									,boolean rfeFlg
									,boolean wkeFlg) {
		    // Arguments are stored exactly as given, with no null, trimming or length check. The
		    // char[25] limit noted on the field id is not applied here.
		    _fldId = fldId;
		    _idType = idType;
		    _sidFlg = sidFlg;
		    _rfeFlg = rfeFlg;
		    _wkeFlg = wkeFlg;
		}

		/**
		 * @return the _fldId
		 */
		public String getFldId() {
			return _fldId;
		}

		/**
		 * @param _fldId the _fldId to set
		 */
		public void setFldId(String fldId) {
			// Setters also store without checks, so anyone holding a reference can change the
			// instance after construction.
			this._fldId = fldId;
		}

		/**
		 * @return the _idType
		 */
		public String getIdType() {
			return _idType;
		}

		/**
		 * @param _idType the _idType to set
		 */
		public void setIdType(String idType) {
			this._idType = idType;
		}

		/**
		 * @return the _sidFlg
		 */
		public boolean isSidFlg() {
			return _sidFlg;
		}

		/**
		 * @param _sidFlg the _sidFlg to set
		 */
		public void setSidFlg(boolean sidFlg) {
			// The three flags are independent, and nothing here rules out any combination of them.
			this._sidFlg = sidFlg;
		}

		/**
		 * @return the _rfeFlg
		 */
		public boolean isRfeFlg() {
			return _rfeFlg;
		}

		/**
		 * @param _rfeFlg the _rfeFlg to set
		 */
		public void setRfeFlg(boolean rfeFlg) {
			this._rfeFlg = rfeFlg;
		}

		/**
		 * @return the _wkeFlg
		 */
		public boolean isWkeFlg() {
			return _wkeFlg;
		}

		/**
		 * @param _wkeFlg the _wkeFlg to set
		 */
		public void setWkeFlg(boolean wkeFlg) {
			this._wkeFlg = wkeFlg;
		}
}
