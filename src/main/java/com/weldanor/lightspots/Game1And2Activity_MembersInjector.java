/*
 * Fills the injected fields of a Game1And2Activity from three providers, taking a fresh value from
 * each provider on every injection; the static create method only wraps the constructor.
 */
package com.weldanor.lightspots;

import android.content.SharedPreferences;

import com.weldanor.lightspots.baseclasses.BasicUIActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Game1And2Activity_MembersInjector implements MembersInjector<Game1And2Activity> {
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<SharedPreferences.Editor> editorProvider;
  private final Provider<String> appVersionProvider;

  public Game1And2Activity_MembersInjector(Provider<SharedPreferences> prefsProvider, Provider<SharedPreferences.Editor> editorProvider, Provider<String> appVersionProvider) {  
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert editorProvider != null;
    this.editorProvider = editorProvider;
    assert appVersionProvider != null;
    this.appVersionProvider = appVersionProvider;
  }

  public static MembersInjector<Game1And2Activity> create(Provider<SharedPreferences> prefsProvider, Provider<SharedPreferences.Editor> editorProvider, Provider<String> appVersionProvider) {  
      return new Game1And2Activity_MembersInjector(prefsProvider, editorProvider, appVersionProvider);
  }

  @Override
  public void injectMembers(Game1And2Activity instance) {
    // A null target fails at once, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
    instance.editor = editorProvider.get();
    ((BasicUIActivity) instance).appVersion = appVersionProvider.get();
    // The version provider is asked twice: the cast line above writes the field as BasicUIActivity
    // declares it, and this line writes whatever appVersion field the Game1And2Activity type
    // resolves to.
    instance.appVersion = appVersionProvider.get();
  }

  /**
   * Sets only the version field and leaves prefs and editor as they are; it dereferences the
   * instance, so that must not be null.
   */
  public static void injectAppVersion(Game1And2Activity instance, Provider<String> appVersionProvider) {
    instance.appVersion = appVersionProvider.get();
  }
}
