package gardarel.stateside.rt;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Used to create commands from views events. Such event to command interface instances are used in activities
 * to associate a (type of) user interface event to a command, usually instantiated in the
 * {@link Activity#onCreate(android.os.Bundle)} method. 
 */
public interface EventToCommand {
	
	/**
	 * Called by the system when a touch event has occurred on a view, and a command must be created for that type
	 * of event and returned.
	 * 
	 * @param activity Activity from where the event to command interface is used.
	 * @param view View related to the touch event.
	 * @param motionEvent The motion event.
	 * @return
	 */
	public Object createCommand(Activity activity, View view, MotionEvent motionEvent);
	
	/**
	 * Called by the system when a key event has occurred on a view, and a command must be created for that type
	 * of event and returned.
	 * 
	 * @param activity Activity from where the event to command interface is used.
	 * @param view View related to the key event.
	 * @param keyCode The keycode of the key event.
	 * @param keyEvent The key event.
	 * @return
	 */
	public Object createCommand(Activity activity, View view, int keyCode, KeyEvent keyEvent);
	
	/**
	 * Called by the system when a type of event has occurred on a view, and a command must be created for that type
	 * of event and returned.
	 * 
	 * @param activity Activity from where the event to command interface is used.
	 * @param view View causing the event.
	 * @return
	 */
	public Object createCommand(Activity activity, View view, Events.Type type);

}
