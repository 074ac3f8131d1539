/*
 * Holds one public string constant for the package.
 */
package gardarel.stateside.rt;

public class L {
	
	public static final String T = "stateside";

}
