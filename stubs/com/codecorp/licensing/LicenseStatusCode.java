// Stand-in for the Code Corp Cortex decoder SDK: the result codes of a licence activation.
package com.codecorp.licensing;

public enum LicenseStatusCode {
    LicenseStatus_LicenseValid,
    LicenseStatus_LicenseExpiresInDays,
    LicenseStatus_LicenseActivated,
    LicenseStatus_LicenseExpired,
    LicenseStatus_LicenseInvalid,
    LicenseStatus_LicenseNotFound,
    LicenseStatus_LicenseMismatch,
    LicenseStatus_LicenseCountExceeded,
    LicenseStatus_LicenseNetworkNotAvailable,
    LicenseStatus_LicenseServerNotAvailable,
    LicenseStatus_ExecutionCountExceeded
}
