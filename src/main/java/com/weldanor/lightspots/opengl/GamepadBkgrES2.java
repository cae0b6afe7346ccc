package com.weldanor.lightspots.opengl;

/**
 * The ES 2.0 twin of GamepadBkgr. OGL2ES2GameRenderer only declares a field of it and draws no
 * gamepad background, so it has no members yet.
 */
public class GamepadBkgrES2 {
}
