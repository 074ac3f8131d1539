package gardarel.stateside.rt;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Map;
import java.util.WeakHashMap;

import gardarel.stateside.noandr.ASystem;
import gardarel.stateside.noandr.Commands;
import gardarel.stateside.noandr.ControlState;
import gardarel.stateside.noandr.Machine;
import gardarel.stateside.noandr.ScopedMap;

public class Registry {
	
	private static final String CONTINUE_EXTRA = Registry.class.getName() + ".continue";
	private static final String STATE_EXTRA = CONTINUE_EXTRA + ".state";
	private static final String STATE_SERIALIZED_EXTRA = CONTINUE_EXTRA + ".stateSer";
	
	private static Registry instance = null;
	private static final Map<Context,Registry> registries = new WeakHashMap<Context,Registry>();

	public static Registry getIn(Context context) {
		return registries.get(context);
	}
	
	public static Registry getRoot() {
		return instance;
	}
	
	/**
	 * Initializes the root <code>Registry</code> or returns the existing one.
	 * Registries created from this one will depend on this base registry to
	 * find collaborators when they have not been registered on their context.
	 */
	public synchronized static Registry init() {
		if(instance == null)
			instance = new Registry();
		return instance;
	}
	
	public synchronized static Registry init(Context context) {
		return init(context, true);
	}
	
	/**
	 * Initializes a Registry associated with a context, or returns the one already
	 * associated with it. A registry is also tied to a scheduler and to a system,
	 * which depends on the context used.
	 * @param context
	 * @param mainThread Passed to the scheduler of the registry.
	 * @return
	 */
	public synchronized static Registry init(Context context, boolean mainThread) {
		Registry registry = registries.get(context);
		if(registry == null) {
			registry = new Registry(context, instance, mainThread);
			registries.put(context, registry);
		}
		return registry;
	}
	
	public static void remove(Context context) {
		registries.remove(context);
	}
	
	private final ASystem system;
	private final MutableMachine machine;
	private final AndroidSchedulerImpl scheduler;
	
	private ScopedMap collaborators;
	
	private Registry() {
		this(null, null, true);
	}
	
	private Registry(Context context, Registry parent, boolean mainThread) {
		collaborators = new ScopedMap(parent != null ? parent.collaborators : null);
		system = new AndroidSystem(context, collaborators.unmodifiable());
		machine = new MachineImpl();
		scheduler = new AndroidSchedulerImpl(machine, system, mainThread);
	}
	
	public Machine getMachine() {
		return machine;
	}
	
	public AndroidScheduler getScheduler() {
		return scheduler;
	}
	
	public ASystem getSystem() {
		return system;
	}
	
	/**
	 * Registers a collaborator by specifying a key, which can be retrieved
	 * later on with the call to {@link #getCollaborator(String)}.
	 * @param name A non-null name used to reference the collaborator.
	 * @param collaborator A non-null instance of the collaborator.
	 */
	public void register(String name, Object collaborator) {
		if(name == null)
			throw new NullPointerException("Name is null");
		if(collaborator == null)
			throw new NullPointerException("Collaborator is null");
		collaborators.put(name, collaborator);
	}
	
	/**
	 * Registers a collaborator using its class as a key, which can be retrieved
	 * later on with the call to {@link #getCollaborator(Class)}.
	 * @param collabortorType A non-null class used to reference the collaborator.
	 * @param collaborator A non-null instance of the collaborator.
	 */
	public <T> void register(Class<T> collabortorType, T collaborator) {
		if(collabortorType == null)
			throw new NullPointerException("Class is null");
		if(collaborator == null)
			throw new NullPointerException("Collaborator is null");
		collaborators.put(collabortorType.getName(), collaborator);
	}
	
	/**
	 * Registers a collaborator using its class as a key, which can be retrieved
	 * later on with the call to {@link #getCollaborator(Class)}.
	 * @param collaborator A non-null instance of the collaborator, of a certain type.
	 */
	public void register(Object collaborator) {
		if(collaborator == null)
			throw new NullPointerException("Collaborator is null");
		register(collaborator.getClass().getName(), collaborator);
	}
	
