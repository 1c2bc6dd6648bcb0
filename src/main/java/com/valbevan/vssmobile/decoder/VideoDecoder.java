/*
 * Wraps an Android MediaCodec H.264 decoder that draws straight onto a Surface. The constructor
 * configures and starts the codec. Each decodeFrame call then queues one encoded buffer and drains
 * every output buffer the codec has ready, releasing each one to the surface for display. All
 * codec access is serialized on one lock object, and the released flag makes release take effect
 * only once until the decoder is restarted. Output timeouts are counted in errorCount. Past 50,
 * the decoder releases itself and sets failed; any exception thrown while decoding also releases
 * it.
 */
package com.valbevan.vssmobile.decoder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressLint({ "InlinedApi", "NewApi" })
public class VideoDecoder
{
	// media codec
	MediaCodec codec;

	// media data  
	ByteBuffer[] inputBuffers;
    ByteBuffer[] outputBuffers;

	// Used only by computeTimestamp to turn a frame count into microseconds.
	static int frameRate = 25;
	static int timeoutUs = 80000000;

	// Are we running
	private boolean running = true;
	// Lets release() free the codec only once; configure and setRunning(true) clear it again.
	private boolean released = false;
	private boolean paused = false;
	// Counts INFO_TRY_AGAIN_LATER results; any delivered output buffer or output-buffer change
	// resets it to 0.
	private int errorCount = 0;
	private boolean failed = false;
	private final Object lock = new Object();

	Surface surface;
	private int width;
	private int height;

	public boolean isRunning()
	{
		return running;
	}

	// Only flips flags and never touches the codec, so setRunning(true) after a release does not
	// recreate it.
	public void setRunning(boolean bRunning)
	{
		synchronized (lock)
		{
			if (bRunning)
				released = false;
			running = bRunning;
		}
	}

	public VideoDecoder(Surface surface, int width, int height)
	{
		this.width = width;
		this.height = height;
		this.surface = surface;
		// Configuring here means the codec is started, if creation succeeded, when the constructor
		// returns.
		configure(surface);
	}

	public void configure(Surface surface)  
	{
		synchronized (lock)
		{
			try
			{
				// Create an AVC format at a fixed 352x288
				MediaFormat mediaFormat = MediaFormat.createVideoFormat(
						MediaFormat.MIMETYPE_VIDEO_AVC, 352, 288);

				// Create the AVC decoder
				codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
				// The flags are reset once the codec object exists but before configure and start,
				// so if those calls fail, released stays false and release() will still free it.
				released = false;
				running = true;
				errorCount = 0;
				failed = false;

				// Render decoded frames onto the surface
				codec.configure(mediaFormat, surface, null, 0);
				codec.start();

			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				// Only this exception clears running; an IllegalArgumentException or IOException
				// is just logged.
				e.printStackTrace();
				running = false;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void release()
	{
		synchronized (lock)
		{
			if (!released)
			{
				Log.v("debug", "....mediaThread.release....");				

				running = false;
				// The codec reference is kept after release, so a later decodeFrame still reaches
				// it, and the codec's IllegalStateException lands in that method's catch.
				if (codec != null)
					codec.release();

				released = true;
			}
		}
	}  

	// Gives microseconds for frame n at frameRate fps plus a fixed 132: frame 0 gives 132, and
	// frame 50 gives 132 + 50 * 1000000 / 25 = 2000132.
	private static long computeTimestamp(int framesRendered)
	{
		return 132 + framesRendered * 1000000 / frameRate;
	}

	// Method to perform the actual decoding
	@SuppressLint("NewApi")
	public int decodeFrame(byte[] frameData, int size)
	{
		synchronized (lock)
		{
			if (codec != null)
			{
				try
				{
					// Every drain ends on a timeout, so errorCount is at least 1 after each call
					// and climbs only across calls without output. From 0, 51 output-less calls
					// reach 51, and the next call takes the shutdown branch.
					if (errorCount <= 50)
					{
						inputBuffers = codec.getInputBuffers();
						outputBuffers = codec.getOutputBuffers();

						// Gets the index of an input buffer to be filled 
						int inIndex = codec.dequeueInputBuffer(500000);

						if (inIndex >= 0)
						{
							long timestamp = computeTimestamp(0);
							ByteBuffer buffer = inputBuffers[inIndex];
							((Buffer) buffer).clear();

							// Fill input buffer where data is stored  
							buffer.put(frameData);

							// Queued with presentation time 0 and no flags.
							codec.queueInputBuffer(inIndex, 0, size, 0, 0);
						}

						// Drain decoded output until the codec has none ready
						boolean isIncomplete = true;
						boolean isFirst = true;
						
						// Only INFO_TRY_AGAIN_LATER ends the loop, so the loop keeps polling until
						// the codec reports nothing ready.
						while (isIncomplete)
						{	
							MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
							
							// Wait up to 80 ms on the first pass, then only poll
							int outIndex = codec.dequeueOutputBuffer(info, isFirst ? 80000 : 0);
							
							switch (outIndex)
							{
								case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
									errorCount = 0;
									Log.d("DecodeActivity", "INFO_OUTPUT_BUFFERS_CHANGED");
									outputBuffers = codec.getOutputBuffers();
									break;
	
								case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
									Log.d("DecodeActivity", "New format " + codec.getOutputFormat());
									break;
	
								case MediaCodec.INFO_TRY_AGAIN_LATER:
									errorCount++;
									isIncomplete = false;
									
									Log.d("DecodeActivity", "dequeueOutputBuffer timed out AGAIN_LATER!");
									break;
	
								default:
									// A non-negative index is a decoded frame; rendering it on
									// release sends it to the configured surface.
									errorCount = 0;
	
									// Render the output buffer to the surface
									codec.releaseOutputBuffer(outIndex, true);
	
									break;
							}
	
							isFirst = false;
						}
					}
					else
					{
						// release() re-enters the same lock, which Java monitors allow, and failed
						// is set only on this path.
						running = false;
						release();
						released = true;
						failed = true;
					}
				}
				catch (IllegalStateException e)
				{
					// Any codec failure stops and releases the decoder; later calls keep failing
					// the same way without restarting it.
					running = false;
					release();
					released = true;
					e.printStackTrace();
				}
				catch (Throwable e)
				{
					running = false;
					release();
					released = true;
					e.printStackTrace();
				}
			}
			// Returns 0 in every case, so callers learn of a stop only through isRunning.
			return 0;
		}
	}
}
