/*
 * Evaluates a key once at construction. It finds the key's option byte and checks whether the key
 * matches LicenseInfo's company number, project number and device ID under Defaults.cm.
 */
package com.garrolor.simplescana.common.lic

class KeyInfo( val key:String) {
    public val option: Byte = Generator.getOption(key, Defaults.cm)
    public val optionIsValid: Boolean
        get() = (option != Generator.INVALID_OPTION)

    public val keyIsValid:Boolean = Generator.isValid(LicenseInfo.companyNrKey, LicenseInfo.projectNr, LicenseInfo.deviceID, key, Defaults.cm)
}
