/*
 * Pins the exact toString of describeCodec's result for CodecExample's codecs, and the names
 * profileName gives. The expected strings fix the key order, null for every field that could not
 * be read, and profiles as a list of maps with profile, level and name. Any change to the fields,
 * their order or their formatting breaks these assertions.
 */
package passkey;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecInfoReaderTest {

    @Test
    public void describesAVideoCodecWithWholeFrameRateAndNamedProfiles() {
        // VP9Profile1 and VP9Profile2 are the constants 2 and 4, and only profile 2 carries the
        // marker; the frame rate is the upper end of the "1-60" range, given as a double.
        assertEquals("{name=c2.device.video.decoder, mime=video/x-vnd.on2.vp9, hardwareAccelerated=true, softwareOnly=false, maxWidth=3840, maxHeight=2160, "
                        + "maxFrameRateAdvertised=60.0, widthAlignment=16, heightAlignment=8, profiles=[{profile=2, level=1, name=VP9 Profile 1 (4:4:4 8-bit) ★ what we send}, "
                        + "{profile=4, level=1, name=VP9 Profile 2 (4:2:0 10/12-bit)}], capabilityError=null}",
                CodecInfoReader.describeCodec(CodecExample.videoDecoder(), MediaFormat.MIMETYPE_VIDEO_VP9).toString());
    }

    @Test
    public void anUnsupportedMimeSetsCapabilityErrorAndKeepsWhatWasRead() {
        // AV1 is absent from the codec's capabilities, so its name and flags are still reported,
        // sizes and rates are null, profiles are empty, and capabilityError shows the exception's
        // simple name and message.
        assertEquals("{name=c2.device.video.decoder, mime=video/av01, hardwareAccelerated=true, softwareOnly=false, maxWidth=null, maxHeight=null, "
                        + "maxFrameRateAdvertised=null, widthAlignment=null, heightAlignment=null, profiles=[], capabilityError=IllegalArgumentException: codec does not support type}",
                CodecInfoReader.describeCodec(CodecExample.videoDecoder(), MediaFormat.MIMETYPE_VIDEO_AV1).toString());
    }

    @Test
    public void anAudioCodecHasNoSizesButListsItsProfiles() {
        // AACObjectLC is 2, and AAC has no name table, so the name falls back to "profile 2".
        assertEquals("{name=c2.device.aac.decoder, mime=audio/mp4a-latm, hardwareAccelerated=false, softwareOnly=true, maxWidth=null, maxHeight=null, "
                        + "maxFrameRateAdvertised=null, widthAlignment=null, heightAlignment=null, profiles=[{profile=2, level=1, name=profile 2}], capabilityError=null}",
                CodecInfoReader.describeCodec(CodecExample.audioDecoder(), MediaFormat.MIMETYPE_AUDIO_AAC).toString());
    }

    @Test
    public void profileNamesFollowEachFamilyAndFallBackToTheRawConstant() {
        // The upper-case MIME still maps 8 to its VP9 name, so matching ignores case.
        assertEquals("VP9 Profile 3 (4:4:4 10/12-bit)", CodecInfoReader.profileName("VIDEO/X-VND.ON2.VP9", 8));
        // Constants outside a family's table fall back to the family's own form with the raw
        // number.
        assertEquals("VP9 profile 16", CodecInfoReader.profileName(MediaFormat.MIMETYPE_VIDEO_VP9, 16));
        assertEquals("H.264 Baseline", CodecInfoReader.profileName(MediaFormat.MIMETYPE_VIDEO_AVC, 1));
        assertEquals("H.264 profile 64", CodecInfoReader.profileName(MediaFormat.MIMETYPE_VIDEO_AVC, 64));
        assertEquals("HEVC Main10", CodecInfoReader.profileName(MediaFormat.MIMETYPE_VIDEO_HEVC, 2));
        assertEquals("HEVC profile 4", CodecInfoReader.profileName(MediaFormat.MIMETYPE_VIDEO_HEVC, 4));
        // VP8 has no family name, so the fallback is the bare "profile N".
        assertEquals("profile 4", CodecInfoReader.profileName(MediaFormat.MIMETYPE_VIDEO_VP8, 4));
    }
}
