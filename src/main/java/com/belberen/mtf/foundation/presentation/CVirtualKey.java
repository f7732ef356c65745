package com.belberen.mtf.foundation.presentation;

/**
 * A key's identity is its id plus its state mask. The mask can only be set in the constructor.
 */
public class CVirtualKey implements IVirtualKey
{
  /* private member for virtual key id */
  private String  strVkId    = null;
  
  /* private member for state modifier mask - This is not implemented with a 
   * 'set' method, because it is seen to be a property unique to the VirtualKey
   * and hence it will be tied with the 'construction' of a VirtualKey object
   */ 
  private int nStateMask = 0;
  
  /** Public constructor for this class
   * 
   * @param _strVkId - String - Virtual Key String ID
   *      
   * @param _nStateMask - int - State Modifier Mask
   */
  public CVirtualKey(String _strVkId,
          		     int _nStateMask)
  {
      this.strVkId    = _strVkId;
      this.nStateMask = _nStateMask;
  }
  
  /** Public constructor for this class
   * 
   * @param _strVkId - String - Virtual Key String ID
   *      
   */
  public CVirtualKey(String _strVkId)
  {  
    /* explicitly calling this with state modifier mask set to 0 */
    this(_strVkId, 0);
  }
 
  
  /** Returns the virtual key id for this object */
  @Override
  public String getVirtualKeyId()
  {
      return strVkId;
  }   

  /** Returns the state modifier bit mask for this object */
  @Override
  public int getStateModifierMask()
  {
      return nStateMask;
  }
  
  /**Standard method to check for equality */
  @Override
  public boolean equals(Object _objVK)
  {
    /* input validation */
    if (_objVK == null) 
      return false;
    
    if (!(_objVK instanceof IVirtualKey))
    {
      return false;
    }
    
    IVirtualKey vk = (IVirtualKey)_objVK;

    // Accepts any IVirtualKey, not just CVirtualKey. The other key's id must not be null, or this
    // throws NullPointerException.
    return (   (vk.getVirtualKeyId().equals(this.getVirtualKeyId()))
          && (vk.getStateModifierMask() == this.getStateModifierMask()));
  }

  @Override
  public int hashCode()
  {
      // Only the id is hashed, so VK_F1, VK_GOLD_F1 and VK_SUPER_F1 share a hash. This still
      // agrees with equals, since equal keys always share an id.
      return this.getVirtualKeyId().hashCode();
  }
  
  
  /**
   *  Return a +ve value if this object is greater than the specified object
   *  Return 0 if this object equals the specified object
   *  Return  -ve value if this object is lesser than the specified object
   *  
   */
  @Override
  public int compareTo(Object _objVK)
  {
     if (_objVK == null)
      return 1;

    // Only a CVirtualKey can be compared; any other type throws ClassCastException.
    CVirtualKey vk = (CVirtualKey) _objVK;

    // Keys sort by mask first, then by id as a String. So VK_F9 (mask 0) sorts before VK_GOLD_F1
    // (mask 1), and "VKID_F10" sorts before "VKID_F2".
    if (this.nStateMask > vk.nStateMask)
    {
      return 1;
    }
    else if (this.nStateMask < vk.nStateMask)
    {
      return -1;
    }
    else /* Both virtual keys have the same state masks... */
    {
      return (this.strVkId.compareTo(vk.strVkId));
    }
  }
  
  /*************** PUBLIC CONSTANTS FOR VIRTUAL KEY OBJECTS****************/

  // Special instance for None/default
  public static final IVirtualKey                   VK_NONE = new CVirtualKey("VKID_NONE"); 
  
  public static final IVirtualKey                   VK_TIMEOUT = new CVirtualKey("VKID_TIMEOUT"); 

  // Logical Keys
  public static final IVirtualKey                   VK_CLOSE = new CVirtualKey("VKID_LOGICAL_CLOSE"); 
  public static final IVirtualKey                   VK_EXIT_FORM     = new CVirtualKey("VKID_LOGICAL_EXIT_FORM");
  public static final IVirtualKey                   VK_NEXT_CHAR     = new CVirtualKey("VKID_LOGICAL_NEXT_CHAR"); 
  public static final IVirtualKey                   VK_PREV_CHAR     = new CVirtualKey("VKID_LOGICAL_PREV_CHAR"); 
  public static final IVirtualKey                   VK_NEXT_FIELD    = new CVirtualKey("VKID_LOGICAL_NEXT_FIELD"); 
  public static final IVirtualKey                   VK_PREV_FIELD    = new CVirtualKey("VKID_LOGICAL_PREV_FIELD"); 
  public static final IVirtualKey                   VK_NEXT_PAGE     = new CVirtualKey("VKID_LOGICAL_NEXT_PAGE"); 
  public static final IVirtualKey                   VK_PREV_PAGE     = new CVirtualKey("VKID_LOGICAL_PREV_PAGE"); 
  public static final IVirtualKey                   VK_FIELD_START   = new CVirtualKey("VKID_LOGICAL_FIELD_START"); 
  public static final IVirtualKey                   VK_FIELD_CLEAR   = new CVirtualKey("VKID_LOGICAL_FIELD_CLEAR"); 
  public static final IVirtualKey                   VK_FIELD_END     = new CVirtualKey("VKID_LOGICAL_FIELD_END"); 
  public static final IVirtualKey                   VK_DELETE_CURRENT_CHAR  = new CVirtualKey("VKID_LOGICAL_DELETE_CURRENT_CHAR");
  public static final IVirtualKey                   VK_DELETE_PREV_CHAR  = new CVirtualKey("VKID_LOGICAL_DELETE_PREV_CHAR");

