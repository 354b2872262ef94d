/*
 * Exception that keeps the command in triggeredByCmd alongside its message.
 */
package com.garrolor.simplescana.transfer.tanIP

class RxDenyException(val triggeredByCmd: String, message: String) :
    Exception(message)
