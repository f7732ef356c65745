package com.belberen.mtf;

import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.session.IFrameworkSession;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Miscellaneous Utility methods
 */
public class CMtfUtil
{

    private static final Logger log = Logger.getLogger(CMtfUtil.class);

    @Deprecated
    private static int compareValues (String str1, String str2)
    {
        double num1 = 0;
        double num2 = 0;
        boolean compNumeric = true;

        // Both strings must parse for a numeric comparison, so "10" vs "9" gives 1 and "1.0" vs
        // "1" gives 0. If either fails, the comparison falls back to lexicographic order, where
        // "10" sorts before "9". A null argument throws NullPointerException, which is not caught
        // here.
        try
        {
            num1 = Double.parseDouble (str1);
            num2 = Double.parseDouble (str2);
        }
        catch (NumberFormatException e)
        {
            compNumeric = false;
        }

        if (compNumeric)
        {
            // A NaN operand fails both tests and compares as 1.
            if (num1 == num2)
            {
                return (0);
            }
            else if (num1 < num2)
            {
                return (-1);
            }
            else
            {
                return (1);
            }
        }

        return (str1.compareTo (str2));
    }

    /**
     * Compares two strings, numerically if both are numbers
     * 
     * @param str1
     * @param str2
     * @return 0 if values match, a negative value if str1 is smaller,
     *         a positive value otherwise
     */
    @Deprecated
    public static int compare (String str1, String str2)
    {
        return (compareValues (str1, str2));
    }

    /**
     * @param str1
     * @param str2
     * @return 1 if values match, 0 otherwise
     */
    @Deprecated
    public static int verify (String str1, int str2)
    {
        // The int is compared as text through the numeric rule, so "007" matches 7.
        return verify (str1, String.valueOf (str2));
    }

    /**
     * @param str1
     * @param str2
     * @return 1 if values match, 0 otherwise
     */
    @Deprecated
    public static int verify (String str1, String str2)
    {
        if (compareValues (str1, str2) == 0)
        {
            return (1);
        }

        return (0);
    }

    /**
     * @param display
     *            Display that contains the forms
     * @param frmId
     *            Form identifier
     * 
     * @return 1 if the previous form on the stack matches, 0 otherwise
     */
    @Deprecated
    public static int verifyPreviousForm (IDisplay display, String frmId)
    {
        IForm frm = display.getPreviousFormOnStack ();

        if ((frm != null) && (frmId.equals (frm.getIdentifier ())))
            return (1);

        return (0);
    }

    /**
     * @param display
     *            Display that contains the forms
     * @param frmId
     *            Form identifier
     * 
     * @return -1 if the previous form on the stack is null, difference between
     *         the passed in form id and the previous form id
     */
    @Deprecated
    public static int verifyLastForm (IDisplay display, String frmId)
    {
        IForm frm = display.getPreviousFormOnStack ();

        if (frm == null)
            return (-1);

        return (frmId.compareTo (frm.getIdentifier ()));
    }

    /**
     * Verifies that string strValue1 up to strLength characters is equal to
     * string strValue2 up to strLength characters
     * 
     * @param strValue1
     * @param strValue2
     * @param strLength
     * 
     * @return 1 if strings are equal, 0 otherwise
     */
    @Deprecated
    public static int verifyString (String strValue1, String strValue2,
        String strLength)
    {
        int length = 0;
        int lenStr1 = 0;
        int lenStr2 = 0;
        try
        {
            // An unparsable length leaves both prefix lengths at 0. Both strings then compare as
            // empty and the result is 1.
            length = Integer.parseInt (strLength);
            lenStr1 =
                ((length < strValue1.length ()) ? length : strValue1.length ());
            lenStr2 =
                ((length < strValue2.length ()) ? length : strValue2.length ());
        }
        catch (NumberFormatException e)
        {
            // no op
        }
        catch (Exception e)
        {
            log.error ("An error has occurred while " +
                "attempting verify strings for the passed in parameters: " +
                "_strValue1=" + strValue1 + "; _strValue2=" + strValue2 +
                "; _strLength=" + strLength, e);
        }

        String cmpStr1 = "";
        if (!strValue1.isEmpty ())
        {
            // The prefix is trimmed, so with length "3", "AB " and "AB" match, and "ABCD" vs
            // "ABCX" matches on "ABC".
            cmpStr1 = strValue1.substring (0, lenStr1).trim ();
        }
        String cmpStr2 = "";
        if (!strValue2.isEmpty ())
        {
            cmpStr2 = strValue2.substring (0, lenStr2).trim ();
        }

        if (cmpStr1.compareTo (cmpStr2) == 0)
        {
            return (1);
        }

        return (0);
    }

