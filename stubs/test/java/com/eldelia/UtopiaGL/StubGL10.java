// Stand-in for the GL driver that a frame reads its pixels from: glReadPixels fills the buffer
// with one RGBA colour; every other call does nothing.
package com.eldelia.UtopiaGL;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class StubGL10
{
	public static GL10 create(final int rgba)
	{
		return (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) ->
		{
			if (method.getName().equals("glReadPixels"))
			{
				IntBuffer buffer = (IntBuffer)args[6];
				// Fills the buffer up to its limit and ignores size and format, unlike GL, which
				// writes width×height pixels.
				while (buffer.hasRemaining())
					buffer.put(rgba);
			}
			return null;
		});
	}
}
