package com.belberen.mtf.terminal.presentation;

import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.entities.CVarDef;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.CVirtualKey;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IVirtualKey;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Implementation of the ITextSelection contract for the terminal: a list of items, one of which
 * is selected. Each item has a text, which is shown, and optional data, which is what a caller
 * gets as the selected item. The list shows as many items as fit below it on the screen and
 * scrolls to keep the selection in view. The arrow keys move the selection, the page keys move
 * it by a page and ENTER accepts it.
 */
public class CTextSelection extends ADataWidget implements ITextSelection {

    /**
     * Constructor
     *
     * @param _strWidgetId Identifier of the text selection
     * @param _container The immediate container that holds this text selection
     * @throws XInvalidArg
     */
    public CTextSelection(String _strWidgetId, IContainer _container) throws XInvalidArg {
        // A null container fails here with a NullPointerException before any other setup runs.
        super(_strWidgetId, _container.getDisplay(), _container);

        lstItems = new LinkedList<String>();
        lstItemData = new LinkedList<Object>();
        lstRetFields = new LinkedList<String>();
        lstDspFields = new LinkedList<String>();
        idxSelected = -1;
        idxTop = 0;
        nItemLines = 1;
        cchDisplayWidth = -1;
        cchSelectionPadding = 1;
        fAutoAccept = false;
        fCompact = false;
        fShowMarkers = true;
        fShowSelection = true;

        String strTerminalType = ((CDisplay)getDisplay()).getConnection().getTerminalType();

        // The width may be a number or a named constant, and may differ per terminal type
        int nValue = getNumericResource(RESKEY_WIDGET_DISPLAYWIDTH_FIELD, strTerminalType);
        if (nValue > 0) {
            cchDisplayWidth = nValue;
        }

        // A tab order that is not a number is logged and ignored
        try {
            setTabIndex(Integer.parseInt(getDisplay().getWidgetResourceProvider().fetchString(getIdentifier(),
                                                                                              RESKEY_WIDGET_TABORDER_FIELD)));
        } catch (XMissingObject exignore) {
        } catch (MtfInterruptedException e) {
            throw e;
        } catch (Exception ex) {
            log.warn("Failed to set text selection tab order", ex);
        }

        // The hint is optional and only for information
        try {
            setHint(getDisplay().getWidgetResourceProvider().fetchString(getIdentifier(), "hint"));
        } catch (XMissingObject exmissing) {
        } catch (MtfInterruptedException e) {
            throw e;
        } catch (Exception ex) {
            log.warn("Unable to set widget hint", ex);
        }
    }



    /**
     * @return the text of the selected item, or an empty string when nothing is selected
     */
    @Override
    public String getText() {
        if (idxSelected >= 0) {
            return lstItems.get(idxSelected);
        }
        return "";
    }


    /**
     * Selects the item with this text. While nothing is selected, a text that is not in the list
     * is added at the end and selected.
     *
     * @param _strText Text of the item
     */
    @Override
    public void setText(String _strText) throws XInvalidArg {
        selectItem(_strText);
        if (idxSelected == -1) {
            lstItems.add(_strText);
            lstItemData.add(null);
            selectItem(_strText);
            itemsChanged();
        }
    }


    /**
     * @return the length of the selected item's text, or 0 when nothing is selected
     */
    @Override
    public int getLength() {
        return getText().length();
    }


    /**
     * @return the list of item texts itself
     */
    @Override
    public List<?> getItems() {
        return lstItems;
    }


    /**
     * @param _idx Index of the item, from 0
     * @return the data of the item, or null if it has none
     */
    @Override
    public Object getItem(int _idx) throws XInvalidRequest {
        checkIndex(_idx);
        return lstItemData.get(_idx);
    }


