/* Stand-in for the AWS SDK's Cognito Sync SyncConflict: only named as a type; the stand-in sync resolves every key itself (the device's value wins), so none is ever reported. */
package com.amazonaws.mobileconnectors.cognito;

public class SyncConflict {
}
