/*
 * Fixed byte sequences, one public constant per named key; the class holds only static arrays and
 * declares no methods, so it serves purely as a table of values. Each key from F1 to F10 comes in
 * four forms: a plain sequence, a GOLD_ form, a SUPER_ form and a two-byte APP_ form, while F11,
 * F12 and the remaining keys have a single form.
 */
package com.belberen.mtf.mock.terminal.service.terminal.vt220;

public final class KeySequence {
  public static final byte[] F1_KEY =         {27, 91, 49, 49, 126};
  /**
   * A GOLD_ array is the plain array of the same key with one extra copy of its first byte in
   * front; the SUPER_ array on the next line adds two such copies.
   */
  public static final byte[] GOLD_F1_KEY =    {27, 27, 91, 49, 49, 126};
  public static final byte[] SUPER_F1_KEY =   {27, 27, 27, 91, 49, 49, 126};
  /**
   * APP_ arrays keep only the first byte of the plain form, followed by one byte that differs for
   * each key.
   */
  public static final byte[] APP_F1_KEY =     {27, 49};
  public static final byte[] F2_KEY =         {27, 91, 49, 50, 126};
  public static final byte[] GOLD_F2_KEY =    {27, 27, 91, 49, 50, 126};
  public static final byte[] SUPER_F2_KEY =   {27, 27, 27, 91, 49, 50, 126};
  public static final byte[] APP_F2_KEY =     {27, 50};
  public static final byte[] F3_KEY =         {27, 91, 49, 51, 126};
  public static final byte[] GOLD_F3_KEY =    {27, 27, 91, 49, 51, 126};
  public static final byte[] SUPER_F3_KEY =   {27, 27, 27, 91, 49, 51, 126};
  public static final byte[] APP_F3_KEY =     {27, 51};
  public static final byte[] F4_KEY =         {27, 91, 49, 52, 126};
  public static final byte[] GOLD_F4_KEY =    {27, 27, 91, 49, 52, 126};
  public static final byte[] SUPER_F4_KEY =   {27, 27, 27, 91, 49, 52, 126};
  public static final byte[] APP_F4_KEY =     {27, 52};
  public static final byte[] F5_KEY =         {27, 91, 49, 53, 126};
  public static final byte[] GOLD_F5_KEY =    {27, 27, 91, 49, 53, 126};
  public static final byte[] SUPER_F5_KEY =   {27, 27, 27, 91, 49, 53, 126};
  public static final byte[] APP_F5_KEY =     {27, 53};
  public static final byte[] F6_KEY =         {27, 91, 49, 55, 126};
  public static final byte[] GOLD_F6_KEY =    {27, 27, 91, 49, 55, 126};
  public static final byte[] SUPER_F6_KEY =   {27, 27, 27, 91, 49, 55, 126};
  public static final byte[] APP_F6_KEY =     {27, 54};
  public static final byte[] F7_KEY =         {27, 91, 49, 56, 126};
  public static final byte[] GOLD_F7_KEY =    {27, 27, 91, 49, 56, 126};
  public static final byte[] SUPER_F7_KEY =   {27, 27, 27, 91, 49, 56, 126};
  public static final byte[] APP_F7_KEY =     {27, 55};
  public static final byte[] F8_KEY =         {27, 91, 49, 57, 126};
  public static final byte[] GOLD_F8_KEY =    {27, 27, 91, 49, 57, 126};
  public static final byte[] SUPER_F8_KEY =   {27, 27, 27, 91, 49, 57, 126};
  public static final byte[] APP_F8_KEY =     {27, 56};
  public static final byte[] F9_KEY =         {27, 91, 50, 48, 126};
  public static final byte[] GOLD_F9_KEY =    {27, 27, 91, 50, 48, 126};
  public static final byte[] SUPER_F9_KEY =   {27, 27, 27, 91, 50, 48, 126};
  public static final byte[] APP_F9_KEY =     {27, 57};
  public static final byte[] F10_KEY =        {27, 91, 50, 49, 126};
  public static final byte[] GOLD_F10_KEY =   {27, 27, 91, 50, 49, 126};
  public static final byte[] SUPER_F10_KEY =  {27, 27, 27, 91, 50, 49, 126};
  public static final byte[] APP_F10_KEY =    {27, 48};
  public static final byte[] F11_KEY =        {27, 91, 50, 51, 126};
  public static final byte[] F12_KEY =        {27, 91, 50, 52, 126};
  
  public static final byte[] CANCEL_KEY =     {27, 91, 51, 51, 126};
  
  /**
   * HOME through DELETE follow the same pattern as the function keys but with one byte instead of
   * two before the final 126.
   */
  public static final byte[] HOME_KEY =       {27, 91, 49, 126};
  public static final byte[] END_KEY =        {27, 91, 52, 126};
  
  public static final byte[] PRIOR_KEY =      {27, 91, 53, 126};
  public static final byte[] NEXT_KEY =       {27, 91, 54, 126};
  
  /**
   * These arrows and SHIFT_TAB are three bytes long and end on a byte of their own, whereas every
   * sequence of four or more bytes here ends in 126.
   */
  public static final byte[] UP_KEY =         {27, 91, 65};
  public static final byte[] DOWN_KEY =       {27, 91, 66};
  public static final byte[] LEFT_KEY =       {27, 91, 68};
  public static final byte[] RIGHT_KEY =      {27, 91, 67};
  
  public static final byte[] INSERT_KEY =     {27, 91, 50, 126};
  public static final byte[] DELETE_KEY =     {27, 91, 51, 126};
  
  public static final byte[] SHIFT_TAB =      {27, 91, 90};
}
