// Stand-in for the Shortbread library's annotation, which is not served (see README).
package shortbread;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity method as a launcher shortcut; ShortbreadGenerated holds the shortcuts and their dispatch.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Shortcut {
    String id();

    int icon() default 0;

    String shortLabel() default "";

    int rank() default 0;
}
