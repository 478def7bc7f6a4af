/*
 * Plays PCM audio through an AudioTrack from a dedicated render thread, which also serves control
 * requests. Public calls such as audioCreate, audioStart and audioPause run under this object's
 * lock and post a RenderMessage to the thread's queue. If the thread is asleep they wake it
 * through native lock/wait/notify, then spin with Thread.yield until the thread marks the message
 * done. Between messages, while renderState is RS_PLAYING, the thread pulls bytes from native poll
 * into a direct buffer and writes them to the track; it sleeps when it has no message and no data
 * to write. renderState, the track holder and the thread's threadState are shared between caller
 * threads and the render thread.
 */
package com.zalvira.music.plugin.atrender;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zalvira.music.plugin.render.AudioRender;
import com.zalvira.music.sdk.util.AudioUtils;
import com.zalvira.music.tools.CircularByteBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

public class NewSaRender implements AudioRender {

    private static Logger logger = Logger.getLogger( NewSaRender.class.getSimpleName() );
    private AudioTrackHolder trackHolder = new AudioTrackHolder();

    private RenderThread renderThread;
    /**
     * Static, so it is shared by all instances; message ids appear only in log output.
     */
    public static int messageCounter = 1;

    public static enum MessageOp {
        OP_PLAY,
        OP_PAUSE,
        OP_STOP,
        OP_DESTROY,
        OP_CREATE,
        OP_CLEAR_BUFFER,
    }

    public static enum ThreadState {
        STATE_WORKING,
        STATE_WAITING
    }

    public static enum RenderState {
        RS_PLAYING,
        RS_PAUSE,
        RS_NO_INIT
    }
    /**
     * Written only on the render thread through setRenderState, and read by the callers' guards
     * and by updatePollingState. It stays RS_NO_INIT until a create succeeds, and returns to it
     * after a destroy or a failed native create.
     */
    private RenderState renderState = RenderState.RS_NO_INIT;

    private static final int NO_FLAGS = 0;
    private static final int FLAG_ONE = 1;


    public static Logger getLogger() {
        return logger;
    }


    /**
     * Holds the current AudioTrack and mirrors each change into AudioUtils.setAudioTrack.
     */
    public class AudioTrackHolder {

        private AudioTrack track;

        public void setTrack(AudioTrack track) {
            this.track = track;
            AudioUtils.setAudioTrack(track);
        }

        public AudioTrack getTrack() {
            return track;
        }
        /**
         * Throws NullPointerException when no track is set; in the code shown it runs only after
         * setTrack or behind processMessage's null-track guard.
         */
        public void releaseTrack() {
            getLogger().debug( "AudioTrackHolder reset." );
            track.release();
            track = null;
            AudioUtils.setAudioTrack(null);
        }
    }

    /**
     * These public static wrappers reach the private native methods and fields of the instance
     * passed in.
     */
    public static int pollBuffer(ByteBuffer buffer, int size ) {
        return poll( buffer, size );
    }

    public static int invokeNativeCreate( NewSaRender saRender, int sampleRate ,int channels, int sampleFormat ) {
        return saRender.native_audioCreate( sampleRate, channels, sampleFormat );
    }

    public static void invokeNativeNotify( NewSaRender saRender ) {
        saRender.native_notify();
    }

    public static void invokeNativeLock( NewSaRender saRender ) {
        saRender.native_lock();
    }

    public static void invokeNativeUnlock( NewSaRender saRender ) {
        saRender.native_unlock();
    }

    public static void invokeNativeWait( NewSaRender saRender ) {
        saRender.native_wait();
    }

    public static AudioTrackHolder getTrackHolder( NewSaRender saRender ) {
        return saRender.trackHolder;
    }

    public static RenderState getRenderState( NewSaRender saRender ) {
        return saRender.renderState;
    }

    public static RenderState setRenderState( NewSaRender saRender, RenderState state ) {
        return saRender.renderState = state;
    }

    public static void invokeNativeAudioStop( NewSaRender saRender ) {
        saRender.native_audioStop();
    }

    public static void invokeNativeAudioDestroy( NewSaRender saRender ) {
        saRender.native_audioDestroy();
    }

    public static void invokeNativeClearBuffer( NewSaRender saRender ) {
        saRender.native_clearBuffer();
    }

    /**
     * One request to the render thread; result is 0 on success and 1 on failure. Because result is
     * written before the volatile done, a caller that sees done also sees result.
     */
    public class RenderMessage {
        public MessageOp op;
        public int id;
        public volatile boolean done;
        public int result;

