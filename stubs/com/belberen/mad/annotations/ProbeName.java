// Stand-in for the MAD monitoring library: @ProbeName, the name of a probe when the probe gives none.
package com.belberen.mad.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProbeName
{
    String value();
}