    /**
     * Replaces the items with these texts, without data. Nothing is selected afterwards.
     *
     * @param _lststrItems Texts of the items
     */
    @Override
    public void setItems(List<String> _lststrItems) throws XInvalidRequest {
        if (_lststrItems == null) {
            throw new XInvalidArg("List of selection items may not be null for {0}", this);
        }
        lstItems.clear();
        lstItemData.clear();
        for (String strItem : _lststrItems) {
            lstItems.add(strItem);
            lstItemData.add(null);
        }
        idxSelected = -1;
        idxTop = 0;
        itemsChanged();
    }


    /**
     * Selects the item at this index and scrolls it into view.
     *
     * @param _idx Index of the item, from 0
     */
    @Override
    public void selectItem(int _idx) throws XInvalidArg, XInvalidRequest {
        checkIndex(_idx);
        idxSelected = _idx;
        scrollToSelection();
        setRefreshRequired(true);
    }


    /**
     * Selects the first item with this text; does nothing if there is none.
     *
     * @param _strItem Text of the item
     */
    @Override
    public void selectItem(String _strItem) throws XInvalidRequest {
        if (_strItem == null) {
            throw new XInvalidArg("Item may not be null for {0}", this);
        }
        int idxMatched = lstItems.indexOf(_strItem);
        if (idxMatched >= 0) {
            selectItem(idxMatched);
        }
    }


    /**
     * @return the data of the selected item, its text if it has no data, or an empty string when
     *         nothing is selected
     */
    @Override
    public String getSelectedItem() {
        if (idxSelected < 0) {
            return "";
        }
        Object objData = lstItemData.get(idxSelected);
        if (objData == null) {
            return lstItems.get(idxSelected);
        }
        return objData.toString();
    }


    /**
     * @return the index of the selected item, or -1 when nothing is selected
     */
    @Override
    public int getSelectedIndex() {
        return idxSelected;
    }


    /**
     * @param _idx Index of the item, from 0
     * @return the text of the item
     */
    @Override
    public String getDisplayString(int _idx) throws XInvalidRequest {
        checkIndex(_idx);
        return lstItems.get(_idx);
    }


    /**
     * Replaces the text of an item; its data stays.
     *
     * @param _idx Index of the item, from 0
     * @param _strItem New text of the item
     */
    @Override
    public void setItem(int _idx, String _strItem) throws XInvalidArg, XInvalidRequest {
        if (_strItem == null) {
            throw new XInvalidArg("Item may not be null for {0}", this);
        }
        checkIndex(_idx);
        lstItems.set(_idx, _strItem);
        itemsChanged();
    }


    /**
     * Adds an item at the end of the list. Duplicates are not checked for.
     *
     * @param _strItem Text of the item
     * @param _objItemData Data of the item, may be null
     * @return the index of the added item
     */
    @Override
    public int addItem(String _strItem, Object _objItemData) throws XInvalidArg, XInvalidRequest {
        if (_strItem == null) {
            throw new XInvalidArg("Item may not be null for {0}", this);
        }
        lstItems.add(_strItem);
        lstItemData.add(_objItemData);
        itemsChanged();
        return lstItems.size() - 1;
    }


    /**
     * Fills the list from the rows of a result set; the rows replace the current items, so a list
     * filled again on every field entry does not pile up. The text of an item is the row's display
     * columns joined by a blank, or the first column when no display columns are set. Its data is
     * the row's return columns joined by "|", or none when no return columns are set.
     *
     * @param _rs The result set; null leaves the list alone
     */
    @Override
    public void addItemsMocaRs(MocaResults _rs) {
        if (_rs == null) {
            return;
        }

        lstItems.clear();
        lstItemData.clear();
        idxSelected = -1;
        idxTop = 0;

        // The caller may have read rows already, so start over at the first one
        _rs.reset();
        while (_rs.next()) {
            String strText;
            if (lstDspFields.isEmpty()) {
                strText = _rs.isNull(0) ? "" : _rs.getString(0);
            } else {
                strText = joinColumns(_rs, lstDspFields, " ");
            }

            String strData = null;
            if (!lstRetFields.isEmpty()) {
                strData = joinColumns(_rs, lstRetFields, "|");
            }

            lstItems.add(strText);
            lstItemData.add(strData);
        }

        log.trace("Text selection [" + getIdentifier() + "] filled with " + lstItems.size() + " item(s)");
        itemsChanged();
    }


