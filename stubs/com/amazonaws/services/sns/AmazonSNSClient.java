/* Stand-in for the AWS SDK's AmazonSNSClient: platform endpoints of this process, one per application ARN and device token, with their attributes. */
package com.amazonaws.services.sns;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AmazonSNSClient {

	/** Endpoint ARN -> attributes; the service's state, shared by every client of the process. */
	private static final Map<String, Map<String, String>> ENDPOINTS = new HashMap<>();

	private final CognitoCachingCredentialsProvider credentialsProvider;

	public AmazonSNSClient(CognitoCachingCredentialsProvider credentialsProvider) {
		this.credentialsProvider = credentialsProvider;
	}

	/** The same application ARN and token give the same endpoint ARN; a new endpoint is enabled. */
	public CreatePlatformEndpointResult createPlatformEndpoint(CreatePlatformEndpointRequest request) {
		signIn();
		String token = request.getToken();
		String endpointArn = request.getPlatformApplicationArn().replace(":app/", ":endpoint/")
				+ "/" + UUID.nameUUIDFromBytes(token.getBytes(Charset.forName("UTF-8")));
		synchronized (ENDPOINTS) {
			if (!ENDPOINTS.containsKey(endpointArn)) {
				Map<String, String> attributes = new HashMap<>();
				attributes.put("Token", token);
				attributes.put("Enabled", "true");
				ENDPOINTS.put(endpointArn, attributes);
			}
		}
		return new CreatePlatformEndpointResult(endpointArn);
	}

	/** Unknown endpoint: InvalidParameterException. */
	public void setEndpointAttributes(SetEndpointAttributesRequest request) {
		signIn();
		synchronized (ENDPOINTS) {
			Map<String, String> attributes = ENDPOINTS.get(request.getEndpointArn());
			if (attributes == null) {
				throw new InvalidParameterException("Invalid parameter: EndpointArn Reason: No endpoint found for "
						+ request.getEndpointArn());
			}
			attributes.putAll(request.getAttributes());
		}
	}

	/** Like a signed request: a refused login token ends here with NotAuthorizedException. */
	private void signIn() {
		if (credentialsProvider != null) {
			credentialsProvider.getIdentityId();
		}
	}
}
