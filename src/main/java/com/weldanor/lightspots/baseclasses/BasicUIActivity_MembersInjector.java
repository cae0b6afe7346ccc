/*
 * Fills a BasicUIActivity's injected preferences, editor and version string from three providers,
 * taking a new value from each on every injection. create just wraps the constructor, and the
 * asserts check the providers only when Java assertions are enabled.
 */
package com.weldanor.lightspots.baseclasses;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasicUIActivity_MembersInjector implements MembersInjector<BasicUIActivity> {
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<SharedPreferences.Editor> editorProvider;
  private final Provider<String> appVersionProvider;

  public BasicUIActivity_MembersInjector(Provider<SharedPreferences> prefsProvider, Provider<SharedPreferences.Editor> editorProvider, Provider<String> appVersionProvider) {  
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert editorProvider != null;
    this.editorProvider = editorProvider;
    assert appVersionProvider != null;
    this.appVersionProvider = appVersionProvider;
  }

  public static MembersInjector<BasicUIActivity> create(Provider<SharedPreferences> prefsProvider, Provider<SharedPreferences.Editor> editorProvider, Provider<String> appVersionProvider) {  
      return new BasicUIActivity_MembersInjector(prefsProvider, editorProvider, appVersionProvider);
  }

  @Override
  public void injectMembers(BasicUIActivity instance) {
    // A null target is rejected before any provider is called, so nothing is partly injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are written in declaration order, so a provider that throws leaves the later fields
    // unset.
    instance.prefs = prefsProvider.get();
    instance.editor = editorProvider.get();
    instance.appVersion = appVersionProvider.get();
  }
}
