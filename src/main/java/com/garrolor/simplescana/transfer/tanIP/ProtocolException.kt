/*
 * Exception that carries only a message string.
 */
package com.garrolor.simplescana.transfer.tanIP

class ProtocolException(message: String) : Exception(message)
