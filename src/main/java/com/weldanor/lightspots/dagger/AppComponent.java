/*
 * Singleton-scoped Dagger component built from AppModule, in which each inject method fills the
 * injectable members of one renderer or activity class from the module's providers.
 */
package com.weldanor.lightspots.dagger;

import com.weldanor.lightspots.Game1And2Activity;
import com.weldanor.lightspots.baseclasses.BasicUIActivity;
import com.weldanor.lightspots.opengl.OGL2ES2GameRenderer;
import com.weldanor.lightspots.opengl.OGL2GameRenderer;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class})
public interface AppComponent {
    void inject(OGL2GameRenderer glRenderer);
    void inject(OGL2ES2GameRenderer glRenderer);

    void inject(Game1And2Activity activity);
    void inject(BasicUIActivity activity);
}
