/*
 * Robolectric tests of the media threads VideoDecodeThread, RecorderThread and AudioPlayerThread.
 * stream() encodes flat 320×240 pictures with the jcodec H.264 encoder and splits them into
 * start-code-prefixed units, which are fed to the decoder and the recorder. The recorded file is
 * read back with jcodec's MP4 demuxer. The audio test catches the PCM written to an 8000 Hz mono
 * AudioTrack through the Robolectric shadow.
 */
package com.alranix.cam.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alranix.cam.util.StoragePaths;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** SPS, PPS and an IDR unit, then P units, each with its start code, as the camera sends them. */
    static List<byte[]> stream(int pictures) {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        Picture pic = Picture.create(320, 240, ColorSpace.YUV420J);
        List<byte[]> units = new ArrayList<>();
        for (int f = 0; f < pictures; f++) {
            // Each picture gets a different flat luma level (-100, -60, -20, 20, 60 for five
            // pictures), so consecutive frames differ.
            Arrays.fill(pic.getPlaneData(0), (byte) (f * 40 - 100));
            ByteBuffer data = encoder.encodeFrame(pic, ByteBuffer.allocate(320 * 240 * 3)).getData();
            for (ByteBuffer nal : H264Utils.splitFrame(data)) {
                byte[] unit = new byte[nal.remaining() + 4];
                // Bytes 0 to 3 become the start code 00 00 00 01 in front of the unit.
                unit[3] = 1;
                nal.get(unit, 4, unit.length - 4);
                // Non-IDR slices (type 1) get the header byte 0x41, which is nal_ref_idc 2.
                if ((unit[4] & 0x1f) == 1) {
                    unit[4] = 0x41;
                }
                units.add(unit);
            }
        }
        return units;
    }

    @Test
    public void decoderDropsSlicesBeforeTheKeyUnitAndDecodesTheRest() throws Exception {
        List<byte[]> units = stream(5);
        VideoDecodeThread decoder = new VideoDecodeThread(320, 240);
        AtomicInteger decoded = new AtomicInteger();
        decoder.setFrameListener(decoded::incrementAndGet);
        // Units 3 and 4 are P slices fed before any key unit, and unit 0 is fed before the thread
        // runs. None of them may be queued.
        decoder.feed(units.get(3));
        decoder.feed(units.get(4));
        decoder.feed(units.get(0));
        assertEquals(0, decoder.frameQueue.size());
        decoder.start();
        // The thread now gets the PPS, the IDR unit and every P unit, since unit 0 was fed
        // earlier.
        for (byte[] unit : units.subList(1, units.size())) {
            decoder.feed(unit);
        }
        // An access unit delimiter (type 9) follows the last slice.
        decoder.feed(new byte[] {0, 0, 0, 1, 9});
        // Polls for up to 500 × 10 ms = 5 s, until the listener has been called once per unit in
        // the stream.
        for (int i = 0; i < 500 && decoded.get() < units.size(); i++) {
            Thread.sleep(10);
        }
        decoder.stopRunning();
        assertEquals(units.size(), decoded.get());
    }

    @Test
    public void recorderWritesAnMp4WithTheFramesAndNamesItsThumbnail() throws Exception {
        File videos = new File(StoragePaths.appRoot + "/ivdriver" + StoragePaths.videoDir);
        videos.mkdirs();
        for (File f : videos.listFiles()) {
            f.delete();
        }
        // Every unit is queued before start. One second later, stopRecording lets the thread
        // finish the file, and join waits up to 5 s.
        RecorderThread recorder = new RecorderThread("ivdriver", 0, 320, 240);
        for (byte[] unit : stream(5)) {
            recorder.addFrame(unit);
        }
        recorder.start();
        Thread.sleep(1000);
        recorder.stopRecording();
        recorder.join(5000);
        // The folder was emptied, so the only file is this recording.
        File mp4 = videos.listFiles()[0];
        assertEquals(mp4.getPath().replace(StoragePaths.videoDir, StoragePaths.thumbnailDir).replace(".mp4", ".png"),
            recorder.getThumbnailPath());
        DemuxerTrack track = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4)).getVideoTrack();
        // Five pictures give five frames, because the SPS and PPS units do not count as frames.
        // The first frame must be a key frame with data.
        assertEquals(5, track.getMeta().getTotalFrames());
        Packet first = track.nextFrame();
        assertTrue(first.isKeyFrame());
        assertTrue(first.getData().remaining() > 0);
    }

    @Test
    public void threadsStoppedBeforeTheyRunStillEnd() throws Exception {
        VideoDecodeThread decoder = new VideoDecodeThread(320, 240);
        RecorderThread recorder = new RecorderThread("ivdriver", 0, 320, 240);
        AudioPlayerThread player = new AudioPlayerThread();
        assertTrue(player.initTrack());
        // Each stop is called before start, and every thread must still exit within 5 s.
        decoder.stopRunning();
        recorder.stopRecording();
        player.stopPlayback();
        for (Thread thread : new Thread[] {decoder, recorder, player}) {
            thread.start();
            thread.join(5000);
            assertFalse(thread.getClass().getSimpleName(), thread.isAlive());
        }
    }

    @Test
    public void audioPlayerWritesImaDecodedPcm() throws Exception {
        AtomicReference<byte[]> written = new AtomicReference<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            if (format.getSampleRate() == 8000 && format.getChannelCount() == 1) {
                written.set(data);
            }
        });
        AudioPlayerThread player = new AudioPlayerThread();
        assertTrue(player.initTrack());
        player.start();
        // codes of 7 drive any decoder state to predictor 32767 and step index 88
        byte[] adpcm = new byte[32];
        Arrays.fill(adpcm, (byte) 0x77);
        // Bytes 30 and 31 hold the last four 4-bit codes, which decode to the samples in PCM bytes
        // 120 to 127 below.
        adpcm[30] = (byte) 0xF0;
        adpcm[31] = (byte) 0x84;
        player.enqueue(adpcm);
        // Polls for up to 5 s for the first 8000 Hz mono write.
        for (int i = 0; i < 500 && written.get() == null; i++) {
            Thread.sleep(10);
        }
        player.stopPlayback();
        byte[] pcm = written.get();
        // 32 bytes of 4-bit codes make 64 samples, written as 128 bytes of 16-bit PCM.
        assertEquals(128, pcm.length);
        // samples -28669, -24574, -28298, 2173, little-endian
        assertArrayEquals(new byte[] {3, -112, 2, -96, 118, -111, 125, 8}, Arrays.copyOfRange(pcm, 120, 128));
    }
}
