/*
 * Abstracts platform services behind string URIs and names: inserting and updating records, a
 * cache directory and collaborator lookup.
 */
package gardarel.stateside.noandr;

import java.io.File;

public interface ASystem {
	
	public String insertData(String uri, AData data);
	public int updateData(String uri, AData data);
	public void startService(AData data);
	
	public File getCacheDir();
	
	public Object getCollaborator(String name);
	public <T> T getCollaborator(Class<T> collaboratorClass);

}
