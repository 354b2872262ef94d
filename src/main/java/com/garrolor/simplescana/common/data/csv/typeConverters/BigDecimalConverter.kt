package com.garrolor.simplescana.common.data.csv.typeConverters

import com.garrolor.simplescana.common.data.TypeConverterInterface
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * A null format reads and writes the plain BigDecimal text form, independent of any locale.
 */
class BigDecimalConverter(val format: DecimalFormat? = null) : TypeConverterInterface<BigDecimal, String> {
    companion object {
        /**
         * German uses a comma as the decimal separator, so user input like "1,5" parses to 1.5.
         * Both keep up to 340 fraction digits (the most DecimalFormat allows), so writing a value
         * does not round it.
         */
        val german = BigDecimalConverter((NumberFormat.getInstance(Locale.GERMAN) as DecimalFormat).apply { maximumFractionDigits = 340 })
        val us = BigDecimalConverter((NumberFormat.getInstance(Locale.US) as DecimalFormat).apply { maximumFractionDigits = 340 })
        val intern get() = us
        val userinput get() = german
    }

    override fun toSelf(foreign: String): BigDecimal {
        if (format == null) return BigDecimal(foreign)
        // Without this flag parseObject yields Long or Double and the cast to BigDecimal fails.
        format.isParseBigDecimal = true
        return format.parseObject(foreign) as BigDecimal
    }

    override fun toForeign(self: BigDecimal): String {
        if (format == null) return self.toString()
        format.isParseBigDecimal = true
        return format.format(self)
    }
}