    /**
     * Compares a specified string to a maximum length
     * 
     * @param strValue
     *            String to check for the length
     * @param strLength
     *            Max specified length
     * 
     * @return 1 if the string is longer than the length, 0 if equal, -1 otherwise
     */
    @Deprecated
    public static int compareLength (String strValue, String strLength)
    {
        int length = 0;

        try
        {
            // An unparsable length counts as 0, and a null string counts as length 0. For example,
            // ("ABC", "2") gives 1 and (null, "0") gives 0.
            length = Integer.parseInt (strLength);

        }
        catch (NumberFormatException e)
        {
            // NO OP
        }

        if (strValue == null)
        {
            if (length < 0)
                return (1);
            if (length == 0)
                return (0);
            return (-1);
        }

        if (length < strValue.length ())
            return (1);
        if (length == strValue.length ())
            return (0);
        return (-1);
    }

    /**
     * Returns non zero value if string length is anything other than 0
     * 
     * @param strValue
     *            String to check
     * 
     * @return 1 if the string is not null and not empty, 0 otherwise
     */
    @Deprecated
    public static int length (String strValue)
    {
        if (strValue != null && strValue.length () > 0)
        {
            return (1);
        }

        return (0);
    }

    /**
     * Returns non zero value if the entry field's text length is anything
     * other than 0; a non-string field holding only zeros counts as empty
     * 
     * @param ef
     *            Entry field to check
     * 
     * @return 1 if the field has a non-empty value, 0 otherwise (null inclusive)
     */
    @Deprecated
    public static int length (IEntryField ef)
    {
        if (ef == null)
            return (0);

        // A numeric field showing only zeros, such as "0", "00." or "0.00", counts as empty. ".0"
        // does not match because the pattern needs a leading zero.
        if (ef.getDataType () != IEntryField.EMtfDataType.STRING
            && ef.getText ().matches ("0+\\.?0*"))
            return (0);

        return (length (ef.getText ()));
    }

    /**
     * Computes an expression and returns a non zero value if the expression
     * evaluates to true. Otherwise a zero value is returned (false) value.
     * 
     * @param numerator
     * @param denominator
     * 
     * @return 1 if value 1 is a multiple of value 2.
     */
    @Deprecated
    public static int mod (String numerator, String denominator)
    {
        int numer = 0;
        int denom = 0;

        try
        {
            numer = Integer.parseInt (numerator);
            denom = Integer.parseInt (denominator);
        }
        catch (NumberFormatException e)
        {
            // NO OP
        }

        // An unparsable value stays 0, so an unparsable or zero denominator makes % throw
        // ArithmeticException.
        if (numer % denom == 0)
            return (1);

        return (0);
    }

