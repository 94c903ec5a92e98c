/*
 * Wraps an object so a method can be called on it by name and arguments, and wraps the result
 * again so calls can be chained. call derives a type for each argument. findMethod resolves a
 * Method through a process-wide cache keyed by class, name and argument types. invokeMethod makes
 * that method accessible and invokes it. Resolution first tries an exact signature up the class
 * hierarchy, then a looser search that treats null arguments as wildcards and primitives as their
 * wrappers. Failed lookups are cached too, so repeating a bad call fails without searching again.
 */
package com.meizu.gamesdk.online.reflect;

import android.util.Log;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;

public class ObjectReflector{
	private static final String TAG = ObjectReflector.class.getSimpleName();
	/**
	 * Shared by every instance and keyed by the string built in findMethod; a null value records a
	 * lookup that already failed.
	 */
	private static final HashMap<String,Method> mBestmatchMethodMap = new HashMap<String, Method>();
	/**
	 * Placeholder type for null arguments, matches any parameter type.
	 */
	static class NullMarker {
		private NullMarker() {
		}
    }
	
	private final Object target;
	private ObjectReflector(Object object) {
		this.target = object;
	}
	
	public static ObjectReflector wrap(Object object) {
		return new ObjectReflector(object);
	}
	
	/**
	 * Maps a primitive type to its wrapper so int and Integer can be compared as assignable, e.g.
	 * int.class becomes Integer.class; reference types and null pass through unchanged.
	 */
	private static Class<?> toWrapperClass(Class<?> clazz) {
		if (clazz == null) {
			return null;
		}
		if (clazz.isPrimitive()) {
			if (boolean.class == clazz) {
				return Boolean.class;
			} else if (int.class == clazz) {
				return Integer.class;
			} else if (long.class == clazz) {
				return Long.class;
			} else if (short.class == clazz) {
				return Short.class;
			} else if (byte.class == clazz) {
				return Byte.class;
			} else if (double.class == clazz) {
				return Double.class;
			} else if (float.class == clazz) {
				return Float.class;
			} else if (char.class == clazz) {
				return Character.class;
			} else if (void.class == clazz) {
				return Void.class;
			}
		}
		return clazz;
	}
	
	/**
	 * A void method yields the wrapped receiver itself, so calls can be chained; otherwise the
	 * return value is wrapped. Any failure, including an exception thrown by the invoked method,
	 * surfaces as ReflectException.
	 */
	private static ObjectReflector invokeMethod(Object object,Method method,Object... args) throws ReflectException {
		Object obj;
		try {
			if (method!=null) {
				if (method instanceof Member) {
					if ((!Modifier.isPublic(method.getModifiers())||
					   (!Modifier.isPublic(method.getDeclaringClass().getModifiers())))
					   && !method.isAccessible())
					{
						method.setAccessible(true);
					}
				}else if (!method.isAccessible()) {
					method.setAccessible(true);
				}
			}
			//invoke method
			if (method.getReturnType()==Void.TYPE) {
				method.invoke(object, args);
				obj = object;
			}else{
				obj = method.invoke(object, args);
			}
			return wrap(obj);
		} catch (Exception e) {
			throw new ReflectException(e);
		}
	}
	
	public final ObjectReflector call(String name,Object... args) throws ReflectException {
		Class<?> clazz = this.target.getClass();
		Class<?>[] types;
		if (args == null) {
			types = new Class[0];
		} else {
			types = new Class[args.length];
			for (int i = 0; i < args.length; i++) {
				Object obj = args[i];
				// Arguments arrive boxed, so an int argument yields Integer.class here; a null
				// gives NullMarker.class, which the loose search skips when comparing.
				types[i] = obj == null ? NullMarker.class : obj.getClass();
			}
		}
		try {
			Method method = findMethod(clazz, name, types);
			return invokeMethod(this.target, method, args);
		} catch (NoSuchMethodException e) {
			throw new ReflectException(e);
		}
	}
	
