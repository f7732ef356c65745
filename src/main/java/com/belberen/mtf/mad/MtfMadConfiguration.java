package com.belberen.mtf.mad;

import com.belberen.mad.configuration.AbstractMadConfiguration;
import com.belberen.mad.zabbix.ZabbixConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.type.filter.TypeFilter;

/**
 * MTF Spring MAD configuration for providing overrides to MAD probes and 
 * probe directories
 *
 */
@Configuration
public class MtfMadConfiguration extends AbstractMadConfiguration {
    @Bean
    public ZabbixConfiguration zabbixConfiguration() {
        return MonitoringUtils.getZabbixConfiguration();
    }
    
    @Bean 
    public String probePackagePattern() {
        //The pattern to scan packages for platform probes.
        return "probes/**/*.class";
    }
    
    @Bean
    public String[] probeBasePackages() {
        return new String[] {"com.belberen.mad", MonitoringUtils.MTF_PROBE_GROUP };
    }
    
    @Bean
    public List<TypeFilter> excludeFilters() {
        return new ArrayList<TypeFilter>();
    }
}
