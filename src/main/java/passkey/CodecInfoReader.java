/*
 * Describes what one media codec can do for one video MIME type as a flat map of plain values.
 * describeCodec reads the hardware and software-only flags on Android 10 (API 29) and later, then
 * the size, frame-rate and alignment limits and each profile/level pair the codec advertises,
 * naming each profile through profileName. The capability reads share one guarded block, so a
 * codec that rejects the type still yields a map with its name, the MIME type and a
 * capabilityError string. supportedVideoMimeTypes lists five video types: AVC, HEVC, VP9, VP8 and
 * AV1.
 */
package passkey;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class CodecInfoReader {
    public static final List<String> supportedVideoMimeTypes = CollectionsKt.listOf(new String[]{
            MediaFormat.MIMETYPE_VIDEO_AVC,
            MediaFormat.MIMETYPE_VIDEO_HEVC,
            MediaFormat.MIMETYPE_VIDEO_VP9,
            MediaFormat.MIMETYPE_VIDEO_VP8,
            MediaFormat.MIMETYPE_VIDEO_AV1
    });

    /**
     * Returns the same eleven keys on every call; a value that could not be read is null rather
     * than missing, and profiles holds only the entries read before any failure.
     */
    public static Map<String, Object> describeCodec(MediaCodecInfo mci, String mime) {
        Boolean isHardwareAccelerated;
        // These flags do not exist below API 29, so on older devices both are reported as null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isHardwareAccelerated = Boolean.valueOf(mci.isHardwareAccelerated());
        } else {
            isHardwareAccelerated = null;
        }
        Boolean isSoftwareOnly;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isSoftwareOnly = Boolean.valueOf(mci.isSoftwareOnly());
        } else {
            isSoftwareOnly = null;
        }
        List<Map<String, Object>> profiles = new ArrayList<>();
        Integer maxWidth = null;
        Integer maxHeight = null;
        Number maxFps = null;
        Integer wAlign = null;
        Integer hAlign = null;
        String capError = null;

        // Any failure stops collection; values read before it are still reported.
        try {
            // getCapabilitiesForType throws IllegalArgumentException when the codec does not
            // handle mime; the catch then leaves every capability field null and profiles empty.
            MediaCodecInfo.CodecCapabilities cc = mci.getCapabilitiesForType(mime);
            MediaCodecInfo.VideoCapabilities vc = cc.getVideoCapabilities();
            // A codec without video capabilities, such as an audio codec, leaves the five limits
            // null while its profiles are still listed.
            if (vc != null) {
                maxWidth = vc.getSupportedWidths().getUpper();
                maxHeight = vc.getSupportedHeights().getUpper();
                // The frame-rate range holds Integers, so the reported value is a whole number
                // turned into a Double, e.g. 60 becomes 60.0.
                maxFps = vc.getSupportedFrameRates().getUpper();
                wAlign = vc.getWidthAlignment();
                hAlign = vc.getHeightAlignment();
            }
            // Each entry keeps the raw profile and level flags beside the readable name.
            for (MediaCodecInfo.CodecProfileLevel pl : cc.profileLevels) {
                profiles.add(MapsKt.mapOf(
                        new Pair<>("profile", pl.profile),
                        new Pair<>("level", pl.level),
                        new Pair<>("name", profileName(mime, pl.profile))
                ));
            }
        } catch (Throwable t) {
            // Produces text such as "IllegalArgumentException: ..."; when the throwable has no
            // message the part after the colon reads "null".
            capError = t.getClass().getSimpleName() + ": " + t.getMessage();
        }

        // mapOf keeps insertion order and accepts null values, so absent capabilities appear as
        // null entries.
        return MapsKt.mapOf(
                new Pair<>("name", mci.getName()),
                new Pair<>("mime", mime),
                new Pair<>("hardwareAccelerated", isHardwareAccelerated),
                new Pair<>("softwareOnly", isSoftwareOnly),
                new Pair<>("maxWidth", maxWidth),
                new Pair<>("maxHeight", maxHeight),
                new Pair<>("maxFrameRateAdvertised", maxFps == null ? null : Double.valueOf(maxFps.intValue())),
                new Pair<>("widthAlignment", wAlign),
                new Pair<>("heightAlignment", hAlign),
                new Pair<>("profiles", profiles),
                new Pair<>("capabilityError", capError)
        );
    }

    /**
     * AVC, HEVC and VP9 get named cases; any other type falls back to "profile " plus the decimal
     * flag, e.g. a VP8 flag of 1 gives "profile 1".
     */
    public static String profileName(String mime, int profile) {
        // Profiles are MediaCodecInfo.CodecProfileLevel bit flags, not profile numbers: VP9
        // Profile 0 is 1 and Profile 3 is 8. The MIME match ignores case, and mime must not be
        // null.
        if (mime.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_VP9)) {
            switch (profile) {
                case MediaCodecInfo.CodecProfileLevel.VP9Profile0:
                    return "VP9 Profile 0 (4:2:0 8-bit)";
                case MediaCodecInfo.CodecProfileLevel.VP9Profile1:
                    return "VP9 Profile 1 (4:4:4 8-bit) ★ what we send";
                case MediaCodecInfo.CodecProfileLevel.VP9Profile2:
                    return "VP9 Profile 2 (4:2:0 10/12-bit)";
                case MediaCodecInfo.CodecProfileLevel.VP9Profile3:
                    return "VP9 Profile 3 (4:4:4 10/12-bit)";
                default:
                    // VP9 flags beyond the four listed, such as the HDR variants, come back as
                    // their decimal value.
                    return "VP9 profile " + profile;
            }
        }
        if (mime.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
            switch (profile) {
                case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
                    return "H.264 Baseline";
                case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
                    return "H.264 Main";
                case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh:
                    return "H.264 High";
                default:
                    // Unlisted AVC flags show the raw value, e.g. AVCProfileHigh10 (16) gives
                    // "H.264 profile 16".
                    return "H.264 profile " + profile;
            }
        }
        if (mime.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
            switch (profile) {
                case MediaCodecInfo.CodecProfileLevel.HEVCProfileMain:
                    return "HEVC Main";
                case MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10:
                    return "HEVC Main10";
                default:
                    return "HEVC profile " + profile;
            }
        }
        return "profile " + profile;
    }

}
