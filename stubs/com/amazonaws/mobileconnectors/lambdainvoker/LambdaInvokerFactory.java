/* Stand-in for the AWS SDK's LambdaInvokerFactory: builds a proxy whose @LambdaFunction methods are answered by the in-process stand-in backend. */
package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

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

	public <T> T build(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						String functionName = method.getAnnotation(LambdaFunction.class).functionName();

						// Like a signed request, a call needs the caller's identity: a refused
						// login token ends here with NotAuthorizedException.
						provider.getIdentityId();

						Gson gson = new Gson();
						String answer = Backend.get().invoke(functionName, gson.toJson(args[0]));
						return gson.fromJson(answer, Object.class);
					}
				}));
	}
}
