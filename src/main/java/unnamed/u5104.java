package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class u5104 {
	// invokes the method on its caller's receiver with its caller's arguments
	public static Object invokeHook(Method method, Object receiver, Object[] args)
			throws IllegalAccessException, InvocationTargetException {
		return method.invoke(receiver, args);
	}
}
