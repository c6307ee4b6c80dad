/* Stand-in for the AWS SDK's Cognito Sync Record: only named as a type; no caller reads the updated records of a sync, so the stand-in sync reports none. */
package com.amazonaws.mobileconnectors.cognito;

public class Record {
}
