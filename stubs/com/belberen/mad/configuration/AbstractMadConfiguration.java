// Stand-in for the MAD monitoring library: AbstractMadConfiguration, the base of the Spring configuration
// handed to MadMetrics.initMonitoring. The subclass declares the beans MadMetrics reads: probeBasePackages
// (String[]), probePackagePattern (String), excludeFilters (List<TypeFilter>) and zabbixConfiguration.
package com.belberen.mad.configuration;

public abstract class AbstractMadConfiguration
{
}
