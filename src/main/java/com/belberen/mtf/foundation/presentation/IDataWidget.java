package com.belberen.mtf.foundation.presentation;

/********************************************************************************
         Title:  IDataWidget.java
  Class Name:  IDataWidget
*********************************************************************************
This interface represents logic for a data widget such as an entry field.
IDataWidgets support a setVariableDefault method.
*********************************************************************************/
public interface IDataWidget extends IInteractiveWidget {

 /**
  * Public method to set a default value for the data widget
  */
  public void setVariableDefault ();
	
  
}