    /**
     * Puts returned values from a SQL statement into variables in a form
     * 
     * @param display
     *            Display that contains the form
     * 
     * @return -1403 if no results exist
     */
    @Deprecated
    public static int getResults (IDisplay display)
    {
        IFrameworkSession sess = display.getSession ();
        List<String> lstIntoVars = sess.getIntoVars ();
        MocaResults rs = sess.getGlobalMocaResults ();

        int retStatus = 0;

        IForm frm = display.getCurrentFormOnStack ();
        String currentForm = frm.getIdentifier ().toUpperCase ();

        if (rs != null)
        {
            // With no into-variables the cursor is rewound and next() lands on the first row. With
            // into-variables each call advances one row, like a fetch.
            if (lstIntoVars.isEmpty ())
            {
                rs.reset ();
            }

            if (!rs.next ())
            {
                // Without into-variables the loop below has nothing to set, so this returns -1403
                // only when there are no rows at all.
                if ((rs.getRowCount () == 0) || !lstIntoVars.isEmpty ())
                {
                    return (-1403);
                }
            }

            int currField = 0;
            int fieldCount = rs.getColumnCount ();
            Iterator<String> it = lstIntoVars.iterator ();
            IForm varFrm;
            // Variables bind to result columns by position. Iteration stops at the column count,
            // so any surplus variables are left unset.
            while (it.hasNext () && currField < fieldCount)
            {
                String var = it.next ();

                // A "Form" entry loads the whole current row into the current form and
                // deliberately does not consume a column index.
                if (var.equalsIgnoreCase ("Form"))
                {
                    if ((rs != null) &&
                        (retStatus == 0))
                    {
                        frm.loadFromResultSet (rs);
                    }

                    continue;
                }

                String varFormId = "";
                String varName = "";
                String varValue = "";
                try
                {
                    String[] varPart = var.split ("\\.");

                    // "NAME" targets the current form, whose identifier is upper-cased.
                    // "FORM.NAME" targets that form. With three or more parts, the form id and
                    // name stay empty strings.
                    if (varPart.length == 1)
                    {
                        varFormId = currentForm;
                        varName = varPart[0];
                    }
                    else if (varPart.length == 2)
                    {
                        varFormId = varPart[0];
                        varName = varPart[1];
                    }

                    varFrm = null;

                    IWidget varWidget = null;
                    varFrm = display.getFormOnStack (varFormId);
                    if (varFrm != null)
                    {
                        varWidget = varFrm.findWidget (varName);
                    }

                    // A text-selection widget takes the whole result set as its items but still
                    // consumes one column position.
                    if (varWidget instanceof ITextSelection)
                    {
                        ITextSelection list = (ITextSelection) varWidget;
                        list.addItemsMocaRs (rs);
                    }
                    else
                    {
                        if (!rs.isNull (currField))
                        {
                            try
                            {
                                MocaType mt = rs.getColumnType (currField);
                                if (mt == MocaType.DATETIME)
                                {
                                    DateFormat df =
                                        new SimpleDateFormat ("yyyyMMddHHmmss");
                                    varValue = df.format (rs.getDateTime (currField));
                                }
                                else
                                {
                                    varValue = rs.getString (currField);
                                }
                            }
                            catch (Exception e)
                            {
                                log.error ("Datetime conversion error to " +
                                    "[yyyyMMddHHmmss] format has occurred.", e);
                                varValue = rs.getString (currField);
                                log.error ("Field's text value will be set to [" +
                                    varValue + "].");
                            }
                        }
                        // A null column sets the variable to an empty string.
                        display.setVariable (varFormId + "." + varName,
                            varValue);
                    }

                    currField++;
                }
                catch (MtfInterruptedException e)
                {
                    throw e;
                }
                catch (Exception ex)
                {
                    currField++;
                    log.warn ("<mtfGetResults> - Warning! - " +
                        "failed to set [" + var + "]");
                }
            }
        }

        return (retStatus);
    }

    /**
     * Returns the string value of a retrieved field in the current result set
     * 
     * @param rs
     *            Moca Result Set
     * @param widgetId
     *            widget identifer
     * 
     * @return the string value of the widget
     */
    @Deprecated
    public static String getValue (MocaResults rs, String widgetId)
    {
        // Reads the row the cursor is on now. A missing column, null value or empty result gives
        // "".
        if ((rs != null) && (rs.getRowCount () > 0) &&
            (rs.containsColumn (widgetId)) && (!rs.isNull (widgetId)))
        {
            if (rs.getColumnType (widgetId) == MocaType.DATETIME)
            {
                DateFormat df = new SimpleDateFormat ("yyyyMMddHHmmss");
                return (df.format (rs.getDateTime (widgetId)));
            }

            return (rs.getString (widgetId));
        }

        return ("");
    }

