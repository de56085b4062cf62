/*
 * Guice module that adds SoyLocaleFunction to the set of SoyFunction bindings the Soy compiler
 * collects.
 */
package ru.cyneza.geo.server;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;
import com.google.template.soy.shared.restricted.SoyFunction;

/**
 * Adds the portal's Soy functions (the translation function "__") to the Soy compiler.
 */
public class CustomLocaleSoyFunctionModule extends AbstractModule {

    @Override
    protected void configure() {
        // Multibinder adds to a shared set, so other modules can add their own functions beside
        // this one without clashing.
        Multibinder<SoyFunction> functions = Multibinder.newSetBinder(binder(), SoyFunction.class);
        functions.addBinding().to(SoyLocaleFunction.class);
    }
}
