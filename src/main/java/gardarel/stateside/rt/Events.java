package gardarel.stateside.rt;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Method;

public class Events {
	
	public static enum Type {
		CLICK,
		LONG_CLICK,
		TOUCH,
		KEY
	}
	
	static void requireCommand(Object command) {
		if(command == null)
			throw new NullPointerException("Command is null");
	}
	
	/**
	 * Create a generic result handler to be used when only the activity has been
	 * specified. The result handler will determine at runtime the method from the
	 * activity that has been annotated with the {@link HandleResultFrom} annotation
	 * and with the same command type.
	 * @param activity The activity where the command result handler should be found.
	 * @param commandType The class of the command from which the result is knodn.
	 * @return
	 */
	public static <T> ResultHandler<T> createGenericResultHandler(Activity activity, Class<?> commandType) {
		Method method = findResultHandlerMethod(activity.getClass(), commandType);
		return new ResultHandlerWrapper<T>(activity, method);
	}
	
	/**
	 * Delivers a command using a generic result handler of the activity.
	 * @param command
	 * @param activity
	 */
	public static <T> void deliverCommand(Object command, Activity activity) {
		deliverCommand(command, activity, createGenericResultHandler(activity, command.getClass()));
	}
	
	/**
	 * From an activity and a command type, finds the method that:
	 * <ol>
	 * <li>is annotated with {@link HandleResultFrom}.
	 * <li>has the same command type as a parameter of the annotation.  
	 * </ol>
	 * @param methodUserType Activity class from where looking for the method.
	 * @param commandType The class of the command the method must handle the result of.
	 * @return
	 */
	public static Method findResultHandlerMethod(Class<? extends Activity> methodUserType, Class<?> commandType) {
		Method[] methods = methodUserType.getDeclaredMethods();
		for(Method method: methods) {
			HandleResultFrom resultHandlerAnnotation = method.getAnnotation(HandleResultFrom.class);
			if(resultHandlerAnnotation != null && resultHandlerAnnotation.value().isAssignableFrom(commandType))
				return method;
		}
		throw new IllegalArgumentException(String.format("Couldn't find a suitable method to handle result from command type [%s]", commandType));
	}
	
	public static <T> void register(final Activity activity, int viewId, Type type, final EventToCommand eventToCommand) {
		final View view = activity.findViewById(viewId);
		if(view == null)
			throw new IllegalArgumentException("Unknown view ID");
		if(Type.CLICK.equals(type)) {
			final Object command = eventToCommand.createCommand(activity, view, type);
			requireCommand(command);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deliverCommand(command, activity);
				}
			});
		} else if(Type.LONG_CLICK.equals(type)) {
			final Object command = eventToCommand.createCommand(activity, view, type);
			requireCommand(command);
			final ResultHandler<T> handler = createGenericResultHandler(activity, command.getClass());
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					deliverCommand(command, activity, handler);
					return true;
				}
			});
		} else if(Type.TOUCH.equals(type)) {
			view.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Object command = eventToCommand.createCommand(activity, view, event);
					requireCommand(command);
					deliverCommand(command, activity);
					return true;
				}
			});
		} else if(Type.KEY.equals(type)) {
			view.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					Object command = eventToCommand.createCommand(activity, view, keyCode, event);
					requireCommand(command);
					deliverCommand(command, activity);
					return true;
				}
			});
		}
	}
	
	/**
	 * Delivers a command through the scheduler of the root registry.
	 * @param command
	 * @param resultHandler
	 */
	public static <T> void deliverCommand(Object command, ResultHandler<T> resultHandler) {
		requireCommand(command);
		Registry.getRoot().getScheduler().deliverCommand(command, resultHandler);
	}
	
	public static <T> void deliverCommand(Object command, Activity activity, ResultHandler<T> resultHandler) {
		requireCommand(command);
		Registry.getIn(activity).getScheduler().deliverCommand(command, resultHandler);
	}
	
	public static <T> void register(final Activity activity, int viewId, Events.Type type, final EventToCommand eventToCommand, final ResultHandler<T> resultHandler) {
		final View view = activity.findViewById(viewId);
		if(view == null)
			throw new IllegalArgumentException("Unknown view ID");
		if(Type.CLICK.equals(type)) {
			final Object command = eventToCommand.createCommand(activity, view, type);
			requireCommand(command);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deliverCommand(command, activity, resultHandler);
				}
			});
		} else if(Type.LONG_CLICK.equals(type)) {
			final Object command = eventToCommand.createCommand(activity, view, type);
			requireCommand(command);
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					deliverCommand(command, activity, resultHandler);
					return true;
				}
			});
		} else if(Type.TOUCH.equals(type)) {
			view.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Object command = eventToCommand.createCommand(activity, view, event);
					deliverCommand(command, activity, resultHandler);
					return true;
				}
			});
		} else if(Type.KEY.equals(type)) {
			view.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					Object command = eventToCommand.createCommand(activity, view, keyCode, event);
					deliverCommand(command, activity, resultHandler);
					return true;
				}
			});
		}
	}

}
