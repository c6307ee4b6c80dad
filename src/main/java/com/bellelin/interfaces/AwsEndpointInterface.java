/*
 * Declares the Lambda functions the app can call, each named in its annotation with the PROD
 * qualifier. The AWS Mobile SDK's invoker factory turns such an interface into a proxy. Calling a
 * method invokes the named function with the argument serialized to JSON as the payload. An error
 * reported by the function surfaces as LambdaFunctionException. Several methods share one function
 * name and differ only in the argument type they send.
 */
package com.bellelin.interfaces;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.bellelin.models.TripSetupLambdaItem;
import com.bellelin.models.VehicleLambdaItem;

import java.util.HashMap;

/**
 * Contains {@link LambdaFunction} methods for invoking AWS Lambda functions.
 */
public interface AwsEndpointInterface {

    @LambdaFunction(functionName = "payment:PROD")
    Object braintreePayment(HashMap hashMap) throws LambdaFunctionException;

    @LambdaFunction(functionName = "notification:PROD")
    Object sendNotification(HashMap hm) throws LambdaFunctionException;


    @LambdaFunction(functionName = "ride-request:PROD")
    Object rideRequest(HashMap hashMap) throws LambdaFunctionException;

    @LambdaFunction(functionName = "booking:PROD")
    Object booking(HashMap hashMap) throws LambdaFunctionException;

    /**
     * Despite its method name, this invokes the trip-list function.
     */
    @LambdaFunction(functionName = "trip-list:PROD")
    Object cancelConfirmTrip(HashMap hashMap) throws LambdaFunctionException;

    /**
     * carsetup is reached through three methods: this overload taking a VehicleLambdaItem,
     * carSetupImage, and a carSetup overload taking a HashMap. Overload resolution picks the Java
     * method, but the function only sees the serialized argument.
     */
    @LambdaFunction(functionName = "carsetup:PROD")
    Object carSetup(VehicleLambdaItem vehicleLambdaItem) throws LambdaFunctionException;

    @LambdaFunction(functionName = "carsetup:PROD")
    Object carSetupImage(HashMap hashMap) throws LambdaFunctionException;

    @LambdaFunction(functionName = "carsetup:PROD")
    Object carSetup(HashMap hashMap) throws LambdaFunctionException;

    @LambdaFunction(functionName = "config-parameter:PROD")
    Object getDefaultConfig(HashMap hashMap) throws LambdaFunctionException;

    /**
     * getTripSetup and setTripSetup both target tripsetup and differ only in the argument type
     * sent as the payload.
     */
    @LambdaFunction(functionName = "tripsetup:PROD")
    Object getTripSetup(HashMap hashMap) throws LambdaFunctionException;

    @LambdaFunction(functionName = "tripsetup:PROD")
    Object setTripSetup(TripSetupLambdaItem item) throws LambdaFunctionException;

    @LambdaFunction(functionName = "voucher:PROD")
    Object claimVoucher(HashMap hashMap) throws LambdaFunctionException;

    @LambdaFunction(functionName = "get-user:PROD")
    Object getUser(HashMap hashMap) throws LambdaFunctionException;

    @LambdaFunction(functionName = "get-profile:PROD")
    Object getProfile(HashMap hashMap) throws LambdaFunctionException;

    @LambdaFunction(functionName = "get-trips:PROD")
    Object getUserTripData(HashMap hashMap) throws LambdaFunctionException;

    @LambdaFunction(functionName = "invoke-matcher:PROD")
    Object invokeMatcher(HashMap hashMap) throws LambdaFunctionException;

    @LambdaFunction(functionName = "calculate-route:PROD")
    Object getDistance(HashMap hashMap) throws LambdaFunctionException;

    @LambdaFunction(functionName = "transaction:PROD")
    Object getHistory(HashMap hashMap) throws LambdaFunctionException;

}
