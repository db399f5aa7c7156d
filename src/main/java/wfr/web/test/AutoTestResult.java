/*
 * Collects AutoTest outcomes in a TreeMap keyed by each test's key, so a later put with the same
 * key replaces the earlier one and iteration is sorted.
 */
package wfr.web.test;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class AutoTestResult implements Serializable
{
	private static final long serialVersionUID = 7807509564978422268L;
	private final Map<String, AutoTest> result;
	
	public void put(AutoTest test )
	{
		result.put(test.getKey(), test);
	}
	
	public AutoTestResult()
	{
		result = new TreeMap<String, AutoTest>();
	}
	
	
	public Map<String, AutoTest> getResult()
	{
		return result;
	}
}
