/*
 * Lookup tables for encoder and stream settings: each table is an insertion-ordered map from a
 * display label to the stored value as a string, with a parallel label array in the same order for
 * list widgets. Index functions turn a label into its list position, and label functions turn a
 * numeric setting back into its label by comparing the number's string form with the stored
 * values.
 */
package app.settings2;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class SettingsOptions {
    public static final String[] BITRATE_LABELS;
    /**
     * Initialized here, before the static block below runs, because field initializers and static
     * blocks execute in textual order.
     */
    public static final LinkedHashMap BITRATE_MAP = new LinkedHashMap();
    public static final String[] BUFFER_LABELS;
    public static final LinkedHashMap BUFFER_MAP;
    public static final String[] SAMPLE_RATE_LABELS;
    public static final LinkedHashMap SAMPLE_RATE_MAP;
    public static final String[] VBR_LABELS;
    public static final LinkedHashMap VBR_MAP;

    static {
        // StringBuilder.append of an int yields the same text as Integer.toString, so the value
        // for 128 Kbp/s is the string 128, which bitrateLabel(128) matches.
        BITRATE_MAP.put("8 Kbp/s", new StringBuilder().append(8).toString());
        BITRATE_MAP.put("16 Kbp/s", new StringBuilder().append(16).toString());
        BITRATE_MAP.put("24 Kbp/s", new StringBuilder().append(24).toString());
        BITRATE_MAP.put("32 Kbp/s", new StringBuilder().append(32).toString());
        BITRATE_MAP.put("40 Kbp/s", new StringBuilder().append(40).toString());
        BITRATE_MAP.put("48 Kbp/s", new StringBuilder().append(48).toString());
        BITRATE_MAP.put("56 Kbp/s", new StringBuilder().append(56).toString());
        BITRATE_MAP.put("64 Kbp/s", new StringBuilder().append(64).toString());
        BITRATE_MAP.put("80 Kbp/s", new StringBuilder().append(80).toString());
        BITRATE_MAP.put("96 Kbp/s", new StringBuilder().append(96).toString());
        BITRATE_MAP.put("112 Kbp/s", new StringBuilder().append(112).toString());
        BITRATE_MAP.put("128 Kbp/s", new StringBuilder().append(128).toString());
        BITRATE_MAP.put("144 Kbp/s", new StringBuilder().append(144).toString());
        BITRATE_MAP.put("160 Kbp/s", new StringBuilder().append(160).toString());
        BITRATE_MAP.put("192 Kbp/s", new StringBuilder().append(192).toString());
        BITRATE_MAP.put("224 Kbp/s", new StringBuilder().append(224).toString());
        BITRATE_MAP.put("256 Kbp/s", new StringBuilder().append(256).toString());
        BITRATE_MAP.put("320 Kbp/s", new StringBuilder().append(320).toString());
        // Built only after every put, since the array is a snapshot of the keys; toArray keeps
        // insertion order, so index i here matches bitrateIndex.
        BITRATE_LABELS = (String[])BITRATE_MAP.keySet().toArray(new String[0]);

        BUFFER_MAP = new LinkedHashMap();
        BUFFER_MAP.put("Buffer X 1", new StringBuilder().append(1).toString());
        BUFFER_MAP.put("Buffer X 2", new StringBuilder().append(2).toString());
        BUFFER_MAP.put("Buffer X 4", new StringBuilder().append(4).toString());
        BUFFER_MAP.put("Buffer X 8", new StringBuilder().append(8).toString());
        BUFFER_LABELS = (String[])BUFFER_MAP.keySet().toArray(new String[0]);

        VBR_MAP = new LinkedHashMap();
        // Float values are stored as Float.toString text, so 0.0F becomes 0.0 and 0.45F becomes
        // 0.45; vbrLabel compares using the same conversion.
        VBR_MAP.put("64 Kbit/s", new StringBuilder().append(0.0F).toString());
        VBR_MAP.put("80 Kbit/s", new StringBuilder().append(0.1F).toString());
        VBR_MAP.put("96 Kbit/s", new StringBuilder().append(0.2F).toString());
        VBR_MAP.put("112 Kbit/s", new StringBuilder().append(0.3F).toString());
        VBR_MAP.put("128 Kbit/s", new StringBuilder().append(0.4F).toString());
        VBR_MAP.put("144 Kbit/s", new StringBuilder().append(0.45F).toString());
        VBR_MAP.put("160 Kbit/s", new StringBuilder().append(0.5F).toString());
        VBR_MAP.put("192 Kbit/s", new StringBuilder().append(0.6F).toString());
        VBR_MAP.put("224 Kbit/s", new StringBuilder().append(0.7F).toString());
        VBR_MAP.put("256 Kbit/s", new StringBuilder().append(0.8F).toString());
        VBR_MAP.put("320 Kbit/s", new StringBuilder().append(0.9F).toString());
        VBR_LABELS = (String[])VBR_MAP.keySet().toArray(new String[0]);

        SAMPLE_RATE_MAP = new LinkedHashMap();
        // Labels and values are identical here, so the map only fixes the order.
        SAMPLE_RATE_MAP.put("8000", "8000");
        SAMPLE_RATE_MAP.put("11025", "11025");
        SAMPLE_RATE_MAP.put("16000", "16000");
        SAMPLE_RATE_MAP.put("22050", "22050");
        SAMPLE_RATE_MAP.put("44100", "44100");
        SAMPLE_RATE_LABELS = (String[])SAMPLE_RATE_MAP.keySet().toArray(new String[0]);
    }

    // Position of the label in the map, or the map size when it is absent.
    public static int bitrateIndex(String label) {
        int i = 0;
        Iterator iterator = BITRATE_MAP.entrySet().iterator();
        // compareTo returning 0 means the strings are equal; a null label throws
        // NullPointerException on the first comparison.
        while (iterator.hasNext() && label.compareTo((String)((Map.Entry)iterator.next()).getKey()) != 0) {
            i++;
        }
        return i;
    }

    public static String bitrateLabel(int bitrate) {
        for (Map.Entry entry : (Set<Map.Entry>) BITRATE_MAP.entrySet()) {
            // Scans in insertion order and returns the first label whose value matches; for
            // example, 128 gives 128 Kbp/s, while 100 matches nothing and yields an empty string.
            if (Integer.toString(bitrate).compareTo((String)entry.getValue()) == 0) {
                return (String)entry.getKey();
            }
        }
        return "";
    }

    public static int bufferIndex(String label) {
        int i = 0;
        Iterator iterator = BUFFER_MAP.entrySet().iterator();
        // Same scheme as bitrateIndex: Buffer X 4 gives 2, and an unknown label gives 4, the map
        // size.
        while (iterator.hasNext() && label.compareTo((String)((Map.Entry)iterator.next()).getKey()) != 0) {
            i++;
        }
        return i;
    }


    public static String bufferLabel(int multiplier) {
        for (Map.Entry entry : (Set<Map.Entry>) BUFFER_MAP.entrySet()) {
            // Only the multipliers 1, 2, 4 and 8 have labels; 3 yields an empty string.
            if (Integer.toString(multiplier).compareTo((String)entry.getValue()) == 0) {
                return (String)entry.getKey();
            }
        }
        return "";
    }


    public static String sampleRateLabel(int sampleRate) {
        for (Map.Entry entry : (Set<Map.Entry>) SAMPLE_RATE_MAP.entrySet()) {
            // Only the five listed rates have labels; 48000 yields an empty string.
            if (Integer.toString(sampleRate).compareTo((String)entry.getValue()) == 0) {
                return (String)entry.getKey();
            }
        }
        return "";
    }

    public static int vbrIndex(String label) {
        int i = 0;
        Iterator iterator = VBR_MAP.entrySet().iterator();
        // An unknown label yields 11, the number of VBR entries.
        while (iterator.hasNext() && label.compareTo((String)((Map.Entry)iterator.next()).getKey()) != 0) {
            i++;
        }
        return i;
    }

    public static String vbrLabel(float quality) {
        for (Map.Entry entry : (Set<Map.Entry>) VBR_MAP.entrySet()) {
            // Needs an exact float match: 0.45F finds 144 Kbit/s, but a value whose Float.toString
            // differs from every stored string, such as 0.55F, yields an empty string.
            if (Float.toString(quality).compareTo((String)entry.getValue()) == 0) {
                return (String)entry.getKey();
            }
        }
        return "";
    }


}
