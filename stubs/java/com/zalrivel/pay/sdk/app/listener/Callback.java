// Billing stand-in for the JFPay SDK: it never pays. The listener of JFPaySdk.jfPayInit.
package com.zalrivel.pay.sdk.app.listener;

import android.os.Bundle;

public interface Callback {

    void onSuccess(Bundle bundle);

    void onFail(int errorCode, String errorMessage);

    void onCancel();
}