	private static Method findMethod(Class<?> clazz,String name,Class<?>... types) 
			throws NoSuchMethodException
	{
		// For arguments ("a", 3) and method run, the key is Foo's full name +
		// "#run(java.lang.String,java.lang.Integer)#bestmatch".
		final String mapKey = clazz.getName()+'#'+name+buildSignature(types)+"#bestmatch";
		// containsKey rather than get tells a cached failure, stored as null, apart from a key
		// never seen.
		if (mBestmatchMethodMap.containsKey(mapKey)) {
			Method method = mBestmatchMethodMap.get(mapKey);
			if (method==null) {
				throw new NoSuchMethodException(mapKey);
			}else {
				return method;
			}
		}
		
		try {
			Method method = findMethodInHierarchy(clazz, name, types);
			mBestmatchMethodMap.put(mapKey, method);
			return method;
		} catch (NoSuchMethodException e) {
			// The exact lookup fails whenever an argument type differs from the declared one, e.g.
			// Integer against an int parameter, or NullMarker for a null; searchMethod then
			// accepts assignable types.
			try {
				Method method2 = searchMethod(clazz, name, types);
				mBestmatchMethodMap.put(mapKey, method2);
				return method2;
			} catch (NoSuchMethodException e2) {
				mBestmatchMethodMap.put(mapKey, null);
				throw e;
			}
		}
	}
	
	private static String buildSignature(Class<?>... types) {
		boolean first = true;
		StringBuilder builder = new StringBuilder();
		builder.append('(');
		for (Class<?> clazz : types) {
			if (!first) {
				builder.append(',');
			}else {
				first = false;
			}
			if (clazz != null) {
				builder.append(clazz.getCanonicalName());
			}else {
				builder.append("null");
			}
		}
		builder.append(')');
		return builder.toString();
	}
	
	private static boolean isMatchingMethod(Method method, String name,Class<?>[] paramTypes) {
		boolean same = method.getName().equals(name);
		boolean match = false;
		if (same) {
			Class<?>[] methodParamTypes = method.getParameterTypes();
			if (methodParamTypes.length == paramTypes.length) {
				match = true;
				for (int i=0;i<paramTypes.length;i++) {
					// A null argument matches any parameter type, primitive ones included.
					if (paramTypes[i]==NullMarker.class) {
						continue;
					}
					// Both sides are boxed before the check, so a declared int accepts an Integer
					// argument and a declared Object accepts any argument.
					if (!(toWrapperClass(methodParamTypes[i])).isAssignableFrom(toWrapperClass(paramTypes[i]))) {
						match = false;
						break;
					}
				}
			}
		}
		return match;
	}
	
	private static Method searchMethod(Class<?> clazz,String name,Class<?>[] paramTypes)
			throws NoSuchMethodException
	{
		// Public methods, inherited ones included, are tried first; the first match in array order
		// wins, so when several overloads fit, the order reflection returns decides.
		for (Method method: clazz.getMethods()) {
			if (isMatchingMethod(method, name, paramTypes)) {
				return method;
			}
		}
		// Next, declared methods of any visibility, walking up the superclasses but stopping
		// before Object.
		do {
			for (Method method: clazz.getDeclaredMethods()) {
				if (isMatchingMethod(method, name, paramTypes)) {
					return method;
				}
			}
			clazz = clazz.getSuperclass();
		} while(clazz!=null&&!clazz.equals(Object.class));
		
		throw new NoSuchMethodException("No similar method "+
				name+" with params "+Arrays.toString(paramTypes)+
				" could be found on type "+clazz+".");
	}
	
	private static Method findMethodInHierarchy(Class<?> clazz,String name,Class<?>[] types)
			throws NoSuchMethodException
	{
		try {
			return clazz.getMethod(name, types);
		} catch (NoSuchMethodException e) {
			do {
				try {
					return clazz.getDeclaredMethod(name, types);
				} catch (NoSuchMethodException e2) {
					if (clazz.getSuperclass()==null||
							clazz.getSuperclass().equals(Object.class))
					{
						// Logs only at the top of the hierarchy; misses on lower classes are
						// silent.
						Log.w(TAG, "message :"+e2.toString());
					}
				}
				clazz = clazz.getSuperclass();
			} while(clazz!=null);
			
			throw new NoSuchMethodException();
		}
	}
	
	/**
	 * The cast is unchecked, so a wrong T shows up as ClassCastException where the result is used.
	 */
	public final <T> T getObject() {
		return (T)this.target;
	}
}
