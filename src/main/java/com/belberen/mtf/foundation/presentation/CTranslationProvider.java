/*
 * Builds an ITranslation from a variable config, producing a CDisplayItem only when the field type
 * is DISPLAY_ITEM.
 */
package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.entities.CVarConfig;
import com.belberen.mtf.exceptions.XTranslationConfig;

public class CTranslationProvider {
    public static ITranslation createTranslationCfg(CVarConfig varConfig, IForm frm)
    {
        ITranslation config = null;

        if (varConfig.getFldTyp() != null)
        {
            if (varConfig.getFldTyp().equals("DISPLAY_ITEM"))
            {
                try
                {
                    config = new CDisplayItem(varConfig, frm);
                }
                catch (XTranslationConfig e)
                {
                    // Any other or missing field type also returns null, so callers must check for
                    // null.
                    config = null;
                }
            }
        }

        return config;
    }
}
