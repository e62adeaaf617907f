/*
 * Stand-in for the device's OpenGL ES 2.0 renderer (what libGDX's Android backend reaches
 * through AndroidGL20 on a phone). No machine here has a GL surface, so this GL20 draws
 * nothing but answers as a working GL does: shaders compile and programs link, programs
 * report no active attributes or uniforms (ShaderProgram then asks for locations by name,
 * which get fresh non-negative numbers), gen and create calls hand out fresh ids,
 * framebuffers are complete, glGetIntegerv answers sensible limits and the viewport.
 */
package com.badlogic.gdx.backends.android;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

public class StandInGL20 implements GL20 {
	private int nextId = 1;
	private final Set<Integer> enabled = new HashSet<Integer>();
	private final Set<Integer> ids = new HashSet<Integer>();
	private final Map<String, Integer> locations = new HashMap<String, Integer>();

	private synchronized int newId() {
		int id = nextId++;
		ids.add(id);
		return id;
	}

	private synchronized boolean exists(int id) {
		return ids.contains(id);
	}

	private void fill(int n, IntBuffer buffer) {
		int pos = buffer.position();
		for (int i = 0; i < n; i++) {
			buffer.put(pos + i, newId());
		}
	}

	/** One location per program and name, handed out in order. */
	private synchronized int location(int program, String name) {
		String key = program + ":" + name;
		Integer loc = locations.get(key);
		if (loc == null) {
			int count = 0;
			for (String k : locations.keySet()) {
				if (k.startsWith(program + ":")) {
					count++;
				}
			}
			loc = count;
			locations.put(key, loc);
		}
		return loc;
	}

	@Override
	public int glGenTexture() {
		return newId();
	}

	@Override
	public void glGenTextures(int n, IntBuffer textures) {
		fill(n, textures);
	}

	@Override
	public int glGenBuffer() {
		return newId();
	}

	@Override
	public void glGenBuffers(int n, IntBuffer buffers) {
		fill(n, buffers);
	}

	@Override
	public int glGenFramebuffer() {
		return newId();
	}

	@Override
	public void glGenFramebuffers(int n, IntBuffer framebuffers) {
		fill(n, framebuffers);
	}

	@Override
	public int glGenRenderbuffer() {
		return newId();
	}

	@Override
	public void glGenRenderbuffers(int n, IntBuffer renderbuffers) {
		fill(n, renderbuffers);
	}

	@Override
	public int glCreateProgram() {
		return newId();
	}

	@Override
	public int glCreateShader(int type) {
		return newId();
	}

	@Override
	public int glGetError() {
		return GL_NO_ERROR;
	}

	@Override
	public int glCheckFramebufferStatus(int target) {
		return GL_FRAMEBUFFER_COMPLETE;
	}

	@Override
	public String glGetString(int name) {
		switch (name) {
		case GL_VENDOR:
			return "stand-in";
		case GL_RENDERER:
			return "stand-in GL20 (draws nothing)";
		case GL_VERSION:
			return "OpenGL ES 2.0 stand-in";
		case GL_SHADING_LANGUAGE_VERSION:
			return "OpenGL ES GLSL ES 1.00";
		case GL_EXTENSIONS:
			return "";
		default:
			return null;
		}
	}

