/*
 * Copies a context's configuration properties into a new untyped HashMap, so changes to the map
 * leave the context as it was.
 */
package tr.gov.norverix.uekae.esya.api.cmssignature.provider;

import java.util.*;

import tr.gov.norverix.uekae.esya.api.signature.*;

public class CMSSigProviderUtil
{
	public static Map<String, Object> toSignatureParameters(Context aContext)
	{
		return new HashMap(aContext.getConfig());
	}
}
