package com.belberen.mtf.entities;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.session.IFrameworkSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * This class stores MCS configuration cache for a given form.
 *
 */
public class CMcsFormConfig
{  
    private IFrameworkSession _session;
    private ConcurrentMap<String, CVarConfig> _mapVarConfig;
    private ConcurrentMap<String, CVarValdt> _mapVarValdt;
    private ConcurrentMap<String, List<CDynVarConfig>> _mapDynVarConfig;
    // stores a list of dynamic configurations associated only with the form (frm_id)
    private CopyOnWriteArrayList<CDynVarConfig> _lstDynVarConfigForm;
    // Map of les variable default values (like C/C++ '#define' constant)
    private ConcurrentMap<String, CVarDef> _mapVarDef;
    // Map of les commands
    private ConcurrentMap<String, CLesCmd> _mapLesCmd;
    // is used for storing display item config record (like Unit of Measure, Product Family, etc)
    // passed in commands using item tagging, and cached once per form
    private ConcurrentMap<String, CDisplayItemConfig> _mapDspItmConfig;

    // tag/label ids catalog, keyed by locale id, terminal type and addon id
    private ConcurrentMap<String, Map<String, String>> _mapMlsCatalog;
    
    private static final Logger log = Logger.getLogger(CMcsFormConfig.class);
    
    
    /**
     * Constructor
     * 
     * @param fs - IFrameworkSession
     * @param localeId - locale id
     * @param termType - terminal type (at least 2 digits)
     * @param addonId - addon id
     * @param frmId - current form id
     * @param mapTagList - tag list from form screen
     * @param varList - variables used on the current form
     */
    public CMcsFormConfig(IFrameworkSession fs, String localeId, String termType, String addonId, String frmId, 
                          Map<String, Integer> mapTagList, String varList)
    {
        _session = fs;
        
        _mapVarConfig = new ConcurrentHashMap<String, CVarConfig>();
        _mapVarValdt = new ConcurrentHashMap<String, CVarValdt>();
        _mapDynVarConfig = new ConcurrentHashMap<String, List<CDynVarConfig>>();
        _lstDynVarConfigForm = new CopyOnWriteArrayList<CDynVarConfig>();
        
        _mapMlsCatalog = new ConcurrentHashMap<String, Map<String, String>>();        
        
        _mapVarDef = new ConcurrentHashMap<String, CVarDef>();
        _mapLesCmd = new ConcurrentHashMap<String, CLesCmd>();
        _mapDspItmConfig = new ConcurrentHashMap<String, CDisplayItemConfig>();
        
        // The MLS catalog is always loaded. The variable caches are loaded only for a non-empty
        // varList, so otherwise their getters return null and isVarDefMapEmpty() is true.
        fillMlsCatalogCache(localeId, termType, addonId, frmId, mapTagList);
        
        if (varList != null && varList.length() > 0)
        {
            fillVarConfigCache(frmId, varList);
            fillVarCache(frmId, varList);
            fillDynamicVarConfigCache(frmId, varList);            
        }
    }
    
    
    /**
     * Loads the validation and default caches for the variables of the given form.
     * 
     * @param strFormId - current form id
     * @param strVarList - variables used on the current form
     */
    private void fillVarCache(String strFormId, String strVarList)
    {
        log.info("<MCS VAR CACHING - STARTING> *** FORM_ID: " + strFormId + "; VAR_LIST: " + strVarList + ". ***");
        
        try
        {        	
            MocaResults rs = _session.executeCommand(
            		  "get addon_id catch(-1403) | get les variable" +
            		  "     where varlist = [" + strVarList + "] " +
            		  "      and appl_id = '" + "dcsrdt" + "'" +
            		  "      and frm_id  = '" + strFormId + "'");
            
            while (rs.next())
            {
                String varNam = rs.getString("var_nam");
                
                // fill variable validation cache only if it is not empty
                String valdtCmd = rs.getString("valdt_cmd");
                // Rows without a validation command get no CVarValdt, so getVarValdt returns null
                // for those variables.
                if (valdtCmd != null && (valdtCmd.length() > 0))
                {
                    boolean valdtEnaFlg = rs.getBoolean("var_valdt_ena_flg");
                    boolean valdtRetFldFlg = rs.getBoolean("valdt_ret_fld_flg");
                    String valdtRetFld = rs.getString("valdt_ret_fld");
                    
                    fillVarValdtCache(strFormId, varNam, valdtCmd, valdtEnaFlg, valdtRetFldFlg, valdtRetFld);                    
                }
                
                // fill the current variable default value only if it has a default value (def_idx >= 0)
                int defIdx  = rs.getInt("def_idx");
                // A negative def_idx means no default. No CVarDef is created, and getVarDef
                // returns null.
                if (defIdx >= 0)
                {
	                boolean defEnaFlg = rs.getBoolean("var_def_ena_flg");
	                String charVal    = rs.getString("char_val");
	                int intVal        = rs.getInt("int_val");
	                // flt_val is narrowed from double to float, so digits beyond float precision
	                // are lost.
	                float fltVal      = (float)rs.getDouble("flt_val");
	                Date dtVal        = rs.getDateTime("dt_val");
	                String defCmd     = rs.getString("def_cmd");
	                // ------------------------- Default ----------------------------- //
	                // Cached default attributes even if they are empty (null)
	                // to avoid the usage of database request 
	                // to load default values from the database
	                fillVarDefCache(strFormId, varNam, defIdx, defEnaFlg, charVal, intVal, fltVal, dtVal, defCmd);
                }                
            }
        }
        catch(MocaException e)
        {
            // if les varaibale are not configured for a screen
            if (e.getErrorCode() != -1403)
            {
                log.error("Could not fill MCS variable cache.", e);
            }
        }
    }

    
    /**
     * Fills a catalog of the tags (labels) on the form.
     * 
     * @param localeId - locale id
     * @param termType - terminal type
     * @param addonId - addon id
     * @param strFormId - current form id
     * @param mapTagList - tag list from form screen
     */
    public void fillMlsCatalogCache(String localeId, String termType, String addonId, 
                                    String strFormId, Map<String, Integer> mapTagList)
    {
        // The key holds only locale, terminal type and addon id, not the form id. Once a key is
        // cached, later calls for other forms or other tags on the same key return here without
        // querying.
        if (isMlsCatalogCached(localeId, termType, addonId) == true)
            return;
        
        // keeps text messages for Screen Labels 
        Map<String, String> mapMlsRecords = new HashMap<String, String>();
        
        log.info("<MCS MLS CATALOG CACHING - STARTING> *** LOCALE: " + localeId +
                 "; TERMINAL_TYPE: " + termType +
                 "; ADDON_ID: " + addonId +
                 "; FORM_ID: " + strFormId + ". ***");
        
        // retrieve MLS catalog for given language group only
        final String strTagList = getTagList(mapTagList);
        
        final String mapKey = createMlsCatalogKey(localeId, termType, addonId);
        
        try
        {
            MocaResults rs = _session.executeCommand(
            		   "get rdt mls catalog" + 
                       "     where mls_id    = [" + strTagList + "]" +
                       "      and prod_id   = '" + "WM" + "'" +
                       "      and addon_id  = '" + addonId + "'" +
                       "      and locale_id = '" + localeId + "'" +
                       "      and frm_id    = '" + strFormId + "'");

            /*
             * If there are more than one record for a mapTagList
             * (or screen label) then select the best match against the current
             * frm_id and addon, then the highest customization level.
             */
            int maxCustLvl = 0;
            // Per-tag ranking: a row replaces the kept text when it has a higher match, or an
            // equal match and a higher cust_lvl, or both equal and only its text fits the label
            // width. bestMatch starts at -1 so the first row for any mls_id always beats it.
            int bestMatch = -1;
            HashMap<String, Integer>mlsIdCustLvlMap = new HashMap<String, Integer>();
            HashMap<String, Integer>mlsIdBestMatchMap = new HashMap<String, Integer>();

            while (rs.next())
            {
                String mlsId        = rs.getString("mls_id");
                String frmId        = rs.getString("frm_id");
                String mlsText      = rs.getString("mls_text");
                String mAddonId     = rs.getString("vartn");
                int custLvl         = rs.getInt("cust_lvl");
                // Bit 0x4 is set when the row's frm_id equals the current form, and bit 0x2 when
                // vartn is not "LES", so match is 0, 2, 4 or 6. A form-specific row (4) outranks
                // any row for another form (at most 2). Example: row A is another form, non-LES,
                // cust_lvl 10, so match 2. Row B is this form, LES, cust_lvl 0, so match 4. B is
                // kept in either row order.
                int match           = 0; // bit-encoded importance order
                int width           = 0;
                
                // get the width of the current tag
                try
                {
                    // get the width of the tag (label) from _mapTagList, 
                    // passed in from Forms Screen (e.g. <screen_label>:<width>)
                    width = mapTagList.get(mlsId);
                }
                catch (NullPointerException e)
                {
                    // if no width is found then default it to zero
                    // this is only for database that is case insensitive like SQL Server.
                    // E.g. the tag 'queue_capacity_lbl' is passed in instead of 'QUEUE_CAPACITY_LBL'
                    log.error("<MCS MLS CATALOG CACHING - ERROR> Could not retrieve the width for label [" + mlsId + "] from " +
                              "the _mapTagList. Possible cause: the case of passed " +
                              "in tag is different from the retrieved MLS ID. " +
                              "I.e. SQL Server database is case insensitive, " +
                              "while Oracle case sensitive.", e);
                }
                
                // Rows for different mls_ids can arrive interleaved. The shared
                // bestMatch/maxCustLvl locals are reloaded from these maps for each row, and
                // written back at the end of the loop body.
                if ((mlsIdCustLvlMap.containsKey(mlsId) == true) &&
                    (mlsIdBestMatchMap.containsKey(mlsId) == true))
                {
                    bestMatch = mlsIdBestMatchMap.get(mlsId);
                    maxCustLvl = mlsIdCustLvlMap.get(mlsId);
                }
                else // this is the first entry which has this mls_id
                {
                    bestMatch = -1;
                    maxCustLvl = 0;

                    mlsIdBestMatchMap.put(mlsId, bestMatch);
                    mlsIdCustLvlMap.put(mlsId, maxCustLvl);
                }

                // Combinations
                // Most important is the current frm_id
                if (frmId.equals(strFormId))
                {
                    match = match | 0x4;
                }
                
                // Second is not les
                if (!mAddonId.equals("LES"))
                {
                    match = match | 0x2;
                }

                if (bestMatch < match)
                {
                    maxCustLvl = custLvl;
                    bestMatch = match;
                    mapMlsRecords.put(mlsId, mlsText);
                }
                else if (bestMatch == match)
                {
                    if (maxCustLvl < custLvl)
                    {
                        maxCustLvl = custLvl;
                        bestMatch = match;
                        mapMlsRecords.put(mlsId, mlsText);
                    }
                    else if (maxCustLvl == custLvl)
                    {
                        // rec is never null here: the first row for an mls_id always takes the
                        // bestMatch < match branch above, which stores its text.
                        String rec = mapMlsRecords.get(mlsId);

                        // On a full tie, a shorter text that fits the width replaces a kept text
                        // that does not. When width stayed 0 (tag not found in mapTagList), only
                        // an empty text counts as fitting.
                        if ((rec.length() > width) &&
                            (mlsText.length() <= width))
                        {
                            mapMlsRecords.put(mlsId, mlsText);
                        }
                    }
                }

                mlsIdBestMatchMap.put(mlsId, bestMatch);
                mlsIdCustLvlMap.put(mlsId, maxCustLvl);
            }
            
            // putIfAbsent keeps whichever catalog reached the key first. If another thread stored
            // one meanwhile, this result is dropped and not traced. An empty result is still
            // stored and counts as cached.
            Map<String, String> map = _mapMlsCatalog.putIfAbsent(mapKey, mapMlsRecords);
            if ((map == null) && 
                (log.isTraceEnabled()))
            {
                StringBuffer mlsRecords = new StringBuffer();
                
                for (Map.Entry<String, String> entry : mapMlsRecords.entrySet())
                {
                    String s = String.format("[%s|%s]", entry.getKey(), entry.getValue());
                    mlsRecords.append(s);
                }                               
                
                log.trace("<MCS MLS CATALOG - ENTRIES CACHED> " + mlsRecords.toString());
            }
        }
        catch(MocaException e)
        {
            // On failure nothing is stored under mapKey, so isMlsCatalogCached stays false and a
            // later call queries again. Unlike the other fill methods, -1403 is logged here too.
            log.error("Could not cache MLS translations for the form.", e);
        }
    }
    
    
    /**
     * Fills a Map of variable configurations for the specific form (by form_id).
     * 
     * @param frmId - form id
     * @param varList - variables used on the screen
     */
    public void fillVarConfigCache(String frmId, String varList)
    {
        log.info("<MCS VAR CONFIG CACHING - STARTING> *** FORM_ID: " + frmId + "; VAR_LIST: " + varList + ". ***");
        
        try
        {
            MocaResults rs = _session.executeCommand(
            		    "get rdt var config" +
                        "     where varlist = [" + varList + "] " +
                        "      and appl_id = '" + "dcsrdt" + "' " +
                        "      and frm_id  = '" + frmId + "'");
            
            while (rs.next())
            {
                String varNam      = rs.getString("var_nam");
                boolean visFlg     = rs.getBoolean("vis_flg");
                boolean enaFlag    = rs.getBoolean("ena_flg");
                int dspWid         = rs.getInt("dsp_wid");
                String fldTyp      = rs.getString("fld_typ");
                String ctrlProp    = rs.getString("ctrl_prop"); 
                
                // -------------- Fill variable configuration cache -------------- //
                
                CVarConfig varConfigRecord = new CVarConfig(visFlg, enaFlag, dspWid, ctrlProp, fldTyp);

                // Cache rdt screen var config
                putVarConfig(varNam, varConfigRecord);
            }
        }
        catch(MocaException e)
        {
            // if no records in rdt config table for a screen
            // variables go over the default CMcsFormConfig configuration
            if (e.getErrorCode() != -1403)
            {
                log.error("Could not cache variable configurations. FORM ID: [" + frmId + "]; VAR LIST: [" + varList + "].", e);
            }
        }
    }
    
    
    /**
     * Puts variable configuration object in the map of variable configurations.
     * 
     *
     * @param varName
     * @param varConfig
     */
    public void putVarConfig(String varName, CVarConfig varConfig)
    {
        if ((varName == null) ||
            (varName.isEmpty()) ||
            (varConfig == null))
        {
            return;
        }
        
        // Null or empty names and null configs are ignored. An existing entry is never replaced,
        // so the first configuration for a name is the one getVarConfig returns.
        _mapVarConfig.putIfAbsent(varName, varConfig);
    }

    
    /**
     * Fills a Map of variable validation commands for the use on a form with given ID.
     * 
     * @param frmId - form id
     * @param varNam - variable name
     * @param valdtCmd - validation command
     * @param enaFlg - validation command is enabled
     * @param retFldFlg - return field flag
     * @param retFld - return field name
     */
    private void fillVarValdtCache(String frmId, String varNam, String valdtCmd, 
                                   boolean enaFlg, boolean retFldFlg, String retFld)
    {
        log.info("<MCS VAR VALDT CACHING - STARTING> *** FORM_ID: " + frmId + "; VAR_NAM: " + varNam + ". ***");
        
        if (retFld == null)
        {
            retFld = "";
        }
        
        CVarValdt varValdtRecord = new CVarValdt(valdtCmd, enaFlg,retFldFlg, retFld);
        // The first validation per variable name wins. retFld is normalized from null to "" before
        // this point.
        _mapVarValdt.putIfAbsent(varNam, varValdtRecord);
    }
    
    
    /**
     * Fills a Map with filter (configuration) specific for a given screen (form).
     * 
     *
     * @param frmId - current form id
     * @param varList  - variables used on the current form 
     */
    private void fillDynamicVarConfigCache(String frmId, String varList)
    {
        log.info("<MCS DYNAMIC VAR CONFIG CACHING - STARTING> *** FORM_ID: " + frmId + "; VAR_LIST: " + varList + ". ***");
        
        try
        {
            MocaResults rs = _session.executeCommand(
            		    "get dynamic rf configurations" +
                        "     where appl_id = 'dcsrdt'" +
                        "       and frm_id = '" + frmId + "' " +
                        "      and moca_filter_level = " + 2 + ";");
            
            while (rs.next())
            {
                String varNamLst  = rs.getString("var_nam_lst");
                String dynCfgId   = rs.getString("dyn_cfg_id");
                String inpMod     = rs.getString("inp_mod");
                String lesCmdId   = rs.getString("les_cmd_id");
                String syntax     = rs.getString("syntax");                
                
                // 'D' - hides the entire section/screen, which is not supported here
                if (!inpMod.equals("D"))
                {
                    CDynVarConfig dynVarCfgRecord = new CDynVarConfig(dynCfgId, inpMod, lesCmdId, syntax);
                    // addIfAbsent skips a record equal, by CDynVarConfig.equals, to one already in
                    // the form list.
                    _lstDynVarConfigForm.addIfAbsent(dynVarCfgRecord);

                    // fill _mapDynVarConfig map with dynamic configurations which are cached by variable name,
                    // which is passed in as a single variable or a comma delimited list (on a screen)
                    String[] varName = varNamLst.split("\\,");
                    
                    for (int i = 0; i < varName.length; i++)
                    {
                        boolean isDynCfgInList = false;
                        // A list already cached for this variable is extended in place.
                        // putIfAbsent stores only a newly created list; for an existing one it is
                        // a no-op. Duplicates are detected by dyn_cfg_id.
                        List<CDynVarConfig> lstDynVarConfig = getDynVarConfigList(varName[i]);

                        if (lstDynVarConfig != null)
                        {
                            for (CDynVarConfig chkDynCfg : lstDynVarConfig)
                            {
                                if (chkDynCfg.getDynCfgId().equals(dynCfgId))
                                {
                                    isDynCfgInList = true;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            lstDynVarConfig = new ArrayList<CDynVarConfig>();
                        }

                        if (!isDynCfgInList)
                        {
                            lstDynVarConfig.add(dynVarCfgRecord);
                            _mapDynVarConfig.putIfAbsent(varName[i], lstDynVarConfig);
                        }
                    }
                }
            }
        }
        catch(MocaException e)
        {
            // if LES variabale, bound to a form, aren't configured
            // screen variables go over the default CMcsFormConfig configuration
            if (e.getErrorCode() != -1403)
            {
                log.error("Could not cache dynamic var config for the form!", e);
            }
        }        
    }     
    
    
    /**
     * Fills a Map of variable's deafult values for the form with id "frmId".
     * 
     * @param frmId - form id
     * @param varNam - variable name
     * @param defIdx - default index
     * @param enaFlg - default is enabled
     * @param charVal - character data type value
     * @param intVal - integer data type value
     * @param fltVal - float data type value
     * @param dtVal - datetime data type value
     * @param defCmd - default command
     */
    private void fillVarDefCache(String frmId, String varNam, int defIdx, boolean enaFlg, 
                                 String charVal, int intVal, float fltVal, Date dtVal, String defCmd)
    {
        log.info("<MCS VAR DEF CACHING - STARTING> *** FORM_ID: " + frmId + "; VAR_NAM: " + varNam + ". ***");
        
        MtfConstants.EVarDefType defType;
        
        // maps the default index to its value type
        switch (defIdx)
        {
            case 0:
                defType = MtfConstants.EVarDefType.STRING;
                break;
                
            case 1:
                defType = MtfConstants.EVarDefType.INTEGER;
                break;
                
            case 2:
                defType = MtfConstants.EVarDefType.FLOAT;
                break;
                
            case 3:
                defType = MtfConstants.EVarDefType.DATETIME;
                break;
                
            case 4:
                defType = MtfConstants.EVarDefType.COMMAND;
                break;
                
            default:
                // it should never occur unless there was a change in the retrieved index
                // on MOCA side or MCS database
                log.error("<VAR DEF CACHING> Undefined variable default type/index found: " + defIdx +
                          " on form [" + frmId + "] " +
                          "for variable [" + varNam + "]"); 
                return;
        }

        CVarDef varDefRecord = new CVarDef(enaFlg, charVal, intVal, fltVal, dtVal, defCmd, defType);

        // The first default seen for a variable name wins; later rows with the same name are
        // ignored.
        _mapVarDef.putIfAbsent(varNam, varDefRecord);
    }
    
           
    /**
     * Fills display item configuration cache (aka _mapDspItmConfig)
     * by using results of get rdt display item configuration command.
     * 
     * @param command - command string: see Dynamic Configurations (SCNSDT) screen
     */
    public void fillDisplayItemConfigCache(String command)
    {
        log.info("<MCS DISPLAY ITEM CACHING - STARTING> *** Command: " + command + " ***");

        try
        {
            MocaResults rs = _session.executeCommand(command);

            // Only the first result row is used. The entry is keyed by the full command text, so
            // getDisplayItemConfig must receive exactly the same string.
            if (rs != null && rs.next())
            {
                CDisplayItemConfig dspItmCfg = new CDisplayItemConfig(
                        rs.getString("translateCommand"),
                        rs.getString("resolveCommand"),
                        rs.getString("translateBaseCommand"),
                        rs.getString("filterCommand"),
                        rs.getString("warehouseIDAlias"),
                        rs.getString("prtnumAlias"),
                        rs.getString("prtClientIDAlias"),
                        rs.getString("base"),
                        rs.getString("display"),
                        rs.getString("coupled"));

                // store the display item configuration in cache
                _mapDspItmConfig.putIfAbsent(command, dspItmCfg);
            }
        }
        catch(MocaException e)
        {
            if (e.getErrorCode() != -1403)
            {
                log.error("Could not cache display item configuration for the form!", e);
            }
        }
    }
    
       
    /**
     * Fills LES Command Cache by using results of get les command command.
     * 
     * @param lesCmdId - les_cmd_id
     */
    public void fillLesCmdCache(String lesCmdId)
    {
        log.info("<MCS LES CMD CACHING - STARTING> *** les_cmd_id: " + lesCmdId + " ***");
        
        try
        {
            MocaResults rs = _session.executeCommand(
            		"get les command" +
                    "    where les_cmd_id = '" + lesCmdId + "'");

            // Only the first row's syntax is cached. An existing entry for the id is not replaced.
            if (rs != null && rs.next())
            {
                CLesCmd lesCmd = new CLesCmd(rs.getString("syntax"));

                // store the les command in cache
                _mapLesCmd.putIfAbsent(lesCmdId, lesCmd);
            }
        }
        catch(MocaException e)
        {
            if (e.getErrorCode() != -1403)
            {
                log.error("Could not cache the les_cmd_id: " + lesCmdId + ".", e);
            }
        }
    }
    
    
    /**
     * Checks if Map of form labels/tags (_mapMlsCatalog) has cached text messages
     * for a locale id, terminal type and addon id.
     * 
     *
     * @param localeId - locale id
     * @param termType - terminal type
     * @param addonId - addon id
     * @return boolean (true - the catalog has records for a locale id and terminal typle
     *                  false - the catalog has no records for a given locale id and terminal type)
     */
    public boolean isMlsCatalogCached(String localeId, String termType, String addonId)
    {
        final String mapKey = createMlsCatalogKey(localeId, termType, addonId);
        // This is true even when the stored catalog is empty, so a query that returned no rows is
        // not repeated.
        return _mapMlsCatalog.containsKey(mapKey);
    }
    
    /**
     * Gets MLS ID (tag/screen label) message from the cached catalog.
     * 
     *
     * @param localeId - locale id
     * @param termType - terminal type
     * @param addonId - addon id
     * @param strMlsId - MLS ID (label)
     * @return MLS text for the given MLS ID
     */
    public String getMlsCatalogEntry(String localeId, String termType, String addonId, String strMlsId)
    {
        // -------- Sanity checks for method arguments ------------------- //

        if (((localeId == null) || (localeId.isEmpty())) ||
            ((termType == null) || (termType.isEmpty())) ||
            (addonId == null) || (addonId.isEmpty()) ||
            ((strMlsId == null) || (strMlsId.isEmpty())))
        {
            log.warn("<INVALID ARG(S) PASSED IN> Returning _strMlsId parameter value instead its mls_text to the caller from getMlsCatalogEntry() method.");
            // On invalid arguments the id itself is returned as the text, which may be null or
            // empty.
            return strMlsId;
        }

        final String mapKey = createMlsCatalogKey(localeId, termType, addonId);
        Map<String, String> map = _mapMlsCatalog.get(mapKey);

        // On a miss the id itself is returned, so the caller always gets a displayable string
        // rather than null for a non-empty id.
        String mlsText = strMlsId;

        if (map != null && map.containsKey(strMlsId))
        {
            mlsText = map.get(strMlsId);
        }
        else
        {
            log.warn("Could not find the the value of mls_text for mls_id '" + strMlsId + "'. Returning the value of _strMlsId parameter " +
                     "instead of mls_text to the caller from getMlsCatalogEntry() method.");
        }

        return mlsText;
    }
    
    
    /**
     * Creates an unique map key from arguments.
     * <PRE>Created for more consistent map key creation.</PRE>
     * 
     *
     * @param localeId
     * @param termType
     * @param addonId
     * @return unique map key
     */
    private String createMlsCatalogKey(String localeId, String termType, String addonId) {
        // Example: "A", "B", "C" give "A|B|C". A null part is formatted as "null".
        return String.format("%s|%s|%s", localeId, termType, addonId);
    }
    
    
    /**
     * Converts the tags of the given map to a comma delimited string of quoted
     * tag names, to query the MLS catalog once in a MOCA command
     *
     * @return comma separated list for the _mapTagList
     */
    public String getTagList(Map<String, Integer> mapFormTags)
    {
        // A null or empty map is rejected, so the returned list is never empty.
        if ((mapFormTags == null || mapFormTags.isEmpty()))
        {
            throw new XInvalidArg("<INVALID METHOD ARGUMENTS> getTagList()");
        }
        
        String separator = "";
        StringBuffer strTagList = new StringBuffer();
        
        for (Map.Entry<String, Integer> entry : mapFormTags.entrySet())
        {
            // Example: the tags a_lbl and b_lbl give "'a_lbl','b_lbl'". The order follows the
            // map's iteration order.
            String s = String.format("%s'%s'", separator, entry.getKey());
            strTagList.append(s);
            
            separator = ",";
        }
        
        return strTagList.toString();
    }
    
    
    /**
     * Get a variable's configuration. The first occurrence of a variable name
     * in the Map _mapVarConfig is used, as is identified as the main set of variables.
     * 
     *
     * @param varName - variable name
     * @return - variable configuration (CVarConfig object)
     */
    public CVarConfig getVarConfig(String varName)
    {
        return _mapVarConfig.get(varName);
    }     


    /**
     * Gets a variable's validation configuration.
     * 
     *
     * @param varName - variable name
     * @return - variable validation configuration (CVarValdt object)
     */
    public CVarValdt getVarValdt(String varName)
    {
        return _mapVarValdt.get(varName);
    }
    
    
    /**
     * Gets a dynamic configuration list for the variable varName.
     * 
     * @param varName - variable name
     * @return - List<CDynVarConfig> 
     */
    public List<CDynVarConfig> getDynVarConfigList(String varName) 
    {                    
        return _mapDynVarConfig.get(varName);
    }
    
    
    /**
     * Gets a dynamic configuration list for the list of variables 
     * associated only with the form (frm_id).
     * 
     * @return - List<CDynVarConfig> 
     */
    public List<CDynVarConfig> getDynVarConfigList() 
    {                    
        // This returns the cached list itself. Its iterators work on a snapshot, so concurrent
        // adds do not disturb them.
        return _lstDynVarConfigForm;
    }    

    
    /**
     * Checks if the variable default map is empty.
     *
     * @return true if _mapVarDef is empty, otherwise, false
     */
    public boolean isVarDefMapEmpty()
    {
        return _mapVarDef.isEmpty();
    }
    
    
    /**
     * Gets a variable default value.
     * 
     * @param varName - variable name
     * @return - variable default (CVarDef object)
     */
    public CVarDef getVarDef(String varName) 
    {                    
        return _mapVarDef.get(varName);
    }

    
    /**
     * Gets a display item configuration for the given config command.
     * 
     *
     * @param configCmd - moca command string: see Dynamic Configurations (SCNSDT) screen
     * @return - CDisplayItemConfig
     */
    public CDisplayItemConfig getDisplayItemConfig(String configCmd)
    {
        return _mapDspItmConfig.get(configCmd);
    }
    
    
    /**
     * Gets LES Command Config object for the given le command id.
     * 
     *
     * @param lesCmdId - les_cmd_id
     * @return - CLesCmd
     */
    public CLesCmd getLesCmd(String lesCmdId)
    {
        return _mapLesCmd.get(lesCmdId);
    }
}