    /**
     * Removes every item and the selection.
     */
    @Override
    public void clear() {
        lstItems.clear();
        lstItemData.clear();
        idxSelected = -1;
        idxTop = 0;
        itemsChanged();
    }


    @Override
    public int getSelectionPadding() {
        return cchSelectionPadding;
    }


    /**
     * @param _cchSelectionPadding Number of blanks between the selection marker and the text
     */
    @Override
    public void setSelectionPadding(int _cchSelectionPadding) {
        cchSelectionPadding = (_cchSelectionPadding < 0) ? 0 : _cchSelectionPadding;
        setRefreshRequired(true);
    }


    @Override
    public boolean isCompact() {
        return fCompact;
    }


    /**
     * @param _fCompact true to show only the selected item, like a pull-down
     */
    @Override
    public void setCompact(boolean _fCompact) {
        fCompact = _fCompact;
        setLayoutStale(true);
    }


    @Override
    public LinkedList<String> getRetFields() {
        return lstRetFields;
    }


    /**
     * @param _strFields Return columns, separated by "/" or ","
     */
    @Override
    public void setRetFields(String _strFields) {
        splitFields(_strFields, lstRetFields);
    }


    @Override
    public LinkedList<String> getDspFields() {
        return lstDspFields;
    }


    /**
     * @param _strFields Display columns, separated by "/" or ","
     */
    @Override
    public void setDspFields(String _strFields) {
        splitFields(_strFields, lstDspFields);
    }


    @Override
    public boolean isShowMarkers() {
        return fShowMarkers;
    }


    /**
     * @param _fShowMarkers true to mark the selected item with an arrow on its left
     */
    @Override
    public void setShowMarkers(boolean _fShowMarkers) {
        fShowMarkers = _fShowMarkers;
        setRefreshRequired(true);
    }


    @Override
    public boolean isShowSelection() {
        return fShowSelection;
    }


    /**
     * @param _fShowSelection true to show the selected item in inverse video
     */
    @Override
    public void setShowSelection(boolean _fShowSelection) {
        fShowSelection = _fShowSelection;
        setRefreshRequired(true);
    }


    /**
     * Does nothing: the selection stops at the ends.
     */
    @Override
    public void setCircularNavigation(boolean _fCircularNavigation) {
    }


    /**
     * @return false
     */
    @Override
    public boolean isCircularNavigation() {
        return false;
    }


    /**
     * @return the number of screen lines each item takes
     */
    @Override
    public int getItemLines() {
        return nItemLines;
    }


    /**
     * @param _nItemLines Number of screen lines each item takes; a longer text wraps onto them
     */
    @Override
    public void setItemLines(int _nItemLines) {
        nItemLines = (_nItemLines < 1) ? 1 : _nItemLines;
        setLayoutStale(true);
    }


    @Override
    public boolean isAutoAccept() {
        return fAutoAccept;
    }


    /**
     * @param _fAutoAccept true to make ENTER accept the form, not just move to the next field
     */
    @Override
    public void setAutoAccept(boolean _fAutoAccept) {
        fAutoAccept = _fAutoAccept;
    }


    /**
     * Called when the form toggles between showing translations and codes. The items then show
     * their data in place of their text, as far as they have data.
     */
    public void toggleDisplayValue() {
        setRefreshRequired(true);
    }


    /**
     * Selects the item that matches the default value of this widget's variable, by text or by
     * data. A list that has a selection keeps it.
     */
    @Override
    public void setVariableDefault() {
        if (idxSelected >= 0) {
            return;
        }
        CVarDef varDef = getVariableDefault();
        if (varDef == null || !varDef.isEnaFlg() || varDef.getCharVal() == null) {
            return;
        }
        int idxDefault = lstItems.indexOf(varDef.getCharVal());
        if (idxDefault < 0) {
            idxDefault = lstItemData.indexOf(varDef.getCharVal());
        }
        if (idxDefault >= 0) {
            selectItem(idxDefault);
        }
    }


