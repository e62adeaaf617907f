/*
 * Stand-in for the device's OpenGL ES 2.0 renderer (what libGDX's Android backend reaches
 * through AndroidGL20 on a phone). No machine here has a GL surface, so this GL20 draws
 * nothing but answers as a working GL does: shaders compile and programs link, programs
 * report no active attributes or uniforms (ShaderProgram then asks for locations by name,
 * which get fresh non-negative numbers), gen and create calls hand out fresh ids,
 * framebuffers are complete, glGetIntegerv answers sensible limits and the viewport.
 * Every other call draws nothing and answers 0.
 */
package com.badlogic.gdx.backends.android;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

public final class StandInGL20 implements InvocationHandler {
	private int nextId = 1;
	private final Map<String, Integer> locations = new HashMap<String, Integer>();
	private final Map<Integer, Integer> locationCounts = new HashMap<Integer, Integer>();

	private StandInGL20() {
	}

	/** A GL20 answering through a new stand-in. */
	public static GL20 create() {
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
				new StandInGL20());
	}

	@Override
	public synchronized Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "glGenTexture": case "glGenBuffer": case "glGenFramebuffer": case "glGenRenderbuffer":
		case "glCreateProgram": case "glCreateShader":
			return nextId++;
		case "glGenTextures": case "glGenBuffers": case "glGenFramebuffers": case "glGenRenderbuffers": {
			IntBuffer ids = (IntBuffer) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				ids.put(ids.position() + i, nextId++);
			}
			return null;
		}
		case "glCheckFramebufferStatus":
			return GL20.GL_FRAMEBUFFER_COMPLETE;
		case "glGetString":
			return (Integer) args[0] == GL20.GL_EXTENSIONS ? "" : "OpenGL ES 2.0 stand-in";
		case "glGetShaderInfoLog": case "glGetProgramInfoLog":
			return "";
		case "glGetShaderiv":
			put(args[2], (Integer) args[1] == GL20.GL_COMPILE_STATUS ? 1 : 0);
			return null;
		case "glGetProgramiv": {
			int pname = (Integer) args[1];
			put(args[2], pname == GL20.GL_LINK_STATUS || pname == GL20.GL_VALIDATE_STATUS ? 1 : 0);
			return null;
		}
		case "glGetIntegerv":
			getInteger((Integer) args[0], (IntBuffer) args[1]);
			return null;
		case "glGetAttribLocation": case "glGetUniformLocation":
			// Unlike a real driver, which answers -1 for a name the program does not actively use,
			// every name gets a location here, even a misspelled one. Attribute and uniform names
			// of one program draw on one shared counter starting at 0, so asking for attribute "a"
			// and then uniform "b" gives 0 and 1.
			return location((Integer) args[0], method.getName() + " " + args[1]);
		case "toString":
			return "StandInGL20";
		case "hashCode":
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == args[0];
		default:
			return zero(method.getReturnType());
		}
	}

	private static void put(Object buffer, int value) {
		IntBuffer params = (IntBuffer) buffer;
		params.put(params.position(), value);
	}

	private static void getInteger(int pname, IntBuffer params) {
		int pos = params.position();
		switch (pname) {
		case GL20.GL_VIEWPORT:
			params.put(pos, 0);
			params.put(pos + 1, 0);
			params.put(pos + 2, Gdx.graphics != null ? Gdx.graphics.getBackBufferWidth() : 0);
			params.put(pos + 3, Gdx.graphics != null ? Gdx.graphics.getBackBufferHeight() : 0);
			break;
		case GL20.GL_MAX_TEXTURE_SIZE:
			params.put(pos, 4096);
			break;
		case GL20.GL_MAX_TEXTURE_IMAGE_UNITS:
		case GL20.GL_MAX_VERTEX_ATTRIBS:
			params.put(pos, 16);
			break;
		// Every other integer query answers 0 here, where a real driver writes its own value.
		default:
			params.put(pos, 0);
			break;
		}
	}

	/** One location per program and name, handed out in order. */
	private int location(int program, String key) {
		Integer loc = locations.get(program + ":" + key);
		if (loc == null) {
			Integer count = locationCounts.get(program);
			loc = count == null ? 0 : count;
			locationCounts.put(program, loc + 1);
			locations.put(program + ":" + key, loc);
		}
		return loc;
	}

	private static Object zero(Class<?> type) {
		if (type == int.class) {
			return 0;
		} else if (type == boolean.class) {
			return false;
		} else if (type == float.class) {
			return 0f;
		}
		return null;
	}
}
