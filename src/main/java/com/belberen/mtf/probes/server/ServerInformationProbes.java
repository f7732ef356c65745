/*
 * Publishes gauges that describe this installation, including build, site and vendor values, the
 * jar that Terminal was loaded from, and the runnable form count. The static block works out the
 * jar path once, at class load. initialize registers the gauges, and most of them read live values
 * from CTerminalExecutive or MtfUtils each time they are sampled. initialize also sends one-off
 * notifications for the build version and, when it applies, for an unexpected jar location.
 */
package com.belberen.mtf.probes.server;

import com.belberen.mad.annotations.ProbeGroup;
import com.belberen.mad.annotations.ProbeType;
import com.belberen.mad.client.MadFactory;
import com.belberen.mad.client.MadGauge;
import com.belberen.mad.probes.InitializedProbe;
import com.belberen.mtf.terminal.Terminal;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;
import com.belberen.mtf.util.MtfUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Probes that provide generic information about terminal setup
 */
@ProbeGroup("com.belberen.mtf")
@ProbeType(ServerInformationProbes.PROBE_TYPE)
public class ServerInformationProbes extends InitializedProbe 
{
	public static final String PROBE_TYPE = "Server-Information";
	public static final String BUILD_VERSION = "build-version";
	public static final String VENDOR = "vendor";
	public static final String WAREHOUSE_ID = "warehouse-id";
	public static final String JAR_LOCATION = "jar-location";
	public static final String JAR_LOCATION_UNEXPECTED = "jar-location-unexpected";
	public static final String RUNNABLE_FORM_COUNT = "runnable-form-count";
	
	public static final String MTF_VERSION_KEY = "mtf.build-version";
	
	@Override
	public void initialize()
	{
		MadFactory mFact = getFactory();
		
		// The gauge is kept in a variable so its current value can be sent straight away as a
		// notification.
		MadGauge<String> version = mFact.newGauge(getMadName(BUILD_VERSION), new MadGauge<String>()
		{
			@Override
			public String getValue()
			{
				return MtfUtils.getVersion();
			}
		});
		
		// Send the build version off for diagnostic tracking.
		getFactory().sendNotification(MTF_VERSION_KEY, version.getValue());
		
		mFact.newGauge(getMadName(WAREHOUSE_ID), new MadGauge<String>()
		{
			@Override
			public String getValue()
			{
				return CTerminalExecutive.getInstance().getWarehouseId();
			}
		});
		
		mFact.newGauge(getMadName(VENDOR), new MadGauge<String>()
		{
			@Override
			public String getValue()
			{
				return CTerminalExecutive.getInstance().getVendorName();
			}
		});
		
		// The jar values are fixed at class load, so these two gauges report the same value for
		// the life of the class.
		mFact.newGauge(getMadName(JAR_LOCATION), new MadGauge<String>()
		{
			@Override
			public String getValue()
			{
				return _JAR_NAME;
			}
		});
		
		mFact.newGauge(getMadName(JAR_LOCATION_UNEXPECTED), new MadGauge<Boolean>()
		{
			@Override
			public Boolean getValue()
			{
				return _JAR_IN_UNEXPECTED_LOCTION;
			}
		});
		
		// The warning is sent and logged each time initialize runs, not on every gauge read.
		if (_JAR_IN_UNEXPECTED_LOCTION)
		{
			String msg = String.format("The MTF entry point was loaded from the unexpected location of [%s] when the expected location is [..../%s]",
					_JAR_NAME, _EXPECTED_JAR_LOCATION);
			mFact.sendNotification("mtf.unexpected-jar-location", msg);
			log.warn(msg);
		}
		mFact.newGauge(getMadName(RUNNABLE_FORM_COUNT), new MadGauge<Integer>()
		{
			@Override
			public Integer getValue()
			{
				return CTerminalExecutive.getInstance().getFormCount();
			}
		});
	}

	private static final String _FULL_JAR_LOCATION;
	private static final String _JAR_NAME;
	private static final String _EXPECTED_JAR_LOCATION = "MTF/lib/mtf.jar";
	private static final boolean _JAR_IN_UNEXPECTED_LOCTION;
	/**
	 * Used only for the unexpected-location warning.
	 */
	private static final Logger log = Logger.getLogger(ServerInformationProbes.class);
	static
	{
		// For a class inside a jar this is like
		// "file:/opt/MTF/lib/mtf.jar!/com/belberen/mtf/terminal/Terminal.class".
		_FULL_JAR_LOCATION = Terminal.class.getResource('/' + Terminal.class.getName().replace('.', '/') + ".class").getPath();
		// The "file:" prefix and everything from the last '!' onward are stripped. For example,
		// "file:/opt/MTF/lib/mtf.jar!/com/.../Terminal.class" becomes "/opt/MTF/lib/mtf.jar". A
		// path without that prefix is kept whole, so it usually fails the suffix check below.
		_JAR_NAME = _FULL_JAR_LOCATION.startsWith("file:") ?
				_FULL_JAR_LOCATION.substring("file:".length(),
						_FULL_JAR_LOCATION.lastIndexOf('!')) : _FULL_JAR_LOCATION;

		// The suffix check ignores case. "/opt/mtf/LIB/MTF.JAR" counts as expected, while
		// "/opt/MTF/lib/mtf-old.jar" or a class directory is flagged.
		_JAR_IN_UNEXPECTED_LOCTION = !StringUtils.endsWithIgnoreCase(_JAR_NAME, _EXPECTED_JAR_LOCATION);
	}

}