    /**
     * The width set by the resources, or else the width of a display column.
     *
     * @return Width of the widget
     */
    @Override
    public int getWidth() {
        if (!isVisible()) {
            return 0;
        }
        if (cchDisplayWidth > 0) {
            return cchDisplayWidth;
        }
        return ((CDisplay)getDisplay()).getColumnWidth();
    }


    /**
     * The rows from this widget down to the row above the last one of the display, in whole
     * items; a compact list, or one too low on the display, takes the rows of a single item.
     *
     * @return Height of the widget
     */
    @Override
    public int getHeight() {
        if (!isVisible()) {
            return 0;
        }
        int cRows = ((CDisplay)getDisplay()).getHeight() - getAbsoluteRow();
        if (fCompact || cRows < nItemLines) {
            return nItemLines;
        }
        return cRows - (cRows % nItemLines);
    }


    /**
     * Repaints the list if something changed or the display was damaged.
     */
    @Override
    public void refresh() {
        if (!isVisible() || !isRefreshRequired()) {
            return;
        }

        ((CDisplay)getDisplay()).lockTerminal();
        // If painting throws, the refresh flag stays set and the next refresh tries again
        try {
            ITerminalDriver tio = ((CDisplay)getDisplay()).getTerminal();
            // Drawing the list leaves the cursor where it was
            tio.storeCursor();
            paintList(tio);
            tio.restoreCursor();
            tio.flush();
        } finally {
            ((CDisplay)getDisplay()).unlockTerminal();
        }

        setRefreshRequired(false);
    }


    /**
     * Lets the user move the selection. UP and DOWN move it by one item, PAGEUP and PAGEDOWN by
     * a page, stopping at the ends. ENTER accepts the
     * selection and returns VK_NEXT_FIELD, or VK_EXIT_FORM when auto-accept is set. A timeout or
     * any other key ends the interaction and is returned as is.
     *
     * @return Virtual key that ended the interaction
     */
    @Override
    public IVirtualKey performInteraction() throws XFormAlreadyOnStack {
        if (!isVisible()) {
            return CVirtualKey.VK_NONE;
        }

        // The entry validators may fill the list, so they run before it is painted
        if (!validatedDelegate.onFieldEntry(this)) {
            return new CVirtualKey("VKID_NONE");
        }

        // A disabled list cannot be used; move on to the next field
        if (!isEnabled()) {
            return CVirtualKey.VK_NEXT_FIELD;
        }

        // The selection starts on the first item
        if (idxSelected < 0 && !lstItems.isEmpty()) {
            selectItem(0);
        }

        ((CDisplay)getDisplay()).lockTerminal();
        try {
            ITerminalDriver tio = ((CDisplay)getDisplay()).getTerminal();

            setRefreshRequired(true);
            refresh();

            tio.storeCursor();

            IVirtualKey vkReturned = null;
            while (vkReturned == null) {
                // The cursor waits at the start of the selected item
                tio.setCursor(getAbsoluteRow() + (Math.max(idxSelected, 0) - idxTop) * nItemLines,
                              getAbsoluteColumn());
                tio.flush();

                CKeyEvent evtkey;
                try {
                    // Other threads may use the terminal while this one waits for a key
                    ((CDisplay)getDisplay()).unlockTerminal();
                    evtkey = ((CForm)((AContainer)getContainer()).getInputForm()).getKeyEvent();
                } finally {
                    ((CDisplay)getDisplay()).lockTerminal();
                }

                IVirtualKey vk = evtkey.getPhysicalVirtualKey();
                // A character without a virtual key means nothing here
                if (vk == null) {
                    continue;
                }

                String strVkId = vk.getVirtualKeyId();
                int idxOld = idxSelected;
                if (strVkId.equals(IVirtualKey.VKID_UP)) {
                    moveSelection(-1);
                } else if (strVkId.equals(IVirtualKey.VKID_DOWN)) {
                    moveSelection(1);
                } else if (strVkId.equals(IVirtualKey.VKID_PAGEUP)) {
                    moveSelection(-getItemsPerPage());
                } else if (strVkId.equals(IVirtualKey.VKID_PAGEDOWN)) {
                    moveSelection(getItemsPerPage());
                } else if (strVkId.equals(IVirtualKey.VKID_ENTER)) {
                    // An exit validator that refuses keeps the user in the list
                    if (idxSelected >= 0 && !validatedDelegate.onFieldExit(this)) {
                        continue;
                    }
                    vkReturned = fAutoAccept ? CVirtualKey.VK_EXIT_FORM : CVirtualKey.VK_NEXT_FIELD;
                } else {
                    // A timeout or a key for the form or another widget
                    vkReturned = vk;
                }

                if (idxSelected != idxOld) {
                    paintList(tio);
                }
            }

            tio.restoreCursor();
            tio.flush();

            return vkReturned;
        } finally {
            ((CDisplay)getDisplay()).unlockTerminal();
        }
    }



