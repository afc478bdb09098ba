/*
 * A timestamp client for the URL in the tsa.url property, with all other settings at the library
 * defaults.
 */
package tr.gov.norverix.uekae.esya.api.pades.core;

import com.itextpdf.text.pdf.security.TSAClientBouncyCastle;

import java.util.Properties;

public class TSAClientImpl extends TSAClientBouncyCastle
{
	public TSAClientImpl(Properties aConfig)
	{
		super(aConfig.getProperty("tsa.url"));
	}
}
