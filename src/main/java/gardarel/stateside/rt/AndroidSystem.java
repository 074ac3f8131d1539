/*
 * Android-backed ASystem that sends inserts and updates through the context's ContentResolver and
 * looks up collaborators from a shared map. Every context-dependent operation first checks for a
 * null context, which the root Registry passes in.
 */
package gardarel.stateside.rt;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.Map;

import gardarel.stateside.noandr.AData;
import gardarel.stateside.noandr.ASystem;

class AndroidSystem implements ASystem {
	
	private final Map<String,Object> collaborators; 
	private final Context context;
	
	/**
	 * The collaborators map is the registry's unmodifiable scoped view, so lookups also fall back
	 * to the parent registry.
	 */
	AndroidSystem(Context context, Map<String,Object> collaborators) {
		this.context = context;
		this.collaborators = collaborators;
	}
	
	@Override
	public File getCacheDir() {
		if(context == null)
			return null;
		return context.getCacheDir();
	}

	@Override
	public Object getCollaborator(String name) {
		if(name == null)
			throw new NullPointerException("Collaborator name is null");
		return collaborators.get(name);
	}

	@Override
	public String insertData(String uri, AData data) {
		// Without a context the insert is skipped and null is returned before the arguments are
		// even checked.
		if(context == null)
			return null;
		if(data == null)
			throw new NullPointerException("Data to insert is null");
		if(uri == null)
			throw new NullPointerException("Uri of data insert is null");
		// getInsertContentValues must return a ContentValues, or the cast throws
		// ClassCastException.
		ContentValues values = (ContentValues) data.getInsertContentValues();
		ContentResolver resolver =  context.getContentResolver();
		return resolver.insert(Uri.parse(uri), values).toString();
	}

	@Override
	public int updateData(String uri, AData data) {
		// Without a context no rows are updated, so 0 is reported.
		if(context == null)
			return 0;
		if(data == null)
			throw new NullPointerException("Data to update is null");
		if(uri == null)
			throw new NullPointerException("Uri of data update is null");
		ContentResolver resolver =  context.getContentResolver();
		return resolver.update(Uri.parse(uri), (ContentValues) data.getUpdateContentValues(), null, null);
	}

	@Override
	public void startService(AData data) {
		if(context != null)
			throw new UnsupportedOperationException("Not implemented");

	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getCollaborator(Class<T> collaboratorClass) {
		if(collaboratorClass == null)
			throw new NullPointerException("Collaborator class is null");
		// Uses the fully qualified class name as the key, matching how Registry.register(Class, T)
		// stores collaborators.
		return (T) getCollaborator(collaboratorClass.getName());
	}

}
