package test.common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang.ArrayUtils;

public class AppResouceBundle extends Properties {
	int localeIndex;
	String locale = "en";

	/**
	 * Constructer defaulting to English (en) support.
	 * 
	 * @param propertyFile
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public AppResouceBundle(String propertyFile) throws FileNotFoundException,
			IOException {
		super.load(new FileInputStream(propertyFile));
		String supportedLocales = super.getProperty("Key");
		// "~|~" is a regex meaning "~" or "~", so values are split on each single tilde; the list
		// in "Key" fixes which position each locale reads.
		localeIndex = ArrayUtils.indexOf(supportedLocales.split("~|~"), locale);
	}

	/**
	 * Constructer with optional locale.
	 * 
	 * @param propertyFile
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public AppResouceBundle(String propertyFile, String locale)
			throws FileNotFoundException, IOException {
		if (locale != null) {
			this.locale = locale.toLowerCase();
		} else {
			this.locale = "en";
		}
		super.load(new FileInputStream(propertyFile));
		String supportedLocales = super.getProperty("Key");
	
		// This is a substring test, so a partial locale code can pass it and then give index -1
		// from the exact lookup.
		if (supportedLocales.contains(this.locale)) {
			localeIndex = ArrayUtils.indexOf(supportedLocales.split("~|~"),
					this.locale);
		} else {
			localeIndex = ArrayUtils.indexOf(supportedLocales.split("~|~"),
					"en");
		}
	}

	/**
	 * This method is used to read the property value in appropriate locale if the resourecBundle is supporting multi locale
	 * 
	 * @param key
	 */
	@Override
	public String getProperty(String key) {
		// Throws if the key is missing or the value has fewer parts than localeIndex + 1,
		// including index -1 when the locale was not found.
		return super.getProperty(key).split("~|~")[localeIndex];
	}

	public String getLocale() {
		return this.locale;
	}
}