	@Override
	public void glGetIntegerv(int pname, IntBuffer params) {
		int pos = params.position();
		switch (pname) {
		case GL_VIEWPORT:
			params.put(pos, 0);
			params.put(pos + 1, 0);
			params.put(pos + 2, Gdx.graphics != null ? Gdx.graphics.getBackBufferWidth() : 0);
			params.put(pos + 3, Gdx.graphics != null ? Gdx.graphics.getBackBufferHeight() : 0);
			break;
		case GL_MAX_TEXTURE_SIZE:
		case GL_MAX_RENDERBUFFER_SIZE:
			params.put(pos, 4096);
			break;
		case GL_MAX_TEXTURE_IMAGE_UNITS:
		case GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
		case GL_MAX_VERTEX_ATTRIBS:
			params.put(pos, 16);
			break;
		case GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS:
			params.put(pos, 8);
			break;
		case GL_MAX_VERTEX_UNIFORM_VECTORS:
			params.put(pos, 256);
			break;
		case GL_MAX_FRAGMENT_UNIFORM_VECTORS:
		case GL_MAX_VARYING_VECTORS:
			params.put(pos, 64);
			break;
		case GL_MAX_VIEWPORT_DIMS:
			params.put(pos, 4096);
			params.put(pos + 1, 4096);
			break;
		case GL_RED_BITS:
		case GL_GREEN_BITS:
		case GL_BLUE_BITS:
		case GL_ALPHA_BITS:
		case GL_STENCIL_BITS:
			params.put(pos, 8);
			break;
		case GL_DEPTH_BITS:
			params.put(pos, 16);
			break;
		default:
			params.put(pos, 0);
			break;
		}
	}

	@Override
	public void glGetFloatv(int pname, FloatBuffer params) {
		params.put(params.position(), pname == GL_ALIASED_LINE_WIDTH_RANGE || pname == GL_LINE_WIDTH ? 1f : 0f);
	}

	@Override
	public void glGetBooleanv(int pname, Buffer params) {
	}

	@Override
	public void glGetShaderiv(int shader, int pname, IntBuffer params) {
		int value;
		switch (pname) {
		case GL_COMPILE_STATUS:
			value = 1;
			break;
		case GL_SHADER_TYPE:
			value = GL_VERTEX_SHADER;
			break;
		default:
			value = 0; // DELETE_STATUS, INFO_LOG_LENGTH, SHADER_SOURCE_LENGTH
			break;
		}
		params.put(params.position(), value);
	}

	@Override
	public void glGetProgramiv(int program, int pname, IntBuffer params) {
		int value;
		switch (pname) {
		case GL_LINK_STATUS:
		case GL_VALIDATE_STATUS:
			value = 1;
			break;
		case GL_ATTACHED_SHADERS:
			value = 2;
			break;
		default:
			value = 0; // ACTIVE_ATTRIBUTES, ACTIVE_UNIFORMS, their max lengths, INFO_LOG_LENGTH, DELETE_STATUS
			break;
		}
		params.put(params.position(), value);
	}

	@Override
	public String glGetShaderInfoLog(int shader) {
		return "";
	}

	@Override
	public String glGetProgramInfoLog(int program) {
		return "";
	}

	@Override
	public void glGetShaderPrecisionFormat(int shadertype, int precisiontype, IntBuffer range, IntBuffer precision) {
		range.put(range.position(), 127);
		range.put(range.position() + 1, 127);
		precision.put(precision.position(), 23);
	}

	@Override
	public String glGetActiveAttrib(int program, int index, IntBuffer size, IntBuffer type) {
		size.put(size.position(), 1);
		type.put(type.position(), GL_FLOAT_VEC4);
		return "a_attribute" + index;
	}

	@Override
	public String glGetActiveUniform(int program, int index, IntBuffer size, IntBuffer type) {
		size.put(size.position(), 1);
		type.put(type.position(), GL_FLOAT_VEC4);
		return "u_uniform" + index;
	}

	@Override
	public int glGetAttribLocation(int program, String name) {
		return location(program, "attribute " + name);
	}

	@Override
	public int glGetUniformLocation(int program, String name) {
		return location(program, "uniform " + name);
	}

	@Override
	public synchronized void glEnable(int cap) {
		enabled.add(cap);
	}

	@Override
	public synchronized void glDisable(int cap) {
		enabled.remove(cap);
	}

	@Override
	public synchronized boolean glIsEnabled(int cap) {
		return enabled.contains(cap);
	}

	@Override
	public boolean glIsBuffer(int buffer) {
		return exists(buffer);
	}

