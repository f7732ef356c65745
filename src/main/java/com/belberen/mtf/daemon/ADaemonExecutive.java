package com.belberen.mtf.daemon;

//--------------------------------------------------------------------------

abstract public class ADaemonExecutive implements IDaemonExecutive {
  
} // public abstract class ADaemonExecutive
