/*
 * Declares enter and cancel operations on a transition object.
 */
package gardarel.stateside.noandr;

public interface Transition {
	
	public void enter();
	public void cancel();

}
