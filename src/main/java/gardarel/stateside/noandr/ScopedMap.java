package gardarel.stateside.noandr;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link Map} containing the data belonging to a specific nesting level made of objects and a reference to
 * a broader nesting level. In addition to all the inherited methods, this class provides a way to make the
 * data managed at the current level unmodifiable.
 * <p/>
 * The data of this class are stored in key-value pairs, where the key is a {@link String} and the value is an {@link Object}.
 */
public class ScopedMap extends HashMap<String, Object> {
	
	private static final long serialVersionUID = 1L;
	
	private Map<String,Object> broaderScope;
	
	public ScopedMap(ScopedMap broaderScope) {
		this.broaderScope = broaderScope;
	}
	
	@Override
	public Object get(Object key) {
		Object gotten = super.get(key);
		if(gotten != null)
			return gotten;
		else if(broaderScope != null)
			return broaderScope.get(key);
		else
			return null;
	}
	
	public Map<String, Object> unmodifiable() {
		return Collections.unmodifiableMap(this);
	}

	

}