    /**
     * Restore a user defined book mark
     * 
     * @param display
     *            The display that contains the current form
     * @param bookmark
     *            The name of the book mark
     * 
     * @return 0 on success, -1403 if book mark was not found
     */
    @Deprecated
    public static int restoreBookMark (IDisplay display, String bookmark)
    {
        IFrameworkSession sess = display.getSession ();

        MocaResults rs = null;
        int retStatus = 0;

        rs = sess.getBookMark (bookmark);
        if (rs != null)
        {
            // The restored set replaces the session's global results, which getResults reads next.
            sess.setGlobalMocaResults (rs);
        }
        else
        {
            retStatus = -1403;
        }

        return (retStatus);
    }

    /**
     * Set the fields to return from the DDS List Function
     * 
     * @param ts
     *            The ITextSelection object
     * @param csvFields
     *            The CSV fields
     */
    @Deprecated
    public static void setReturnColumn (ITextSelection ts, String csvFields)
    {
        ts.setRetFields (csvFields);
    }

    /**
     * This method is called when trying to enter the current form (frmId)
     * again. Throws an exception if the form identifier is not empty,
     * otherwise does nothing.
     * 
     * @param frmId
     *            The form identifer
     * 
     * @return False
     * 
     * @throws XFormAlreadyOnStack
     */
    @Deprecated
    public static boolean reenter (String frmId)
        throws XFormAlreadyOnStack
    {
        // An empty identifier returns false. Any other value always throws.
        if ((!frmId.isEmpty ()))
        {
            throw new XFormAlreadyOnStack (frmId, MtfConstants.EFlow.EXECUTE_FORM);
        }

        return (false);
    }

    /**
     * Utility method that converts a Java Datetime value to BelbeRen
     * Datetime value format. The BelbeRen Datatime format is yyyyMMddHHmmss
     * @param dateTime the Date value
     * @return the BelbeRen Datatime format; null if the passed in parameter is
     *         null or if the string-formatting investigation fails.
     */
    public static String convertToBelbeRenDatetimeFormat (Date dateTime)
    {
        if (dateTime != null)
        {
            try
            {
                // A new formatter is built per call because SimpleDateFormat instances are not
                // thread-safe. The output uses the default time zone.
                DateFormat df =
                    new SimpleDateFormat ("yyyyMMddHHmmss");

                return (df.format(dateTime));
            }
            catch (IllegalArgumentException e)
            {
                log.error ("Cannot format passed in string parameter [" +
                    dateTime + "] as a Date.");
            }
        }

        return (null);
    }

