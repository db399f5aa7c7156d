package wfr.web.test;

import java.io.Serializable;

import wfr.util.Functions;

/**
 * Handle the outcome of a test made by the
 * {@link AutoTestServlet servlet}.
 */
public class AutoTest implements Serializable
{
	private String obs;
	private String value;
	private String key;

	private static final long serialVersionUID = 7807509564978422268L;

	private boolean error;

	/**
	 * Sets the value.
	 * 
	 * @param value the value to set
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * Sets the error.
	 * 
	 * @param error the error to set
	 */
	public void setError(boolean error)
	{
		this.error = error;
	}

	/**
	 * Sets the obs.
	 * 
	 * @param obs the obs to set
	 */
	public void setObs(String obs)
	{
		this.obs = obs;
	}

	/**
	 * Builds new instance.
	 * 
	 * @param key name of the test.
	 */
	public AutoTest(String key)
	{
		this.key = key;
	}

	/**
	 * Builds new instance.
	 * 
	 * @param key name of the test.
	 * @param obs additional information of the test.
	 */
	public AutoTest(String key, String obs)
	{
		this(key);
		this.obs = obs;
	}

	/**
	 * @return the key
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * @return the obs
	 */
	public String getObs()
	{
		return Functions.stringToJs(this.obs);
	}

	/**
	 * @param obj
	 * @return <code>true</code> if th <code>key</code> attribute of this instance and <code>obj</code> are equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj == null || (obj instanceof AutoTest) == false) return false;

		AutoTest other = (AutoTest) obj;
		return key == null?
			(other.getKey() == null):
			(other.getKey() == null?
				false: key.equals(other.getKey()));
	}

	/**
	 * @return the value
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * @return <code>true</code> if the instance does not represent succesfull test.
	 */
	public boolean isError()
	{
		return error;
	}
}
