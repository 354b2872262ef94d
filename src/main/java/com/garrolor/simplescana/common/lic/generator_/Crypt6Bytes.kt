/*
 * Encrypts and decrypts byte arrays in five rounds. Each round adds a per-round offset to every
 * byte, then moves the bits to new positions using the permutation held in a CryptModifier.
 * decrypt runs the inverse rounds over cm.mod in reverse order, so both sides must use the same
 * modifier. The bit helpers number bit j of byte i as index i*8+j, with the least significant bit
 * first.
 */
package com.garrolor.simplescana.common.lic.generator_

class Crypt6Bytes {

    companion object {

        protected fun modulo(value: Int, divisor: Int ): Int {
            var x = value

            if (x < 0) {
                // Wraps a negative value into range, e.g. modulo(-5, 256) gives 256 - 5 = 251.
                x = divisor - ((-x) % divisor)
            } else {
                x %= divisor
            }

            return x
        }


        protected fun rotation(value: Byte, rot: Int ): Byte {
            // Adds rot to the signed byte value and wraps the sum to 0..255, e.g. byte -6 plus 10
            // gives 4.
            return modulo(value + rot, 256).toByte()
        }

        protected fun toBitArray( x: ByteArray ): BooleanArray {
            val arr = BooleanArray(x.size * 8)

            for (i in x.indices) {
                for (j in 0 until 8) {
                    arr[i * 8 + j] = getBit(x[i], j)
                }
            }

            return arr
        }

        protected fun fromBitArray(arr: BooleanArray ): ByteArray {
            val x = ByteArray(arr.size / 8)

            for (i in x.indices) {
                var y = 0.toByte()

                for (j in 0 until 8) {
                    if (arr[i * 8 + j]) {
                        y = setBit(y, j)
                    }
                }

                x[i] = y
            }

            return x
        }

        /**
         * Reads cm.mod[0] through cm.mod[4], so mod needs at least five entries.
         */
        fun encrypt(data: ByteArray, cm: CryptModifier ): ByteArray {
            var data1 = en(data, cm.mod[0], cm)
            data1 = en(data1, cm.mod[1], cm)
            data1 = en(data1, cm.mod[2], cm)
            data1 = en(data1, cm.mod[3], cm)

            return en(data1, cm.mod[4], cm)
        }

        fun decrypt(data: ByteArray, cm: CryptModifier ): ByteArray {
            var data1 = de(data, cm.mod[4], cm)
            data1 = de(data1, cm.mod[3], cm)
            data1 = de(data1, cm.mod[2], cm)
            data1 = de(data1, cm.mod[1], cm)

            return de(data1, cm.mod[0], cm)
        }

        // Rotates every byte, then permutes the bits through hash48
        protected fun en(data: ByteArray, modifier: Int, cm: CryptModifier ): ByteArray {
            val x = data.copyOf()
            val y = x.copyOf()

            for (i in data.indices) {
                x[i] = rotation(y[i], modifier + 120)
            }

            val bits = toBitArray(x.copyOf())

            val shuffled = BooleanArray(bits.size)

            for (i in bits.indices) {
                // Bit i lands at hash48[(modifier*3 + i) mod n], so with modifier 2 and n = 48,
                // bit 0 moves to hash48[6]. hash48 needs one entry per bit, each a distinct bit
                // index.
                val k = modulo(modifier * 3 + i, bits.size)

                shuffled[cm.hash48[k].toInt()] = bits[i]
            }

            return fromBitArray(shuffled)
        }

        // Reverses en: undoes the bit permutation, then the byte rotation
        protected fun de(data: ByteArray, modifier: Int, cm: CryptModifier ): ByteArray {
            val x = data.copyOf()
            val y = x.copyOf()
            val bits = toBitArray(y)

            val unshuffled = BooleanArray(bits.size)

            for (i in bits.indices) {
                val k = modulo(modifier * 3 + i, bits.size)

                // Reads bit i back from the position en wrote it to, which inverts the
                // permutation.
                unshuffled[i] = bits[cm.hash48[k].toInt()]
            }

            val z = fromBitArray(unshuffled)
            val w = z.copyOf()

            for (i in data.indices) {
                // Subtracting the offset that en added restores the original bytes.
                z[i] = rotation(w[i], -120 - modifier)
            }

            return z
        }

        protected fun getBit(x: Byte, pos: Int ): Boolean {
            // True when setting bit pos leaves x unchanged, meaning the bit was already set.
            return x == (x.toInt() or (1 shl pos)).toByte()
        }

        protected fun setBit(x: Byte, pos: Int ): Byte {
            return (x.toInt() or (1 shl pos)).toByte()
        }

        protected fun xor(a: Byte, b: Byte ): Byte {
            return (a.toInt() xor b.toInt()).toByte()
        }

    }
}
