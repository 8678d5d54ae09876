/*
 * Points Robolectric at the free build by replacing the build-system properties it reads with
 * those in free_test_config.properties on the test classpath; a read failure stops the run as an
 * IllegalStateException.
 */
package com.appspot.swisscodemonkeys.leet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Runs a test against the free build: its manifest and resource apk. */
public class FreeTestRunner extends RobolectricTestRunner {
	public FreeTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		Properties properties = new Properties();
		try (InputStream in = FreeTestRunner.class.getResourceAsStream("/free_test_config.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return properties;
	}
}
