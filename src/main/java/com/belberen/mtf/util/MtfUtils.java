package com.belberen.mtf.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * General purpose utilities
 *
 */
public class MtfUtils
{
    /*
     * MTF version properties
     */
    private static final String _VERSION;
    private static final String _BUILD_PROPERTIES_RESOURCE = 
        "/com/belberen/mtf/resources/build.properties";

    /**
     * The version is read once, when the class is loaded, and stays fixed after that.
     */
    static
    {
        _VERSION = internalGetVersion();
    }
    
    /**
     * Gets the MTF Framework version from our build.properties file.
     * @return the MTF Framework version, or null if the version properties
     *          could not be loaded.
     */
    public static String getVersion()
    {
        return _VERSION;
    }
    
    /**
     * A missing resource or a failed read leaves the Properties empty. The method then returns
     * null and never throws.
     */
    private static String internalGetVersion()
    {
        InputStream in =
                MtfUtils.class.getResourceAsStream(_BUILD_PROPERTIES_RESOURCE);
        Properties buildProperties = new Properties();
        
        if (in != null)
        {
            try
            {
                buildProperties.load(in);
            }
            catch (IOException e)
            {
                // Ignore
            }
            finally
            {
                // The stream is closed even when load fails.
                try
                {
                    in.close();
                }
                catch (IOException wontHappen)
                {
                }
            }
        }
        
        return buildProperties.getProperty("releaseVersion");
    }

}
