// Stand-in for the Code Corp Cortex decoder SDK: the per-symbology decoder settings.
package com.codecorp.symbology;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Symbologies {
    // Callers make a new properties object for every call, so the flags live here, one per
    // symbology and flag, for the life of the process.
    private static final Map<String, Boolean> sFlags = new HashMap<>();

    private static synchronized boolean getFlag(String key) {
        Boolean value = sFlags.get(key);
        return value != null && value;
    }

    private static synchronized void setFlag(String key, boolean value) {
        sFlags.put(key, value);
    }

    /** A symbology that can be switched on and off; the flag is keyed by the class name. */
    public abstract static class EnabledProperties {
        public boolean isEnabled(Context context) {
            return getFlag(getClass().getSimpleName() + ".enabled");
        }

        public void setEnabled(Context context, boolean enabled) {
            setFlag(getClass().getSimpleName() + ".enabled", enabled);
        }
    }

    public static class QRProperties extends EnabledProperties {
        public boolean isModel1DecodingEnabled(Context context) {
            return getFlag("QRProperties.model1");
        }

        public void setModel1DecodingEnabled(Context context, boolean enabled) {
            setFlag("QRProperties.model1", enabled);
        }
    }

    public static class GS1DataBar14Properties extends EnabledProperties {
        public boolean isStackedDecodingEnabled(Context context) {
            return getFlag("GS1DataBar14Properties.stacked");
        }

        public void setStackedDecodingEnabled(Context context, boolean enabled) {
            setFlag("GS1DataBar14Properties.stacked", enabled);
        }

        public boolean isLimitedDecodingEnabled(Context context) {
            return getFlag("GS1DataBar14Properties.limited");
        }

        public void setLimitedDecodingEnabled(Context context, boolean enabled) {
            setFlag("GS1DataBar14Properties.limited", enabled);
        }

        public boolean isExpandedDecodingEnabled(Context context) {
            return getFlag("GS1DataBar14Properties.expanded");
        }

        public void setExpandedDecodingEnabled(Context context, boolean enabled) {
            setFlag("GS1DataBar14Properties.expanded", enabled);
        }

        public boolean isExpandedStackDecodingEnabled(Context context) {
            return getFlag("GS1DataBar14Properties.expandedStack");
        }

        public void setExpandedStackDecodingEnabled(Context context, boolean enabled) {
            setFlag("GS1DataBar14Properties.expandedStack", enabled);
        }

        public boolean getCcaDecodingEnabled() {
            return getFlag("GS1DataBar14Properties.cca");
        }

        public void setCcaDecodingEnabled(boolean enabled) {
            setFlag("GS1DataBar14Properties.cca", enabled);
        }

        public boolean getCcbDecodingEnabled() {
            return getFlag("GS1DataBar14Properties.ccb");
        }

        public void setCcbDecodingEnabled(boolean enabled) {
            setFlag("GS1DataBar14Properties.ccb", enabled);
        }

        public boolean getCccDecodingEnabled() {
            return getFlag("GS1DataBar14Properties.ccc");
        }

        public void setCccDecodingEnabled(boolean enabled) {
            setFlag("GS1DataBar14Properties.ccc", enabled);
        }
    }

    public static class CompositeCodeProperties {
        public boolean isCcaDecodingEnabled(Context context) {
            return getFlag("CompositeCodeProperties.cca");
        }

        public void setCcaDecodingEnabled(Context context, boolean enabled) {
            setFlag("CompositeCodeProperties.cca", enabled);
        }

        public boolean isCcbDecodingEnabled(Context context) {
            return getFlag("CompositeCodeProperties.ccb");
        }

        public void setCcbDecodingEnabled(Context context, boolean enabled) {
            setFlag("CompositeCodeProperties.ccb", enabled);
        }

        public boolean isCccDecodingEnabled(Context context) {
            return getFlag("CompositeCodeProperties.ccc");
        }

        public void setCccDecodingEnabled(Context context, boolean enabled) {
            setFlag("CompositeCodeProperties.ccc", enabled);
        }
    }

    public static class DataMatrixProperties extends EnabledProperties {}
    public static class AztecProperties extends EnabledProperties {}
    public static class MaxiCodeProperties extends EnabledProperties {}
    public static class PDF417Properties extends EnabledProperties {}
    public static class MicroPDF417Properties extends EnabledProperties {}
    public static class Code39Properties extends EnabledProperties {}
    public static class Interleaved2of5Properties extends EnabledProperties {}
    public static class CodabarProperties extends EnabledProperties {}
    public static class Code128Properties extends EnabledProperties {}
    public static class Code93Properties extends EnabledProperties {}
    public static class UPCAProperties extends EnabledProperties {}
    public static class UPCEProperties extends EnabledProperties {}
    public static class EAN13Properties extends EnabledProperties {}
    public static class EAN8Properties extends EnabledProperties {}
    public static class HanXinCodeProperties extends EnabledProperties {}
    public static class MicroQRProperties extends EnabledProperties {}
    public static class Code11Properties extends EnabledProperties {}
    public static class Code32Properties extends EnabledProperties {}
    public static class PlesseyProperties extends EnabledProperties {}
    public static class MSIPlesseyProperties extends EnabledProperties {}
    public static class TelepenProperties extends EnabledProperties {}
    public static class TriopticProperties extends EnabledProperties {}
    public static class Matrix2of5Properties extends EnabledProperties {}
    public static class Straight2of5Properties extends EnabledProperties {}
    public static class Code49Properties extends EnabledProperties {}
    public static class CodablockFProperties extends EnabledProperties {}
    public static class USPSPostnetProperties extends EnabledProperties {}
    public static class USPSPlanetProperties extends EnabledProperties {}
    public static class USPSIntelligentMailProperties extends EnabledProperties {}
    public static class AustraliaPostProperties extends EnabledProperties {}
    public static class DutchPostProperties extends EnabledProperties {}
    public static class JapanPostProperties extends EnabledProperties {}
    public static class RoyalMailProperties extends EnabledProperties {}
    public static class UPUProperties extends EnabledProperties {}
    public static class KoreaPostProperties extends EnabledProperties {}
    public static class HongKong2of5Properties extends EnabledProperties {}
    public static class NEC2of5Properties extends EnabledProperties {}
    public static class IATA2of5Properties extends EnabledProperties {}
    public static class CanadaPostProperties extends EnabledProperties {}
    public static class GridMatrixProperties extends EnabledProperties {}
    public static class DotCodeProperties extends EnabledProperties {}
}
