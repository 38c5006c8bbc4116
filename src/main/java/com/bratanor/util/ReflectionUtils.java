/*
 * Looks up methods by reflection through a class and its superclasses, and invokes them through a
 * small builder that gathers parameter types and values in order.
 */
package com.bratanor.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtils {

	/**
	 * getDeclaredMethod covers non-public methods at each level, and the walk up through
	 * getSuperclass picks up inherited ones. Types must match exactly, so Integer.class does not
	 * match an int parameter.
	 */
	public static Method findMethod(Class<?> clz, String methodName, Class<?>... argsType) throws NoSuchMethodException {
		Class<?> curClz = clz;

		while (curClz != null) {
			try {
				return curClz.getDeclaredMethod(methodName, argsType);
			} catch (NoSuchMethodException e) {
				curClz = curClz.getSuperclass();
			}
		}
		throw new NoSuchMethodException();
	}

	public static class MethodInvoker {

		private final String					methodName;
		private final Object					instance;
		private boolean							isStatic;
		private Class<?>						targetClass;
		private List<Class<?>>			paramTypes;
		private List<Object>				paramValues;

		public MethodInvoker(Object instance, String methodName) {
			this.instance = instance;
			this.methodName = methodName;
			paramTypes = new ArrayList<>();
			paramValues = new ArrayList<>();
			targetClass = instance != null ? instance.getClass() : null;
		}

		/**
		 * invoke then passes a null receiver and searches staticClz instead of the instance's
		 * class.
		 */
		public MethodInvoker setStaticClass(Class<?> staticClz) {
			isStatic = true;
			targetClass = staticClz;
			return this;
		}

		/**
		 * The call order fixes the argument order, and clz is the declared parameter type used in
		 * the lookup.
		 */
		public <T> MethodInvoker addParameter(Class<T> clz, T paramValue) {
			paramTypes.add(clz);
			paramValues.add(paramValue);
			return this;
		}

		public Object invoke() throws Exception {
			Class<?> argTypes[] = new Class[paramTypes.size()];
			argTypes = paramTypes.toArray(argTypes);
			Method m = findMethod(targetClass, methodName, argTypes);
			Object args[] = paramValues.toArray();
			if (isStatic) {
				return m.invoke(null, args);
			} else {
				return m.invoke(instance, args);
			}
		}

	}
}
