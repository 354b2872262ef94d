/*
 * Pairs a local name with a remote name as two read-only strings; as a plain class, instances
 * compare by identity.
 */
package com.garrolor.simplescana.common.data.transfer

class TransferFile(
	val localName: String,
	val remoteName: String
)
