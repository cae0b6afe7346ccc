/*
 * Dagger factory that supplies the shared SharedPreferences.Editor by calling
 * AppModule.providePrefsEditor on every get.
 */
package com.weldanor.lightspots.dagger;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidePrefsEditorFactory
    implements Factory<SharedPreferences.Editor> {
  private final AppModule module;

  public AppModule_ProvidePrefsEditorFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SharedPreferences.Editor get() {
    // A null from the module raises NullPointerException here rather than being injected.
    return Preconditions.checkNotNull(
        module.providePrefsEditor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences.Editor> create(AppModule module) {
    return new AppModule_ProvidePrefsEditorFactory(module);
  }
}
