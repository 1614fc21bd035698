package sound.util.sound.mix;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the threads that mix decoded audio: 16-bit little-endian mono PCM at 16000 Hz
 * (32 bytes per millisecond). A subclass writes the mix in run(); startMix starts it and reports
 * to the MixListener, cacel stops it. The static helpers convert and mix PCM blocks.
 */
public abstract class AudioMixThread extends Thread {

    public interface MixListener {
        void onFinish();

        void onError();
    }

    public abstract void startMix(MixListener listener);

    public abstract void cacel();

    /**
     * Decodes any audio file (mp3, wav, ...) to the PCM these threads mix; true if it worked.
     */
    public static boolean decode(String inPath, String pcmPath) {
        // -y overwrites pcmPath. The output is raw s16le, one channel, 16000 Hz, the format the
        // rest of the class assumes.
        int rc = FFmpeg.execute(new String[]{"-y", "-i", inPath, "-f", "s16le", "-acodec", "pcm_s16le",
                "-ac", "1", "-ar", "16000", pcmPath});
        return rc == Config.RETURN_CODE_SUCCESS;
    }

    /**
     * The playing time of len bytes of PCM with the given bits per sample and sample rate (mono),
     * in milliseconds: 32000 bytes of 16-bit 16000 Hz audio give 1000.
     */
    public static double bytesToSeconds(long len, int bits, int rate) {
        // 48000 bytes at 16 bits and 16000 Hz give 48000 * 1000.0 / 32000 = 1500. bits / 8 is
        // integer division, so bits below 8 divide by zero and give Infinity.
        return len * 1000.0 / (rate * (bits / 8));
    }

    /** The RMS level (0 to 1) of the 16-bit PCM read from the stream. */
    public static float measurePower(InputStream is) throws IOException {
        // 16000 bytes fill at most 8000 samples. A read may return less, so only its first len / 2
        // samples count, and an odd final byte is skipped.
        byte[] buffer = new byte[16000];
        short[] samples = new short[8000];
        double sum = 0;
        long count = 0;
        int len;
        while ((len = is.read(buffer)) > 0) {
            toShorts(buffer, len, samples);
            for (int i = 0; i < len / 2; i++) {
                sum += (double) samples[i] * samples[i];
            }
            count += len / 2;
        }
        // A constant full-scale 32767 gives about 1.0. An empty stream gives 0 instead of dividing
        // by zero.
        return count == 0 ? 0 : (float) (Math.sqrt(sum / count) / 32768.0);
    }

    /** Reads len bytes of little-endian PCM into dst (len / 2 samples). */
    public static void toShorts(byte[] src, int len, short[] dst) {
        int n = Math.min(len / 2, dst.length);
        for (int i = 0; i < n; i++) {
            // The low byte is masked so it is not sign-extended; the high byte keeps its sign.
            // 0x34 then 0x12 give 0x1234.
            dst[i] = (short) ((src[2 * i] & 0xff) | (src[2 * i + 1] << 8));
        }
    }

    /** The samples as little-endian PCM bytes. */
    public static byte[] toBytes(short[] src) {
        // The inverse of toShorts: low byte first.
        byte[] dst = new byte[src.length * 2];
        for (int i = 0; i < src.length; i++) {
            dst[2 * i] = (byte) (src[i] & 0xff);
            dst[2 * i + 1] = (byte) ((src[i] >> 8) & 0xff);
        }
        return dst;
    }

    /**
     * The first len samples of a and b, each scaled by its ratio, added and clamped to the
     * 16-bit range.
     */
    public static short[] mix(short[] a, float aRatio, short[] b, float bRatio, int len) {
        short[] out = new short[len];
        for (int i = 0; i < len; i++) {
            // a and b need at least len samples. The sum is clamped instead of wrapping: 30000 +
            // 10000 at ratio 1 gives 32767, not a negative value.
            int v = (int) (a[i] * aRatio + b[i] * bRatio);
            if (v > 32767) {
                v = 32767;
            }
            if (v < -32768) {
                v = -32768;
            }
            out[i] = (short) v;
        }
        return out;
    }
}
