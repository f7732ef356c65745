// Stand-in for the MAD monitoring library: @ProbeGroup, the group of a probe's names (the JMX domain).
package com.belberen.mad.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProbeGroup
{
    String value();
}
