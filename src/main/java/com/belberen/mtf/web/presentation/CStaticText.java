/*
 * Renders a static text widget as a staticText XML element whose content is the widget's text and
 * whose align attribute mirrors the alignment setting. The constructor renames the base widget's
 * element, sets left alignment, then loads the text from the display's resource provider. setText
 * and refresh both push the current text into the element through updateElement. Justification is
 * validated and stored but is not written to the element.
 */
package com.belberen.mtf.web.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IStaticText;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.QName;
import org.dom4j.tree.DefaultAttribute;

public class CStaticText extends AWidget implements IStaticText
{
   public CStaticText(String     _strWidgetId,
                      IDisplay   _display,
                      IContainer _container) throws XFailedRequest
   {
   	// The element is renamed before setAlignment adds its align attribute, and the text is loaded
   	// last.
   	super(_strWidgetId, _display, _container);
   	getElement().setQName(QNM_ELEMENT_STATIC_TEXT);
       this.setAlignment(0);
       labelWidth = 0;
       try
       {
          // A missing resource entry falls back to the widget id as the text. Any other failure is
          // only logged as a warning, so construction still succeeds.
          try
          {
             setText(getDisplay().getWidgetResourceProvider().fetchString(getIdentifier(), "text"));
          }
          catch (XMissingObject exmissing)
          {
             setText(_strWidgetId);
          }
       }
       catch (Exception ex)
       {
          log.warn("Unable to set static text content for [" + this.getIdentifier() + "]", ex);
       }
   }
   
   // IStaticText implementation
   public int getAlignment()
   {
      return nAlignment;
   }

   public void setAlignment(int _nAlignment)
          throws XInvalidArg
   {
      String strAlignment;
      // Maps 0 to left, 1 to right and 2 to center, so 1 means right rather than center. Any other
      // value throws before either the element or the field changes.
      switch (_nAlignment)
      {
         case 0: strAlignment = STR_ALIGNMENT_LEFT; break;
         case 1: strAlignment = STR_ALIGNMENT_RIGHT; break;
         case 2: strAlignment = STR_ALIGNMENT_CENTER; break;
         default:
            throw new XInvalidArg("Invalid alignment value: " +
                                  _nAlignment +
                                  " for [" +
                                  getIdentifier() +
                                  "]");
      }
      // The attribute is created on the first call and updated in place afterwards, so the element
      // keeps a single align attribute.
      Attribute attrAlignment = getElement().attribute(QNM_ATT_ALIGNMENT);
      if (attrAlignment == null)
      {
         getElement().add(new DefaultAttribute(QNM_ATT_ALIGNMENT, strAlignment));
      }
      else
      {
         attrAlignment.setText(strAlignment);
      }
      nAlignment = _nAlignment;
   }
  @Override
  public String preProcessCommandString(String commandString) {
    return null;
  }
   public int getJustification()
   {
      return nJustification;
   }

   public void setJustification(int _nJustification)
          throws XInvalidArg
   {
      // Accepts the same 0 to 2 range as alignment but only stores the value; the element is left
      // unchanged.
      if ((_nJustification != 0) &&
          (_nJustification != 1) &&
          (_nJustification != 2))
      {
         throw new XInvalidArg("Invalid justification value: " +
                               Integer.toString(_nJustification) +
                               " for [" +
                               getIdentifier() +
                               "]");
      }
      nJustification = _nJustification;
   }

   protected void updateElement()
   {
      // Replaces the element's text content with the current text.
      getElement().setText(this.getText());
   }
   
   public String getText()
   {
      return strText;
   }
   
   public void setText(String _strText)
   {
      strText = _strText;
      updateElement();
   }

   public int getLength()
   {
      // The length is the character count of the current text.
      return this.getText().length();
   }
   
   public void refresh() 
   {
      super.refresh();
      // Runs after the base refresh so that the element ends up holding the current text.
      updateElement();
   }
   
   public int getLabelWidth(){
	   return labelWidth;
   }

   /**
    * Alignment starts at 0, which matches the left attribute the constructor sets.
    */
   private int    nAlignment = 0;
   private int    nJustification = 0;
   private String strText;        // text content
   /**
    * Set to 0 in the constructor and not changed anywhere else in this class.
    */
   private int labelWidth;
   
   private static final QName QNM_ELEMENT_STATIC_TEXT = new QName("staticText");
   private static final QName QNM_ATT_ALIGNMENT = new QName("align");
   private static final String STR_ALIGNMENT_LEFT = "left";
   private static final String STR_ALIGNMENT_CENTER = "center";
   private static final String STR_ALIGNMENT_RIGHT = "right";
   private static final Logger log = Logger.getLogger(CStaticText.class);
   private static final long serialVersionUID = 3414263517208065691L;
}
