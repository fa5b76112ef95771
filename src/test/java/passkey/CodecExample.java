/*
 * Builds two codecs with Robolectric's builders: a hardware video decoder offering VP9 at
 * 3840x2160 and AVC at 1920x1080, and a software-only AAC decoder. CodecInfoReaderTest reuses
 * videoDecoder and audioDecoder, so changing their names, formats or profiles changes that test's
 * expected strings. The test registers both codecs in ShadowMediaCodecList and walks every listed
 * codec against CodecInfoReader.supportedVideoMimeTypes. The audio decoder is therefore described
 * only by the final, deliberately mismatched call. Nothing is asserted; the output is meant to be
 * read.
 */
package passkey;

import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Does the device's part for describeCodec: adds codecs to Robolectric's codec list and prints
 * what describeCodec reports for each listed video MIME type, and for one MIME a codec lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class CodecExample {

    static MediaCodecInfo videoDecoder() {
        MediaFormat vp9 = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_VP9, 3840, 2160);
        // CodecInfoReaderTest expects maxFrameRateAdvertised=60.0, widthAlignment=16 and
        // heightAlignment=8 for this codec, and these two strings are the only place those values
        // are set.
        vp9.setString("frame-rate-range", "1-60");
        vp9.setString("alignment", "16x8");
        return MediaCodecInfoBuilder.newBuilder().setName("c2.device.video.decoder").setIsHardwareAccelerated(true).setCapabilities(
                capabilities(vp9, CodecProfileLevel.VP9Profile1, CodecProfileLevel.VP9Profile2),
                capabilities(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080), CodecProfileLevel.AVCProfileHigh)).build();
    }

    static MediaCodecInfo audioDecoder() {
        return MediaCodecInfoBuilder.newBuilder().setName("c2.device.aac.decoder").setIsSoftwareOnly(true).setCapabilities(
                capabilities(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2), CodecProfileLevel.AACObjectLC)).build();
    }

    private static MediaCodecInfo.CodecCapabilities capabilities(MediaFormat format, int... profiles) {
        // Every profile gets level 1, which is the level=1 in CodecInfoReaderTest's strings, and
        // the varargs order becomes the order of the reported profiles list.
        CodecProfileLevel[] levels = new CodecProfileLevel[profiles.length];
        for (int i = 0; i < profiles.length; i++) {
            levels[i] = new CodecProfileLevel();
            levels[i].profile = profiles[i];
            levels[i].level = 1;
        }
        // Only video MIME types get a color format; audio formats get none.
        boolean video = format.getString(MediaFormat.KEY_MIME).startsWith("video/");
        return CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setProfileLevels(levels)
                .setColorFormats(video ? new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible} : null).build();
    }

    @Test
    public void describeCodecs() {
        ShadowMediaCodecList.addCodec(videoDecoder());
        ShadowMediaCodecList.addCodec(audioDecoder());
        // Prints one description for each pair of a listed codec and a supported video MIME type
        // it offers, so a codec with two such types prints twice.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            for (String mime : CodecInfoReader.supportedVideoMimeTypes) {
                if (Arrays.asList(info.getSupportedTypes()).contains(mime)) {
                    System.out.println(CodecInfoReader.describeCodec(info, mime));
                }
            }
        }
        // AVC is not among the audio decoder's types; CodecInfoReaderTest's AV1 case shows that
        // such a call reports capabilityError instead of throwing.
        System.out.println(CodecInfoReader.describeCodec(audioDecoder(), MediaFormat.MIMETYPE_VIDEO_AVC));
    }
}