  public static final IVirtualKey                   VK_SPACE = new CVirtualKey("VKID_SPACE"); 

  /**
   * These ids are plain lowercase letters, without the VKID_ prefix.
   */
  public static final IVirtualKey                   VK_CHAR_N = new CVirtualKey("n"); 
  public static final IVirtualKey                   VK_CHAR_Y = new CVirtualKey("y"); 

  // Actual Function Keys and their variations (mask 1 = gold shift, 16 = super shift)
  public static final IVirtualKey                   VK_F1            = new CVirtualKey("VKID_F1");
  /**
   * These share the VKID_F1 id with a different mask: unequal to VK_F1, but with the same hash.
   */
  public static final IVirtualKey                   VK_GOLD_F1       = new CVirtualKey("VKID_F1", 1);
  public static final IVirtualKey                   VK_SUPER_F1      = new CVirtualKey("VKID_F1", 16);
  public static final IVirtualKey                   VK_F2            = new CVirtualKey("VKID_F2");
  public static final IVirtualKey                   VK_GOLD_F2       = new CVirtualKey("VKID_F2", 1);
  public static final IVirtualKey                   VK_SUPER_F2      = new CVirtualKey("VKID_F2", 16);
  public static final IVirtualKey                   VK_F3            = new CVirtualKey("VKID_F3");
  public static final IVirtualKey                   VK_GOLD_F3       = new CVirtualKey("VKID_F3", 1);
  public static final IVirtualKey                   VK_SUPER_F3      = new CVirtualKey("VKID_F3", 16);
  public static final IVirtualKey                   VK_F4            = new CVirtualKey("VKID_F4");
  public static final IVirtualKey                   VK_GOLD_F4       = new CVirtualKey("VKID_F4", 1);
  public static final IVirtualKey                   VK_SUPER_F4      = new CVirtualKey("VKID_F4", 16);
  public static final IVirtualKey                   VK_F5            = new CVirtualKey("VKID_F5");
  public static final IVirtualKey                   VK_GOLD_F5       = new CVirtualKey("VKID_F5", 1);
  public static final IVirtualKey                   VK_SUPER_F5      = new CVirtualKey("VKID_F5", 16); 
  public static final IVirtualKey                   VK_F6            = new CVirtualKey("VKID_F6");
  public static final IVirtualKey                   VK_GOLD_F6       = new CVirtualKey("VKID_F6", 1);
  public static final IVirtualKey                   VK_SUPER_F6      = new CVirtualKey("VKID_F6", 16);
  public static final IVirtualKey                   VK_F7            = new CVirtualKey("VKID_F7");
  public static final IVirtualKey                   VK_GOLD_F7       = new CVirtualKey("VKID_F7", 1);
  public static final IVirtualKey                   VK_SUPER_F7      = new CVirtualKey("VKID_F7", 16);
  public static final IVirtualKey                   VK_F8            = new CVirtualKey("VKID_F8");
  public static final IVirtualKey                   VK_GOLD_F8       = new CVirtualKey("VKID_F8", 1);
  public static final IVirtualKey                   VK_SUPER_F8      = new CVirtualKey("VKID_F8", 16);
  public static final IVirtualKey                   VK_F9            = new CVirtualKey("VKID_F9");
  public static final IVirtualKey                   VK_GOLD_F9       = new CVirtualKey("VKID_F9", 1);
  public static final IVirtualKey                   VK_SUPER_F9      = new CVirtualKey("VKID_F9", 16);
  public static final IVirtualKey                   VK_F10           = new CVirtualKey("VKID_F10");
  public static final IVirtualKey                   VK_GOLD_F10      = new CVirtualKey("VKID_F10", 1);
  public static final IVirtualKey                   VK_SUPER_F10     = new CVirtualKey("VKID_F10", 16);
  /**
   * F11 and F12 have no gold or super variants here.
   */
  public static final IVirtualKey                   VK_F11           = new CVirtualKey("VKID_F11");
  public static final IVirtualKey                   VK_F12           = new CVirtualKey("VKID_F12");

  // Aliases for their function (mapping to the actual key)
  public static final IVirtualKey                   VK_CANCEL        = VK_F1;
  /**
   * Each alias is the same instance as its key, so both == and equals hold, e.g. VK_LOOK and
   * VK_F2.
   */
  public static final IVirtualKey                   VK_LOOK          = VK_F2;
  public static final IVirtualKey                   VK_NEXTNUM       = VK_F3;
  public static final IVirtualKey                   VK_ACCEPT        = VK_F6;
  public static final IVirtualKey                   VK_TOOL          = VK_F7;
  public static final IVirtualKey                   VK_REFRESH       = VK_F9;
  public static final IVirtualKey                   VK_ASSIST        = VK_F10;
  public static final IVirtualKey                   VK_TRANSLATE     = VK_F12;

  // Aliases for their function (mapping to the actual key)
  public static final IVirtualKey                   VK_SHOWKEYS      = VK_GOLD_F3;
  /**
   * Aliases of shifted keys match only with mask 1, so VK_F7 alone does not equal VK_CLEARFLD.
   */
  public static final IVirtualKey                   VK_CLEARFLD      = VK_GOLD_F7;
  public static final IVirtualKey                   VK_ABOUT         = VK_GOLD_F10;

   private static final long serialVersionUID = 5158113975397744272L;

  
}
