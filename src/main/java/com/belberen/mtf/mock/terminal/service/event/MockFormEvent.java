/*
 * Value object pairing a form name with one of three EventType values; it is the argument of a
 * remote listener call, so it crosses RMI by serialization and keeps a fixed serialVersionUID for
 * both ends.
 */
package com.belberen.mtf.mock.terminal.service.event;

import java.io.Serializable;

public class MockFormEvent implements Serializable {

	private static final long serialVersionUID = 42L;

  public static enum EventType {
    FormEntry, FormExit, FormWaitForInput
  }
  
  public MockFormEvent(String formName, EventType eType) {
    _formName = formName;
    _eventType = eType;
  }
  
  public String getFormName() { return _formName; }
  public EventType getEventType() { return _eventType; }
  
  private String _formName;
  private EventType _eventType;
}