	@Override
	public boolean glIsFramebuffer(int framebuffer) {
		return exists(framebuffer);
	}

	@Override
	public boolean glIsProgram(int program) {
		return exists(program);
	}

	@Override
	public boolean glIsRenderbuffer(int renderbuffer) {
		return exists(renderbuffer);
	}

	@Override
	public boolean glIsShader(int shader) {
		return exists(shader);
	}

	@Override
	public boolean glIsTexture(int texture) {
		return exists(texture);
	}

	// Everything below changes GL state that nothing reads back here, or draws: no-ops.

	@Override
	public void glActiveTexture(int p0) {
	}

	@Override
	public void glBindTexture(int p0, int p1) {
	}

	@Override
	public void glBlendFunc(int p0, int p1) {
	}

	@Override
	public void glClear(int p0) {
	}

	@Override
	public void glClearColor(float p0, float p1, float p2, float p3) {
	}

	@Override
	public void glClearDepthf(float p0) {
	}

	@Override
	public void glClearStencil(int p0) {
	}

	@Override
	public void glColorMask(boolean p0, boolean p1, boolean p2, boolean p3) {
	}

	@Override
	public void glCompressedTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, Buffer p7) {
	}

	@Override
	public void glCompressedTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {
	}

	@Override
	public void glCopyTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {
	}

	@Override
	public void glCopyTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {
	}

	@Override
	public void glCullFace(int p0) {
	}

	@Override
	public void glDeleteTextures(int p0, IntBuffer p1) {
	}

	@Override
	public void glDeleteTexture(int p0) {
	}

	@Override
	public void glDepthFunc(int p0) {
	}

	@Override
	public void glDepthMask(boolean p0) {
	}

	@Override
	public void glDepthRangef(float p0, float p1) {
	}

	@Override
	public void glDrawArrays(int p0, int p1, int p2) {
	}

	@Override
	public void glDrawElements(int p0, int p1, int p2, Buffer p3) {
	}

	@Override
	public void glFinish() {
	}

	@Override
	public void glFlush() {
	}

	@Override
	public void glFrontFace(int p0) {
	}

	@Override
	public void glHint(int p0, int p1) {
	}

	@Override
	public void glLineWidth(float p0) {
	}

	@Override
	public void glPixelStorei(int p0, int p1) {
	}

	@Override
	public void glPolygonOffset(float p0, float p1) {
	}

	@Override
	public void glReadPixels(int p0, int p1, int p2, int p3, int p4, int p5, Buffer p6) {
	}

	@Override
	public void glScissor(int p0, int p1, int p2, int p3) {
	}

	@Override
	public void glStencilFunc(int p0, int p1, int p2) {
	}

	@Override
	public void glStencilMask(int p0) {
	}

	@Override
	public void glStencilOp(int p0, int p1, int p2) {
	}

	@Override
	public void glTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {
	}

	@Override
	public void glTexParameterf(int p0, int p1, float p2) {
	}

	@Override
	public void glTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {
	}

	@Override
	public void glViewport(int p0, int p1, int p2, int p3) {
	}

	@Override
	public void glAttachShader(int p0, int p1) {
	}

	@Override
	public void glBindAttribLocation(int p0, int p1, String p2) {
	}

	@Override
	public void glBindBuffer(int p0, int p1) {
	}

	@Override
	public void glBindFramebuffer(int p0, int p1) {
	}

	@Override
	public void glBindRenderbuffer(int p0, int p1) {
	}

	@Override
	public void glBlendColor(float p0, float p1, float p2, float p3) {
	}

	@Override
	public void glBlendEquation(int p0) {
	}

	@Override
	public void glBlendEquationSeparate(int p0, int p1) {
	}

	@Override
	public void glBlendFuncSeparate(int p0, int p1, int p2, int p3) {
	}

	@Override
	public void glBufferData(int p0, int p1, Buffer p2, int p3) {
	}

	@Override
	public void glBufferSubData(int p0, int p1, int p2, Buffer p3) {
	}

	@Override
	public void glCompileShader(int p0) {
	}

	@Override
	public void glDeleteBuffer(int p0) {
	}

	@Override
	public void glDeleteBuffers(int p0, IntBuffer p1) {
	}

	@Override
	public void glDeleteFramebuffer(int p0) {
	}

	@Override
	public void glDeleteFramebuffers(int p0, IntBuffer p1) {
	}

	@Override
	public void glDeleteProgram(int p0) {
	}

	@Override
	public void glDeleteRenderbuffer(int p0) {
	}

	@Override
	public void glDeleteRenderbuffers(int p0, IntBuffer p1) {
	}

	@Override
	public void glDeleteShader(int p0) {
	}

	@Override
	public void glDetachShader(int p0, int p1) {
	}

	@Override
	public void glDisableVertexAttribArray(int p0) {
	}

	@Override
	public void glDrawElements(int p0, int p1, int p2, int p3) {
	}

	@Override
	public void glEnableVertexAttribArray(int p0) {
	}

	@Override
	public void glFramebufferRenderbuffer(int p0, int p1, int p2, int p3) {
	}

	@Override
	public void glFramebufferTexture2D(int p0, int p1, int p2, int p3, int p4) {
	}

	@Override
	public void glGenerateMipmap(int p0) {
	}

	@Override
	public void glGetAttachedShaders(int p0, int p1, Buffer p2, IntBuffer p3) {
	}

	@Override
	public void glGetBufferParameteriv(int p0, int p1, IntBuffer p2) {
	}

	@Override
	public void glGetFramebufferAttachmentParameteriv(int p0, int p1, int p2, IntBuffer p3) {
	}

	@Override
	public void glGetRenderbufferParameteriv(int p0, int p1, IntBuffer p2) {
	}

	@Override
	public void glGetTexParameterfv(int p0, int p1, FloatBuffer p2) {
	}

	@Override
	public void glGetTexParameteriv(int p0, int p1, IntBuffer p2) {
	}

	@Override
	public void glGetUniformfv(int p0, int p1, FloatBuffer p2) {
	}

	@Override
	public void glGetUniformiv(int p0, int p1, IntBuffer p2) {
	}

	@Override
	public void glGetVertexAttribfv(int p0, int p1, FloatBuffer p2) {
	}

	@Override
	public void glGetVertexAttribiv(int p0, int p1, IntBuffer p2) {
	}

	@Override
	public void glGetVertexAttribPointerv(int p0, int p1, Buffer p2) {
	}

	@Override
	public void glLinkProgram(int p0) {
	}

	@Override
	public void glReleaseShaderCompiler() {
	}

	@Override
	public void glRenderbufferStorage(int p0, int p1, int p2, int p3) {
	}

	@Override
	public void glSampleCoverage(float p0, boolean p1) {
	}

	@Override
	public void glShaderBinary(int p0, IntBuffer p1, int p2, Buffer p3, int p4) {
	}

	@Override
	public void glShaderSource(int p0, String p1) {
	}

	@Override
	public void glStencilFuncSeparate(int p0, int p1, int p2, int p3) {
	}

	@Override
	public void glStencilMaskSeparate(int p0, int p1) {
	}

	@Override
	public void glStencilOpSeparate(int p0, int p1, int p2, int p3) {
	}

	@Override
	public void glTexParameterfv(int p0, int p1, FloatBuffer p2) {
	}

	@Override
	public void glTexParameteri(int p0, int p1, int p2) {
	}

	@Override
	public void glTexParameteriv(int p0, int p1, IntBuffer p2) {
	}

	@Override
	public void glUniform1f(int p0, float p1) {
	}

	@Override
	public void glUniform1fv(int p0, int p1, FloatBuffer p2) {
	}

	@Override
	public void glUniform1fv(int p0, int p1, float[] p2, int p3) {
	}

	@Override
	public void glUniform1i(int p0, int p1) {
	}

	@Override
	public void glUniform1iv(int p0, int p1, IntBuffer p2) {
	}

	@Override
	public void glUniform1iv(int p0, int p1, int[] p2, int p3) {
	}

	@Override
	public void glUniform2f(int p0, float p1, float p2) {
	}

	@Override
	public void glUniform2fv(int p0, int p1, FloatBuffer p2) {
	}

	@Override
	public void glUniform2fv(int p0, int p1, float[] p2, int p3) {
	}

	@Override
	public void glUniform2i(int p0, int p1, int p2) {
	}

	@Override
	public void glUniform2iv(int p0, int p1, IntBuffer p2) {
	}

	@Override
	public void glUniform2iv(int p0, int p1, int[] p2, int p3) {
	}

	@Override
	public void glUniform3f(int p0, float p1, float p2, float p3) {
	}

	@Override
	public void glUniform3fv(int p0, int p1, FloatBuffer p2) {
	}

	@Override
	public void glUniform3fv(int p0, int p1, float[] p2, int p3) {
	}

	@Override
	public void glUniform3i(int p0, int p1, int p2, int p3) {
	}

	@Override
	public void glUniform3iv(int p0, int p1, IntBuffer p2) {
	}

	@Override
	public void glUniform3iv(int p0, int p1, int[] p2, int p3) {
	}

	@Override
	public void glUniform4f(int p0, float p1, float p2, float p3, float p4) {
	}

	@Override
	public void glUniform4fv(int p0, int p1, FloatBuffer p2) {
	}

	@Override
	public void glUniform4fv(int p0, int p1, float[] p2, int p3) {
	}

	@Override
	public void glUniform4i(int p0, int p1, int p2, int p3, int p4) {
	}

	@Override
	public void glUniform4iv(int p0, int p1, IntBuffer p2) {
	}

	@Override
	public void glUniform4iv(int p0, int p1, int[] p2, int p3) {
	}

	@Override
	public void glUniformMatrix2fv(int p0, int p1, boolean p2, FloatBuffer p3) {
	}

	@Override
	public void glUniformMatrix2fv(int p0, int p1, boolean p2, float[] p3, int p4) {
	}

	@Override
	public void glUniformMatrix3fv(int p0, int p1, boolean p2, FloatBuffer p3) {
	}

	@Override
	public void glUniformMatrix3fv(int p0, int p1, boolean p2, float[] p3, int p4) {
	}

	@Override
	public void glUniformMatrix4fv(int p0, int p1, boolean p2, FloatBuffer p3) {
	}

	@Override
	public void glUniformMatrix4fv(int p0, int p1, boolean p2, float[] p3, int p4) {
	}

	@Override
	public void glUseProgram(int p0) {
	}

	@Override
	public void glValidateProgram(int p0) {
	}

	@Override
	public void glVertexAttrib1f(int p0, float p1) {
	}

	@Override
	public void glVertexAttrib1fv(int p0, FloatBuffer p1) {
	}

	@Override
	public void glVertexAttrib2f(int p0, float p1, float p2) {
	}

	@Override
	public void glVertexAttrib2fv(int p0, FloatBuffer p1) {
	}

	@Override
	public void glVertexAttrib3f(int p0, float p1, float p2, float p3) {
	}

	@Override
	public void glVertexAttrib3fv(int p0, FloatBuffer p1) {
	}

	@Override
	public void glVertexAttrib4f(int p0, float p1, float p2, float p3, float p4) {
	}

	@Override
	public void glVertexAttrib4fv(int p0, FloatBuffer p1) {
	}

	@Override
	public void glVertexAttribPointer(int p0, int p1, int p2, boolean p3, int p4, Buffer p5) {
	}

	@Override
	public void glVertexAttribPointer(int p0, int p1, int p2, boolean p3, int p4, int p5) {
	}
}