    /**
     * Moves the selection by the given number of items; at the ends the selection stops.
     */
    private void moveSelection(int _cItems) {
        int cItems = lstItems.size();
        if (cItems == 0) {
            return;
        }
        idxSelected = Math.max(0, Math.min(idxSelected + _cItems, cItems - 1));
        scrollToSelection();
    }


    /**
     * Moves the top of the visible page so that the selected item is on it.
     */
    private void scrollToSelection() {
        if (idxSelected < 0) {
            return;
        }
        int cPerPage = getItemsPerPage();
        if (idxSelected < idxTop) {
            idxTop = idxSelected;
        } else if (idxSelected >= idxTop + cPerPage) {
            idxTop = idxSelected - cPerPage + 1;
        }
    }


    /**
     * @return the number of items shown at once
     */
    private int getItemsPerPage() {
        int cPerPage = getHeight() / nItemLines;
        return (cPerPage < 1) ? 1 : cPerPage;
    }


    /**
     * Draws every row of the list, blanking the rows without an item. The caller holds the
     * terminal lock and looks after the cursor.
     */
    private void paintList(ITerminalDriver _tio) {
        int row = getAbsoluteRow();
        int col = getAbsoluteColumn();
        // Nothing is written past the right edge of the display
        int cchWidth = Math.min(getWidth(), ((CDisplay)getDisplay()).getWidth() - col + 1);
        if (cchWidth <= 0) {
            return;
        }
        int cchPrefix = fShowMarkers ? 1 + cchSelectionPadding : 0;
        int cchText = Math.max(cchWidth - cchPrefix, 1);
        boolean fShowCodes = !getBaseForm(this).isTranslationDisplayed();

        int cPerPage = getItemsPerPage();
        for (int iPage = 0; iPage < cPerPage; iPage++) {
            int idxItem = idxTop + iPage;
            boolean fItem = idxItem < lstItems.size();
            boolean fSelected = fItem && idxItem == idxSelected;

            String strItem = "";
            if (fItem) {
                Object objData = lstItemData.get(idxItem);
                // With translations turned off the items show their data, i.e. their codes
                strItem = (fShowCodes && objData != null) ? objData.toString() : lstItems.get(idxItem);
                if (strItem == null) {
                    strItem = "";
                }
            }

            for (int iLine = 0; iLine < nItemLines; iLine++) {
                StringBuffer sbufLine = new StringBuffer();
                if (fShowMarkers) {
                    sbufLine.append((iLine == 0 && fSelected) ? CH_MARKER : ' ');
                    sbufLine.append(StringUtils.repeat(" ", cchSelectionPadding));
                }
                // A long text wraps onto the item's further lines and is cut after the last
                int offText = iLine * cchText;
                if (offText < strItem.length()) {
                    sbufLine.append(strItem.substring(offText, Math.min(offText + cchText, strItem.length())));
                }
                String strLine = StringUtils.rightPad(sbufLine.toString(), cchWidth).substring(0, cchWidth);

                int rowLine = row + iPage * nItemLines + iLine;
                _tio.setCursor(rowLine, col);
                if (fSelected && fShowSelection) {
                    _tio.inverseBackground();
                }
                _tio.write(strLine);
                if (fSelected && fShowSelection) {
                    _tio.resetBackground();
                }
                if (fItem) {
                    captureRenderedText(rowLine, col, strLine);
                }
            }
        }
    }


