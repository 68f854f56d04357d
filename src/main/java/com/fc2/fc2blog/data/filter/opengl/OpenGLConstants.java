/*
 * String keys naming the OpenGL option and whether to use it.
 */
package com.fc2.fc2blog.data.filter.opengl;

public class OpenGLConstants
{
	public static final String OPENGL = "opengl";
	public static final String USE_OPENGL = "use_opengl";
}
