/*
 * Outcome callbacks for a voucher code: error message, JSON result or cancellation.
 */
package com.bellelin.interfaces;

import org.json.JSONObject;

public interface OnVoucherCodeInteraction {
    void onError(String msg);
    void onSuccess(JSONObject jsonObject);
    void onCancel();
}
