/*
 * Builds the app component from an AppModule: the Builder must be given a module before build(),
 * and the constructor creates all the providers and both members injectors at once. Both activity
 * injectors take the same three provider objects, so the two activities share one cached
 * preferences object and one editor.
 */
package com.weldanor.lightspots.dagger;

import android.content.SharedPreferences;

import com.weldanor.lightspots.Game1And2Activity;
import com.weldanor.lightspots.Game1And2Activity_MembersInjector;
import com.weldanor.lightspots.baseclasses.BasicUIActivity;
import com.weldanor.lightspots.baseclasses.BasicUIActivity_MembersInjector;
import com.weldanor.lightspots.opengl.OGL2ES2GameRenderer;
import com.weldanor.lightspots.opengl.OGL2GameRenderer;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The AppComponent built from AppModule. Preferences and editor are singletons; the app version
 * is asked for at each injection.
 */
public final class DaggerAppComponent implements AppComponent {
  private Provider<SharedPreferences> provideSharedPrefsProvider;
  private Provider<SharedPreferences.Editor> providePrefsEditorProvider;
  private Provider<String> provideAppVersionProvider;
  private MembersInjector<Game1And2Activity> game1And2ActivityMembersInjector;
  private MembersInjector<BasicUIActivity> basicUIActivityMembersInjector;

  private DaggerAppComponent(Builder builder) {
    // The assert only runs when assertions are enabled; build() has already refused a missing
    // module either way.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // DoubleCheck calls the wrapped get() on the first request only and hands back the same object
    // afterwards; a null from the module throws NullPointerException there.
    this.provideSharedPrefsProvider = DoubleCheck.provider(new Factory<SharedPreferences>() {
      @Override
      public SharedPreferences get() {
        return Preconditions.checkNotNull(
            builder.appModule.provideSharedPrefs(),
            "Cannot return null from a non-@Nullable @Provides method");
      }
    });
    // Comes from a generated factory rather than an inline one, but is wrapped the same way, so
    // every injection gets the same editor.
    this.providePrefsEditorProvider =
        DoubleCheck.provider(AppModule_ProvidePrefsEditorFactory.create(builder.appModule));
    // Left unwrapped; the null check still runs on every call.
    this.provideAppVersionProvider = new Factory<String>() {
      @Override
      public String get() {
        return Preconditions.checkNotNull(
            builder.appModule.provideAppVersion(),
            "Cannot return null from a non-@Nullable @Provides method");
      }
    };
    this.game1And2ActivityMembersInjector = Game1And2Activity_MembersInjector.create(
        provideSharedPrefsProvider, providePrefsEditorProvider, provideAppVersionProvider);
    this.basicUIActivityMembersInjector = BasicUIActivity_MembersInjector.create(
        provideSharedPrefsProvider, providePrefsEditorProvider, provideAppVersionProvider);
  }

  /**
   * The renderers have no injected members, so there is nothing to fill.
   */
  @Override
  public void inject(OGL2GameRenderer glRenderer) {
  }

  @Override
  public void inject(OGL2ES2GameRenderer glRenderer) {
  }

  @Override
  public void inject(Game1And2Activity activity) {
    // Fills the activity's injected fields from the three providers.
    game1And2ActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(BasicUIActivity activity) {
    basicUIActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public AppComponent build() {
      // A missing module is caught here with IllegalStateException naming the module class, rather
      // than later inside a provider.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // A null module fails at once with NullPointerException, before build() is reached.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
