package com.belberen.mtf.logging;

import com.belberen.mtf.logging.filter.ListMatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the old style trace levels into a list of package filters. A filter
 * value of -1 filters the package out, 0 lets it be traced.
 * 
 * Bits of the integer level:
 * 
 * 0x1 - Trace all packages that are not filtered out.
 * 
 * 0x2 - SQL statements.
 * 
 * 0x4 - Manager flow.
 * 
 * 0x10 - Server arguments.
 * 
 * 0x20 - Performance info.
 * 
 * A level of exactly 0x80 traces all packages, a level of 0 or less traces
 * nothing.
 * 
 * The string level uses letters instead: W (all), M (manager flow), R
 * (performance), S (SQL) and A (server arguments). "*" traces all packages, a
 * null or empty string traces nothing.
 */
public class TraceLevelConverter {

	/**
	 * Trace level that traces all packages.
	 */
	private static final int MAX_TRACELEVEL = 128;

	/**
	 * Returns a list of ListMatch objects to be used for filtering.
	 * 
	 * @param traceLevel - An integer representing the trace level
	 * @return A list of ListMatch objects
	 */
	public static List<ListMatch> getFiltersFromLevel(int traceLevel) {
		List<ListMatch> filters = new ArrayList<ListMatch>();

		if (traceLevel <= 0) {
			addFilters(filters, FLOW_PKG, -1);
			return filters;
		}

		if (traceLevel == MAX_TRACELEVEL) {
			addFilters(filters, FLOW_PKG, Integer.valueOf(0));
			return filters;
		}

		if ((traceLevel & 0x1) != 0) {
			addFilters(filters, FLOW_PKG, Integer.valueOf(0));
		}

		if ((traceLevel & 0x4) == 0) {
			addFilters(filters, MGR_PKG, -1);
		}

		if ((traceLevel & 0x20) == 0) {
			addFilters(filters, PRF_PKG, -1);
		}

		if ((traceLevel & 0x2) == 0) {
			addFilters(filters, SQL_PKG, -1);
		}

		if ((traceLevel & 0x10) == 0) {
			addFilters(filters, SRVARGS_PKG, -1);
		}

		return filters;
	}

	public static List<ListMatch> getFiltersFromLevel(String traceLevel) {
		List<ListMatch> filters = new ArrayList<ListMatch>();

		if ((traceLevel == null) || traceLevel.isEmpty()) {
			addFilters(filters, FLOW_PKG, -1);
			return filters;
		}

		if (traceLevel.equals("*")) {
			addFilters(filters, FLOW_PKG, Integer.valueOf(0));
			return filters;
		}

		if (traceLevel.contains("W")) {
			addFilters(filters, FLOW_PKG, Integer.valueOf(0));
		}

		if (!traceLevel.contains("M")) {
			addFilters(filters, MGR_PKG, -1);
		}

		if (!traceLevel.contains("R")) {
			addFilters(filters, PRF_PKG, -1);
		}

		if (!traceLevel.contains("S")) {
			addFilters(filters, SQL_PKG, -1);
		}

		if (!traceLevel.contains("A")) {
			addFilters(filters, SRVARGS_PKG, -1);
		}

		return filters;
	}

	private static void addFilters(List<ListMatch> filters, String[] items,
			Integer action) {
		for (String item : items) {
			filters.add(new ListMatch(item, action));
		}
	}

	private static final String[] FLOW_PKG = new String[] { "*" };
	private static final String[] SQL_PKG = new String[] { "com.belberen.moca.server.db" };
	private static final String[] MGR_PKG = new String[] { "com.belberen.moca.server.RequestDispatcher" };
	private static final String[] SRVARGS_PKG = new String[] { "com.belberen.moca.server.Argument" };
	private static final String[] PRF_PKG = new String[] { "com.belberen.moca.server.performance" };

}