    /**
     * After the items change the list has to be painted again. A list on the form the user sees
     * is painted at once, as an entry field does when its text is set.
     */
    private void itemsChanged() {
        if (idxTop >= lstItems.size()) {
            idxTop = 0;
        }
        setRefreshRequired(true);

        IForm frm = getBaseForm(this);
        IForm frmTop = getDisplay().getCurrentFormOnStack();
        if (frmTop != null && frm == frmTop && frm.isVisible() && !hasFocus()) {
            refresh();
        }
    }


    /**
     * Joins the values of the given columns of the current row. A missing or null column gives
     * an empty value.
     */
    private static String joinColumns(MocaResults _rs, List<String> _lstColumns, String _strSeparator) {
        StringBuffer sbufJoined = new StringBuffer();
        Iterator<String> icol = _lstColumns.iterator();
        while (icol.hasNext()) {
            String strColumn = icol.next();
            if (_rs.containsColumn(strColumn) && !_rs.isNull(strColumn)) {
                sbufJoined.append(_rs.getString(strColumn));
            }
            if (icol.hasNext()) {
                sbufJoined.append(_strSeparator);
            }
        }
        return sbufJoined.toString();
    }


    /**
     * Fills the list with the column names of a "/" or "," separated string.
     */
    private static void splitFields(String _strFields, LinkedList<String> _lstFields) {
        _lstFields.clear();
        if (_strFields == null) {
            return;
        }
        String[] astrFields = StringUtils.split(_strFields, "/,");
        for (int i = 0; i < astrFields.length; i++) {
            String strField = astrFields[i].trim();
            if (strField.length() > 0) {
                _lstFields.add(strField);
            }
        }
    }


    /**
     * Reads a resource that is a number or the name of a numeric constant.
     *
     * @return the value, or 0 if there is none
     */
    private int getNumericResource(String _strKey, String _strTerminalType) {
        String strValue = getWidgetResourceValue(getIdentifier(), _strKey, _strTerminalType);
        if (strValue == null || strValue.length() == 0) {
            return 0;
        }
        if (StringUtils.isNumeric(strValue)) {
            return Integer.parseInt(strValue);
        }
        return getNumericConstantValue(strValue);
    }


    private void checkIndex(int _idx) throws XInvalidRequest {
        if (_idx < 0 || _idx >= lstItems.size()) {
            throw new XInvalidRequest("Item index out of range for {0}", this);
        }
    }



    /** Texts of the items */
    private LinkedList<String> lstItems;

    /** Data of the items, at the same indexes as their texts */
    private LinkedList<Object> lstItemData;

    /** Index of the selected item, -1 for none */
    private int idxSelected;

    /** Index of the first item shown */
    private int idxTop;

    /** Screen lines per item */
    private int nItemLines;

    /** Width set by the resources, -1 for the width of a display column */
    private int cchDisplayWidth;

    /** Blanks between the selection marker and the item text */
    private int cchSelectionPadding;

    /** Columns whose values, joined by "|", become the data of an item */
    private LinkedList<String> lstRetFields;

    /** Columns whose values become the text of an item */
    private LinkedList<String> lstDspFields;

    /** Whether ENTER accepts the form */
    private boolean fAutoAccept;

    /** Whether only the selected item is shown */
    private boolean fCompact;

    /** Whether the selected item is marked with an arrow */
    private boolean fShowMarkers;

    /** Whether the selected item is shown in inverse video */
    private boolean fShowSelection;

    private static final char CH_MARKER = '>';

    private static final Logger log = Logger.getLogger(CTextSelection.class);

    private static final long serialVersionUID = 4418265603917744562L;
}
