/* Stand-in for the AWS SDK's LambdaInvokerFactory: builds a proxy whose @LambdaFunction methods are answered by the in-process stand-in backend (brief, contract 3). */
package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.google.gson.Gson;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import standin.Backend;

public class LambdaInvokerFactory {

	private final CognitoCachingCredentialsProvider provider;

	public LambdaInvokerFactory(Context context, Regions region, CognitoCachingCredentialsProvider provider) {
		this.provider = provider;
	}

	public <T> T build(final Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getDeclaringClass() == Object.class) {
							return objectMethod(type, proxy, method, args);
						}
						LambdaFunction function = method.getAnnotation(LambdaFunction.class);
						if (function == null) {
							throw new UnsupportedOperationException("No @LambdaFunction on " + method.getName());
						}
						String functionName = function.functionName().isEmpty()
								? method.getName() : function.functionName();

						// Like a signed request, a call needs the caller's identity: a refused
						// login token ends here with NotAuthorizedException.
						if (provider != null) {
							provider.getIdentityId();
						}

						Gson gson = new Gson();
						String payload = gson.toJson(args == null || args.length == 0 ? null : args[0]);
						String answer;
						try {
							answer = Backend.get().invoke(functionName, payload);
						} catch (AmazonClientException e) {
							throw e;
						} catch (RuntimeException e) {
							// A function that fails unhandled answers with a function error.
							LambdaFunctionException error = new LambdaFunctionException(String.valueOf(e.getMessage()));
							error.initCause(e);
							throw error;
						}
						return gson.fromJson(answer, Object.class);
					}
				}));
	}

	private static Object objectMethod(Class<?> type, Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			default:
				return type.getName() + " invoker";
		}
	}
}
