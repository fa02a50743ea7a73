/*
 * Runs each test method in a Robolectric sandbox of its own by making the instrumentation
 * configuration differ per method. Robolectric reuses a sandbox when configurations are equal.
 * Adding an instrumented package named after the class and method gives every test a new class
 * loader, and with it freshly initialised statics.
 */
package com.evvabex;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The program keeps its state in statics and boots once a class loader, so each test gets a
 * sandbox (class loader) of its own: a package named after the test makes its configuration
 * distinct.
 */
public class GameRunner extends RobolectricTestRunner {
	public GameRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The added name only has to be distinct for each method, for example
		// com.evvabex.DeathTest followed by the method name.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.addInstrumentedPackage(method.getDeclaringClass().getName() + "." + method.getName()).build();
	}
}
