// Stand-in for the Xone tips SDK's DisableTips (com.xone.annotations): marks an activity on which no tip is shown.
package com.xone.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DisableTips {
}
