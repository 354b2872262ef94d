// Stand-in for the Code Corp Cortex decoder SDK: receives the result of a licence activation.
package com.codecorp.licensing;

public interface LicenseCallback {
    void onActivationResult(LicenseStatusCode result);

    void onDeviceIDResult(int result, String deviceId);
}
