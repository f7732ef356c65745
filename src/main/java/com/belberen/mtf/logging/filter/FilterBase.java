package com.belberen.mtf.logging.filter;

import java.util.List;

public class FilterBase {
	protected static int checkFilterList(String strPackage,
			List<ListMatch> packageFilters, int defaultAction) {
		if (packageFilters != null) {
			ListMatch strStar = null;
			ListMatch filterFound = null;
			String lstFilter = null;

			for (ListMatch filter : packageFilters) {
				lstFilter = filter.getFilter();
				if (lstFilter.equals("*")) {
					strStar = filter;
				}
				// The filter matches if it is a prefix of the package name.
				if (strPackage.startsWith(lstFilter)) {
					if (filterFound == null) {
						filterFound = filter; // initiate the first time.
					} else {
						// The longest matching filter is the most specific one.
						if (lstFilter.length() > filterFound.getFilter()
								.length()) {
							filterFound = filter;
						}
					}
				}

			}

			if (filterFound != null) {
				return filterFound.getValue().intValue();
			}

			if (strStar != null) {
				return strStar.getValue().intValue();
			}
		}

		return defaultAction;
	}

}
