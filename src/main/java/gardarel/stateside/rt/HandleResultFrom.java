package gardarel.stateside.rt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates a method to indicate that it handles the result of the command, the type of which is
 * specified as a parameter of the annotation.
 * <h3>Usage</h3>
 * The annotation should be used, on a method, as follows: <pre><code>@HandleResultFrom(CmdType_1.class)
 * void doWhatever(TypeOf_cmd1Result result1) {
 * }</pre></code>
 * In the case above, it is assumed that an instance of <code>CmdType_1</code> was processed, and there is a result
 * of an instance of <code>TypeOf_cmd1Result</code> to be handled, in the <code>doWhatever</code> method.
 * The name of the method, its access level, or parameters is unimportant.
 * <p>
 * Of course, more than one such method can be provided in a class.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface HandleResultFrom {
	
	Class<?> value();

}
