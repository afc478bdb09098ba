/*
 * Carries the configuration properties shared by containers; clone shares the same Properties
 * object and leaves the data unset.
 */
package tr.gov.norverix.uekae.esya.api.signature;

import java.util.Properties;

public class Context
{
	private final Properties mConfig;
	private byte[] mData;

	public Context(Properties aConfig)
	{
		mConfig = aConfig;
	}

	public Properties getConfig()
	{
		return mConfig;
	}

	public void setData(byte[] aData)
	{
		mData = aData;
	}

	@Override
	public Context clone()
	{
		return new Context(mConfig);
	}
}