	public Object getCollaborator(String name) {
		if(name == null)
			throw new NullPointerException("Name is null");
		return collaborators.get(name);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getCollaborator(Class<T> collaboratorType) {
		return (T)getCollaborator(collaboratorType.getName());
	}

	/**
	 * Attach to an existing context and continue using the parameters, if any,
	 * found in the intent. If {@link #CONTINUE_EXTRA} is not found, false is
	 * returned and this attempt to continue is unsuccessful. Otherwise the state
	 * is restored from {@link #STATE_EXTRA} if present, else from
	 * {@link #STATE_SERIALIZED_EXTRA} if present, else by loading the class
	 * specified by {@link #CONTINUE_EXTRA}.
	 * @param intent The intent that has been used to relaunch (or launch for
	 * the first time) the activity.
	 * @return True if the state was available in the intent false if it wasn't.
	 */
	@SuppressWarnings("unchecked")
	public boolean continueFrom(Intent intent) {
		if(intent.hasExtra(CONTINUE_EXTRA)) {
			String className = null;
			try {
				className = intent.getStringExtra(CONTINUE_EXTRA);
				if(intent.hasExtra(STATE_EXTRA)) {
					ControlState controlState = (ControlState) intent.getParcelableExtra(STATE_EXTRA);
					machine.setCurrentState(controlState);
				} else if(intent.hasExtra(STATE_SERIALIZED_EXTRA)){
					ControlState controlState = readSerializedState(intent);
					if(controlState != null)
						machine.setCurrentState(controlState);
				} else {
					Class<?> stateClass = Class.forName(className, false, Registry.class.getClassLoader());
					if(!ControlState.class.isAssignableFrom(stateClass))
						return false;
					machine.setCurrentState(machine.managed(stateClass.asSubclass(ControlState.class)));
				}
				scheduler.deliverCommand(Commands.CONTINUED, null);
				return true;
			} catch (ClassNotFoundException e) {
				String message = "Unable to load class " + className;
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Adds extra data to the intent to allow to continue where the startActivity method
	 * has been called. The data is used by the {@link #continueFrom(Intent)} method to
	 * reinitialize the state machine, if needed.
	 * @param intent
	 */
	public void continueTo(Intent intent) {
		ControlState currentState = machine.getCurrentState();
		intent.putExtra(CONTINUE_EXTRA, currentState.getClass().getName());
		if(currentState instanceof Parcelable) {
			intent.putExtra(STATE_EXTRA, (Parcelable)currentState);
		} else if(currentState instanceof Serializable) {
			putSerializedState(intent, currentState);
		}
	}
	
	private void putSerializedState(Intent intent, ControlState controlState) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(controlState);
			oos.flush();
			oos.close();
			intent.putExtra(STATE_SERIALIZED_EXTRA, baos.toByteArray());
		} catch (IOException e) {
			String message = "State serialization failed: " + controlState;
		}
	}
	
	private ControlState readSerializedState(Intent intent) {
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(new ByteArrayInputStream(intent.getByteArrayExtra(STATE_SERIALIZED_EXTRA))) {
				private boolean rootResolved;

				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					Class<?> type = super.resolveClass(desc);
					if(!rootResolved) {
						if(!ControlState.class.isAssignableFrom(type))
							throw new InvalidClassException(desc.getName(), "Not a control state");
						rootResolved = true;
					}
					return type;
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					if(!rootResolved)
						throw new InvalidClassException("Not a control state");
					return super.resolveProxyClass(interfaces);
				}
			};
			ControlState state = (ControlState) ois.readObject();
			ois.close();
			return state;
		} catch (IOException e) {
			String message = "State deserialization failed" + e;
		} catch (ClassNotFoundException e) {
			String message = "State deserialization failed" + e;
		}
		return null;
	}

}