    /**
     * Returns true if the specified unicode code point is a double-wide character.
     * @param codePoint
     * @return true if the specified unicode code point is a double-wide character, otherwise, false.
     */
    public static boolean isDoubleWideChar (int codePoint)
    {
        try
        {
            Character.UnicodeBlock ub =
                Character.UnicodeBlock.of (codePoint);
            // Unassigned code points have no block. Invalid code points make of() throw
            // IllegalArgumentException, which is caught below; both give false.
            if (ub == null)
            {
                return (false);
            }

            if (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT ||
                ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||
                ub == Character.UnicodeBlock.CJK_COMPATIBILITY ||
                ub == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS ||
                ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                ub == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT ||
                ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ||
                ub == Character.UnicodeBlock.KATAKANA ||
                ub == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS ||
                ub == Character.UnicodeBlock.HIRAGANA ||
                ub == Character.UnicodeBlock.DEVANAGARI ||
                ub == Character.UnicodeBlock.TAMIL ||
                ub == Character.UnicodeBlock.KANNADA ||
                ub == Character.UnicodeBlock.MALAYALAM ||
                ub == Character.UnicodeBlock.TELUGU ||
                ub == Character.UnicodeBlock.HANGUL_JAMO ||
                ub == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO ||
                ub == Character.UnicodeBlock.HANGUL_SYLLABLES ||
                ub == Character.UnicodeBlock.MONGOLIAN ||
                ub == Character.UnicodeBlock.BOPOMOFO ||
                ub == Character.UnicodeBlock.BOPOMOFO_EXTENDED ||
                ub == Character.UnicodeBlock.TAI_XUAN_JING_SYMBOLS ||
                ub == Character.UnicodeBlock.KANBUN ||
                ub == Character.UnicodeBlock.KANGXI_RADICALS ||
                ub == Character.UnicodeBlock.KHMER ||
                ub == Character.UnicodeBlock.KHMER_SYMBOLS ||
                ub == Character.UnicodeBlock.LIMBU ||
                ub == Character.UnicodeBlock.TAGBANWA ||
                ub == Character.UnicodeBlock.BUHID ||
                ub == Character.UnicodeBlock.MYANMAR ||
                ub == Character.UnicodeBlock.THAI ||
                ub == Character.UnicodeBlock.GUJARATI ||
                ub == Character.UnicodeBlock.GURMUKHI ||
                ub == Character.UnicodeBlock.SYRIAC)
            {
                return (true);
            }
        }
        catch (IllegalArgumentException e)
        {
            // no-op
        }

        return (false);
    }

    /**
     * Returns true if the specified string contains any double-wide characters.
     * @param str
     * @return true if the specified string contains any double-wide characters, otherwise, false
     */
    public static boolean containsDoubleWideChar (String str)
    {
        if (str == null || str.isEmpty ())
        {
            return (false);
        }

        try
        {
            char[] chars = str.toCharArray ();
            for (int i = 0; i < chars.length; i++)
            {
                // Each UTF-16 char is passed as a code point. The same per-char test is used by
                // the count and column methods below.
                if (isDoubleWideChar (chars[i]))
                {
                    return (true);
                }
            }
        }
        catch (Exception e)
        {
            log.error ("An unexpected error occurred while " +
                "attempting to determine whether or not the passed in " +
                "string buffer [" + str + "] contains double-wide " +
                "character(s).", e);
        }

        return (false);
    }

    /**
     * Returns an integer indicating the number of double-wide characters found in
     * the specified string.  The order of the characters in the string is not
     * taken into consideration.  The only criteria for consideration is whether
     * a given character constitutes a double-wide character or not.
     * @param str
     * @return an integer indicating the number of double-wide characters found in
     * the specified string.
     */
    public static int getDoubleWideCharCount (String str)
    {
        int count = 0;
        if (str == null || str.isEmpty ())
        {
            return (count);
        }

        char[] chars = str.toCharArray ();
        for (int i = 0; i < chars.length; i++)
        {
            if (isDoubleWideChar (chars[i]))
            {
                count++;
            }
        }

        return (count);
    }

    /**
     * Returns an integer indicating the column length necessary to display the
     * first length characters of the given string buffer, counting double-wide
     * characters as two columns.
     * @param str
     * @param length
     * @return an integer indicating how many columns should be incremented
     * @see String.substring
     */
    public static int getDisplayColumnCount (String str, int length)
    {
        return (getDisplayColumnCount (str, 0, length));
    }

