package edu.welmetec.htw.cg.Exercise5.tests;

import static net.bytebuddy.matcher.ElementMatchers.any;
import static net.bytebuddy.matcher.ElementMatchers.named;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL2;
import javax.media.opengl.GLContext;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.implementation.bind.annotation.AllArguments;
import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;

/**
 * A GL2 that records every call and answers with zeros, made current through a GLContext so that
 * GLU's calls reach it too. It is generated with Byte Buddy: java.lang.reflect.Proxy can't
 * implement GL2, as its class for 2280 methods exceeds the JVM's method size limit.
 */
public class RecordingGL {
	final GL2 gl;
	private final List<Object[]> calls = new ArrayList<>();

	RecordingGL() throws Exception {
		// Every GL2 method goes to call(), which records it.
		gl = (GL2) new ByteBuddy().subclass(Object.class).implement(GL2.class).method(any())
				.intercept(MethodDelegation.to(this)).make().load(GL2.class.getClassLoader())
				.getLoaded().getDeclaredConstructor().newInstance();
		// This context answers getGL through call() as well, with the recording GL.
		GLContext context = new ByteBuddy().subclass(GLContext.class).method(named("getGL"))
				.intercept(MethodDelegation.to(this)).make().load(GLContext.class.getClassLoader())
				.getLoaded().getDeclaredConstructor().newInstance();
		// setCurrent is not public, so it is reached by reflection and invoked without an
		// instance.
		Method setCurrent = GLContext.class.getDeclaredMethod("setCurrent", GLContext.class);
		setCurrent.setAccessible(true);
		setCurrent.invoke(null, context);
	}

	@RuntimeType
	public Object call(@Origin(cache = false) Method method, @AllArguments Object[] args) {
		// getGL and its variants return the recorder itself and are not recorded.
		if (method.getName().startsWith("getGL")) {
			return gl;
		}
		calls.add(new Object[] {method.getName(), args});
		Class<?> type = method.getReturnType();
		// A one-element primitive array yields that type's zero, such as 0 or false; objects and
		// void get null.
		return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
	}

	/** The arguments of each call of this method, in order. */
	List<Object[]> args(String name) {
		// A name that was never called gives an empty list.
		List<Object[]> result = new ArrayList<>();
		for (Object[] call : calls) {
			if (call[0].equals(name)) {
				result.add((Object[]) call[1]);
			}
		}
		return result;
	}
}