        public RenderMessage(MessageOp op) {
            this.op = op;
            this.id = messageCounter++;
        }
    }

    /**
     * Runs the message and feed loop in run(). Apart from the queue, only threadState and
     * destroyRequested are touched from caller threads; the request methods read or set them.
     */
    public class RenderThread extends Thread {
        public ConcurrentLinkedQueue<RenderMessage> messageQueue = new ConcurrentLinkedQueue<RenderMessage>();
        public boolean destroyRequested = false;
        private boolean feedPaused = true;
        public ThreadState threadState = ThreadState.STATE_WORKING;
        private int frameSize;
        private CircularByteBuffer circularBuffer;

        public RenderThread() {
            super( "AudioThread" );
        }

        /**
         * Writes one chunk to the track, first flushing whole frames held in circularBuffer; with
         * no track or an uninitialized one it returns at once and the data is dropped.
         */
        private void writeToTrack(byte[] datas, int offset, int length) {
            AudioTrack track = getTrackHolder( NewSaRender.this).getTrack();
            if (track == null) {
                return;
            }

            if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
                return;
            }

            int written = 0;
            int available = circularBuffer.getAvailable();
            if (available > 0) {
                // complete the partial frame left over from the previous write, then flush whole frames
                try {
                    // With frameSize 4 and 3 leftover bytes, 1 byte from datas completes the frame
                    // and offset and length move by 1; bufferSize then becomes (4/4)*4 = 4, and
                    // that frame goes to the track.
                    circularBuffer.getOutputStream().write( datas, offset, frameSize - available );
                } catch (IOException e) {
                    e.printStackTrace();
                }
                offset += frameSize - available;
                length -= frameSize - available;
                {
                    available = circularBuffer.getAvailable();
                    int readSize = 0;
                    int bufferSize = (available/frameSize)*frameSize;
                    byte[] buffer = new byte[bufferSize];
                    try {
                        readSize = circularBuffer.getInputStream().read(buffer);
                        if (readSize != bufferSize) {
                            getLogger().error("readSize="+readSize+", NOT equal to buffer.length="+bufferSize);
                        }
                        written = track.write(buffer, 0, bufferSize);
                        if (written != bufferSize) {
                            getLogger().error("written="+written+" not equal to buffer.lenght="+bufferSize);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }

            // Up to three write calls, each advancing offset and length by the count accepted; a
            // negative return, an AudioTrack error code, stops the loop.
            int loop = 3;

            while (length != 0 && loop > 0) {
                written = track.write(datas, offset, length);
                if (written < 0) {
                    getLogger().error("track.write failed, code=" + written);
                    break;
                }
                offset += written;
                length -= written;
                loop--;
            }
            // keep what the track did not accept for the next write
            if (loop == 0 && length > 0) {
                // For example, if three calls each accept 100 of 400 bytes, the last 100 bytes go
                // into circularBuffer.
                try {
                    circularBuffer.getOutputStream().write(datas, offset, length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void run() {
            getLogger().debug( "poll thread start." );
            // Audio priority lowers the chance of underruns while the thread feeds the track.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            // thread loop
            while (!(messageQueue.isEmpty() && destroyRequested)) {

                // Messages come before audio, one per iteration.
                RenderMessage message = messageQueue.poll();

                if (message != null) {
                    processMessage(message);
                } else {
                    // Re-read on every idle iteration, so a processed pause or stop stops the
                    // feeding at once.
                    updatePollingState();
                    if (feedPaused == false) {
                        // poll fills the direct buffer with up to bufferCapacity bytes and returns
                        // the count; after a write the loop continues without sleeping, so feeding
                        // goes on while data flows.
                        int size = pollBuffer( byteBuffer, bufferCapacity );
                        if (size > 0) {
                            // Copied out: a direct buffer has no backing array on every VM.
                            byte[] pcm = new byte[size];
                            ((ByteBuffer) byteBuffer.rewind()).get(pcm);
                            writeAudio(pcm, 0, size);
                            continue;
                        }
                    }

                    { // check again, before sleep, use native lock to keep atomic between checking status and sleep
                        invokeNativeLock( NewSaRender.this );
                        if (messageQueue.peek() == null ){
                            // going to sleep
                            getLogger().debug( "AudioThread going to sleep..." );

                            // threadState is set under the native lock before waiting. A requester
                            // that enqueues after the peek above and then takes the lock therefore
                            // sees STATE_WAITING and sends a notify.
                            threadState = ThreadState.STATE_WAITING;
                            invokeNativeWait( NewSaRender.this );
                            invokeNativeUnlock( NewSaRender.this );
                            getLogger().debug( "AudioThread await."  );

                            // After waking, the loop re-checks the queue on its next pass.
                            threadState = ThreadState.STATE_WORKING;
                        } else {
                            invokeNativeUnlock( NewSaRender.this );
                        }
                    }
                }
            }
            getLogger().debug( "poll thread exsit." );
        }

        /**
         * Feeding runs only in RS_PLAYING; RS_PAUSE and RS_NO_INIT both stop it.
         */
        public void updatePollingState() {
            if( getRenderState( NewSaRender.this  ) == RenderState.RS_PLAYING) {
                feedPaused = false;
            } else {
                feedPaused = true;
            }
        }

        /**
         * Every op except OP_CREATE needs an existing track; without one it logs and returns at
         * once.
         */
        public void processMessage(RenderMessage message) {

            getLogger().debug( "processMessage op : " + message.op + ", id=" + message.id );

            AudioTrack track = getTrackHolder( NewSaRender.this ).getTrack();
            boolean shouldReturn = false;
            switch (message.op) {
                case OP_CREATE:
                    break;
                default:
                    if (track == null) {
                        getLogger().error( "op : "
                                + message.op
                                + ", track is null!!!" );
                        shouldReturn = true;
                    }
                    break;
            }

            if (shouldReturn) {
                return ;
            }
            message.result = 0;
            switch (message.op) {
                case OP_CREATE : {
                    int channelPosition = AudioFormat.CHANNEL_OUT_STEREO;
                    int format = AudioFormat.ENCODING_PCM_16BIT;

                    // The format is fixed at 44100 Hz stereo 16-bit PCM, and the same rate and
                    // channel count are passed to native_audioCreate below.
                    int sampleRate = 44100;

                    int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelPosition, format);

                    // getMinBufferSize returns a negative error code for unsupported parameters;
                    // the floor of 8 keeps the size positive.
                    minBufferSize = Math.max(minBufferSize, 8);
                    AudioTrack newTrack = new AudioTrack(
                            AudioManager.STREAM_MUSIC,
                            sampleRate,
                            channelPosition,
                            format,
                            minBufferSize,
                            AudioTrack.MODE_STREAM);

                    // On failure the new track is released, result becomes 1 and renderState stays
                    // as it was.
                    if (newTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                        getLogger().error( "create AudioTrack Failed. state : "
                                + newTrack.getState() );
                        message.result = 1;
                        newTrack.release();
                        break;
                    }

                    // Each poll reads at most half the track's minimum buffer; for example, a
                    // minimum of 8192 bytes gives 4096.
                    bufferCapacity = minBufferSize/2;
                    byteBuffer = ByteBuffer.allocateDirect(bufferCapacity);
                    newTrack.play();
                    setRenderState( NewSaRender.this, RenderState.RS_PLAYING );

                    // Integer.SIZE/8 is 32/8 = 4 bytes, the size of one stereo 16-bit frame (2
                    // channels x 2 bytes), which writeToTrack uses for frame alignment.
                    frameSize = Integer.SIZE/8;
                    circularBuffer = new CircularByteBuffer( 12, false );
                    // The track is published before native create runs; if native create fails,
                    // the track is released and the state is reset to RS_NO_INIT.
                    getTrackHolder( NewSaRender.this).setTrack(newTrack);
                    int result = invokeNativeCreate( NewSaRender.this, 44100, 2, 2 );
                    if (result != 0) {
                        getLogger().error( "native_audioCreate failed." );
                        getTrackHolder( NewSaRender.this ).releaseTrack();
                        setRenderState( NewSaRender.this, RenderState.RS_NO_INIT );
                        message.result = 1;
                    }
                }
                break;
                case OP_PAUSE:{
                    // RS_PAUSE makes updatePollingState stop feeding, so no writes reach the
                    // paused track.
                    track.pause();
                    setRenderState( NewSaRender.this, RenderState.RS_PAUSE );
                }
                break;
                case OP_PLAY:{
                    track.play();
                    setRenderState( NewSaRender.this, RenderState.RS_PLAYING );
                }
                break;
                case OP_STOP:{
                    // Native stop runs first; then the track is paused, flushed of queued data and
                    // stopped. RS_PAUSE afterwards lets OP_PLAY restart it with play.
                    invokeNativeAudioStop( NewSaRender.this );
                    track.pause();
                    track.flush();
                    track.stop();
                    setRenderState( NewSaRender.this, RenderState.RS_PAUSE );
                }
                break;
                case OP_DESTROY:{
                    // The track is released before native destroy, and RS_NO_INIT afterwards makes
                    // the public methods refuse further requests until a new create.
                    getTrackHolder( NewSaRender.this ).releaseTrack();

                    invokeNativeAudioDestroy( NewSaRender.this );

                    setRenderState( NewSaRender.this, RenderState.RS_NO_INIT );
                }
                break;
                case OP_CLEAR_BUFFER:
                    invokeNativeClearBuffer( NewSaRender.this );
                    break;
                default:
                    getLogger().error( "processMessage unkonw op : " + message.op );
                    break;
            }
            // A thread whose create failed ends after this message.
            destroyRequested |= message.op == MessageOp.OP_CREATE && message.result != 0;
            message.done = true;
        }



        /**
         * Every request method uses the same handshake: enqueue, notify under the native lock only
         * if the thread reported STATE_WAITING, then spin on done. Enqueuing before taking the
         * lock pairs with the thread's locked re-check, so a wake-up is not lost.
         */
        public void requestClearBuffer() {
            RenderMessage message = new RenderMessage( MessageOp.OP_CLEAR_BUFFER );
            messageQueue.add(message);
            invokeNativeLock( NewSaRender.this );
            if (threadState == ThreadState.STATE_WAITING ) {
                invokeNativeNotify( NewSaRender.this );
            }
            invokeNativeUnlock( NewSaRender.this );

            while (!message.done) {
                Thread.yield();
            }
            getLogger().debug( "audioClearBuffer done." );
        }

        /**
         * Returns true only when both the AudioTrack and native create succeeded.
         */
        public boolean requestCreate() {
            RenderMessage message = new RenderMessage( MessageOp.OP_CREATE );
            getLogger().debug( "audioCreate, id=" + message.id );            messageQueue.add(message);
            invokeNativeLock( NewSaRender.this );
            if (threadState == ThreadState.STATE_WAITING ) {
                invokeNativeNotify( NewSaRender.this );
            }
            invokeNativeUnlock( NewSaRender.this );

            while (!message.done) {
                Thread.yield();
            }
            getLogger().debug( "audioCreate done." );
            return message.result==0;
        }

        /**
         * destroyRequested is set after enqueuing, so run exits only after this message is
         * processed; audioDestroy then joins the thread.
         */
        public void requestDestroy() {
            RenderMessage message = new RenderMessage( MessageOp.OP_DESTROY );
            messageQueue.add(message);
            destroyRequested = true;
            invokeNativeLock( NewSaRender.this );
            if (threadState == ThreadState.STATE_WAITING ) {
                invokeNativeNotify( NewSaRender.this );
            }
            invokeNativeUnlock( NewSaRender.this );
            while (!message.done) {
                Thread.yield();
            }
        }

        public void requestPlay() {
            RenderMessage message = new RenderMessage( MessageOp.OP_PLAY );
            messageQueue.add(message);
            invokeNativeLock( NewSaRender.this );
            if (threadState == ThreadState.STATE_WAITING ) {
                invokeNativeNotify( NewSaRender.this );
            }
            invokeNativeUnlock( NewSaRender.this );

            while (!message.done) {
                Thread.yield();
            }
            getLogger().debug( "audioStart done." );
        }

        public void requestPause() {
            RenderMessage message = new RenderMessage( MessageOp.OP_PAUSE );
            messageQueue.add(message);
            invokeNativeLock( NewSaRender.this );
            if (threadState == ThreadState.STATE_WAITING ) {
                invokeNativeNotify( NewSaRender.this );
            }
            invokeNativeUnlock( NewSaRender.this );

            while (!message.done) {
                Thread.yield();
            }
            getLogger().debug( "audioPause done." );
        }

        public void requestStop() {
            RenderMessage message = new RenderMessage( MessageOp.OP_STOP );

            getLogger().debug( "audioStop, id=" + message.id );

            messageQueue.add(message);

            invokeNativeLock( NewSaRender.this );
            if (threadState == ThreadState.STATE_WAITING ) {
                invokeNativeNotify( NewSaRender.this );
            }
            invokeNativeUnlock( NewSaRender.this );

            while (!message.done) {
                Thread.yield();
            }
            getLogger().debug( "audioStop done." );
        }

        public void writeAudio(byte[] datas, int offset, int length) {
            writeToTrack(datas, offset, length);
        }

        public void setFrameCount(int frameCount) {}

        public int getPlaybackPosition() {
            return 0;
        }

        /**
         * Direct buffer handed to native poll; OP_CREATE allocates it with bufferCapacity bytes.
         */
        private ByteBuffer byteBuffer;
        private int bufferCapacity;

    }

    /**
     * An existing thread is destroyed first. If a thread still exists after that, this returns
     * true without creating. Otherwise it returns whether OP_CREATE succeeded; a failed create's
     * thread ends.
     */
    @Override
    public boolean audioCreate(int streamType, int sampleRate, int channelOut) {
        if (renderThread != null) {
            getLogger().error( "audioCreate Thread already exist, destroy it first." );
            audioDestroy();
        }

        // Holding the lock serializes create against the other public methods, which also keep it
        // while waiting on their request.
        synchronized (this) {
            if (renderThread != null) {
                getLogger().info( "Thread already exist. 2" );
                return true;
            } else {
                // start must come before requestCreate so the thread can take the message;
                // requestCreate blocks until OP_CREATE is processed.
                renderThread = new RenderThread();
                renderThread.start();
                boolean created = renderThread.requestCreate();
                if (!created) {
                    // After a failure the thread ends by itself through destroyRequested, so only
                    // the reference is dropped.
                    renderThread = null;
                }
                return created;
            }
        }
    }

    @Override
    public void audioPause() {
        synchronized ( this ) {
            // This guard, repeated in the other public methods, logs and skips when there is no
            // thread or no successful create, so callers get no error back.
            if (renderThread == null || renderState == RenderState.RS_NO_INIT ) {
                getLogger().error( "audioPause mThread = "
                        + renderThread + ", mRenderState = " + renderState );
            } else {
                renderThread.requestPause();
            }
        }
    }

    @Override
    public void clearBuffer() {
        synchronized (this) {
            if (renderThread == null || renderState == RenderState.RS_NO_INIT ) {
                getLogger().error( "clearBuffer mThread = " + renderThread + ", mRenderState = " + renderState );
            } else {
                renderThread.requestClearBuffer();
            }
        }
    }


    @Override
    public void audioStop() {
        synchronized (this) {
            if (renderThread == null || renderState == RenderState.RS_NO_INIT ) {
                getLogger().error( "audioStop mThread = " + renderThread + ", mRenderState = " + renderState );
            } else {
                renderThread.requestStop();
            }
        }
    }

    @Override
    public int getPlaybackPosition() {
        synchronized (this) {
            if (renderThread == null || renderState == RenderState.RS_NO_INIT ) {
                getLogger().error( "audioPause mThread = " + renderThread + ", mRenderState = " + renderState );
                return 0;
            }
            return renderThread.getPlaybackPosition();
        }
    }

    @Override
    public void audioDestroy() {
        getLogger().debug( "audio destroy 0 " );
        // The unlocked check only picks the log line; the check inside the lock decides, since
        // another caller may have destroyed the thread in between.
        if ( renderThread == null || renderState == RenderState.RS_NO_INIT ) {
            getLogger().error( "audio destroy -1 " );
        } else {
            synchronized (this) {
                if (renderThread == null || renderState == RenderState.RS_NO_INIT ) {
                    return;
                } else {
                    renderThread.requestDestroy();
                    try {
                        // join waits for run to return, which happens once the destroy message is
                        // processed and the queue is empty; an interrupt is logged and the
                        // reference is still dropped.
                        renderThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    renderThread = null;
                }
                getLogger().debug( "audio destroy 2" );
            }
        }
    }

    @Override
    public void audioStart() {
        synchronized (this) {
            if (renderThread == null || renderState == RenderState.RS_NO_INIT ) {
                getLogger().error( "audioStart mThread = " + renderThread + ", mRenderState = " + renderState );
            } else {
                renderThread.requestPlay();
            }
        }
    }

    @Override
    public void setFrameCount(int frameCount) {}


    /**
     * These natives are implemented in native code: lock, wait, notify and unlock form the
     * sleep/wake handshake used by run and the request methods, and poll supplies the PCM bytes.
     */
    private native int native_audioCreate(int sampleRate, int channels, int sampleFormat);
    private native void native_lock();
    private native void native_wait();
    private native void native_unlock();
    private native void native_notify();
    private native void native_clearBuffer();
    private native void native_audioDestroy();
    private native void native_audioStop();
    private static final native int poll(ByteBuffer buffer, int bytes);
    private static final native void setBufferSize(int size);
}