    /**
     * Returns an integer indicating the column length necessary to display the
     * given range of the string buffer, counting double-wide characters as two
     * columns.
     * @param str
     * @param beginIndex
     * @param endIndex
     * @return an integer indicating how many columns should be incremented
     * @see String.substring
     */
    public static int getDisplayColumnCount (String str, int beginIndex, int endIndex)
    {
        int count = 0;
        if (str == null || str.isEmpty () || endIndex < 0 ||
            beginIndex < 0)
        {
            return (count);
        }

        try
        {
            // endIndex is exclusive, as with substring. For example, "A中B" over 0..3 counts 1+2+1
            // = 4 columns. An endIndex past the string length throws inside the try and yields 0.
            // A begin at or after the end yields 0.
            char[] chars = str.toCharArray ();
            for (int i = beginIndex; i < endIndex; i++)
            {
                char c = chars[i];
                if (isDoubleWideChar (c))
                {
                    count += 2;
                }
                else
                {
                    count++;
                }
            }
        }
        catch (Exception e)
        {
            count = 0;
            log.error ("An unexpected error occurred while " +
                "attempting to determine the number of columns necessary " +
                "to render the passed in string buffer [" + str + "]", e);
        }

        return (count);
    }

    /**
     * Returns true if the specified character value constitutes
     * a meta character, otherwise false.
     *
     * @param c
     * @return True if the specified character value constitutes
     * a meta character, otherwise false.
     */
    public static boolean isMetaCharacter (Character c)
    {
        // Only these six characters count. Brackets, parentheses, braces, '|' and backslash are
        // not included.
        return (
            c == '+' ||
            c == '.' ||
            c == '*' ||
            c == '^' ||
            c == '$' ||
            c == '?');
    }

    /**
     * Utility method to handle parsing a string value to an int
     * @param source value to parse
     * @param defaultValue value to return if an error occurs parsing
     * @param errContext String (can be null) to add to the log message if an error occurs
     * @return parsed value or defaultValue if parsing fails
     */
    public static int parseInteger (String source, int defaultValue, String errContext)
    {
        int returnValue = defaultValue;
        try
        {
           // A null, blank, non-numeric or out-of-range source all throw NumberFormatException and
           // give defaultValue.
           returnValue = Integer.parseInt(source);
        }
        catch (NumberFormatException e)
        {
           // Don't throw an error in this case.
           if (errContext != null)
           {
              log.error(String.format("%s Error parsing %s as Integer", errContext, source));
           }
        }

        return returnValue;
    }

    /**
     * Convenience method to set errContext as null for the caller of parseInteger (String, int, String)
     * @param source value to parse
     * @param defaultValue value to return if an error occurs parsing
     * @return parsed value or defaultValue if parsing fails
     * @see CMtfUtil.parseInteger (String, int, String)
     */
    public static int parseInteger (String source, int defaultValue)
    {
        return parseInteger (source, defaultValue, null);
    }

    /**
     * Returns the path of the specified file, looked up under LESDIR, then
     * MTFDIR, then the current directory; null if it is found in none of them.
     *
     * @param relativePath
     * @param filename
     * @return the path of the first existing file, otherwise null.
     */
    public static String locateFile (String relativePath, String filename)
    {
        // These are JVM system properties, not environment variables. An unset or empty property
        // skips that location. For example, LESDIR=/les with ("data", "x.txt") checks
        // /les/data/x.txt first.
        String lesdir = System.getProperty ("LESDIR");
        if (lesdir != null && !lesdir.isEmpty ())
        {
            String path = String.format ("%s%s%s%s%s",
                lesdir, File.separator, relativePath, File.separator, filename);

            File f = new File (path);
            if (f.exists ())
            {
                return (path);
            }
        }

        String mtfdir = System.getProperty ("MTFDIR");
        if (mtfdir != null && !mtfdir.isEmpty ())
        {
            String path = String.format ("%s%s%s%s%s",
                mtfdir, File.separator, relativePath, File.separator, filename);

            File f = new File (path);
            if (f.exists ())
            {
                return (path);
            }
        }

        // The fallback is relative to the process working directory and is returned in that
        // relative form.
        String path = String.format (".%s%s%s%s",
            File.separator, relativePath, File.separator, filename);

        File f = new File (path);
        if (f.exists ())
        {
            return (path);
        }

        return (null);
    }
}
