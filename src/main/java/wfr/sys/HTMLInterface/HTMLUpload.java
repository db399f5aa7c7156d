/*
 * Maps random keys to upload folders. put accepts only a non-blank folder that the system's
 * security properties allow, and returns a new RandomGUID key, or null when the folder is refused.
 * get removes the entry, so each key resolves once. Null, unknown and already-used keys fall back
 * to a path under WFRConfig.dir().
 */
package wfr.sys.HTMLInterface;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.util.RandomGUID;
import wfr.util.WFRConfig;

public class HTMLUpload implements Serializable
{
	private WFRSystem system;

	private static final long serialVersionUID = 8637164593576419891L;
	/**
	 * A synchronized map, so concurrent put and get calls on one instance do not corrupt it.
	 */
	private final Map<String, String> folders = Collections.synchronizedMap(new HashMap<String, String>());

	public HTMLUpload(WFRSystem system)
	{
		this.system = system;
	}

	public String put(String folder)
	{
		String chave = null;

		if (folder != null && folder.trim().length() > 0
				&& system.getSecurityProperties().uploadFolderAllowed(folder))
		{
			chave = (new RandomGUID()).toString();
			folders.put(chave, folder);
		}
		return chave;
	}

	public String get(String chave)
	{
		String path = null;
		if (chave != null)
		{
			// remove rather than get, so a second lookup with the same key falls through to the
			// default path.
			path = folders.remove(chave);
		}
		if (path == null)
		{
			path = WFRConfig.dir() + a.a("");//$NON-NLS-1$
		}
		return path;
	}
}
