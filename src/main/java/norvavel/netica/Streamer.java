package norvavel.netica;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Streamer provides a mechanism for reading or writing Bayesian nets from
 * streams instead of files.  A Streamer can be constructed for a file
 * name, an InputStream or an OutputStream, similar to java.io file
 * types. The method flush() must typically be called at the end of a
 * Stream or else the result won't actually be put into the file. Streams
 * are not Garbage Collected like other NeticaJ objects, so finalize()
 * must typically be called directly.
 * <p>
 * NeticaJ is more flexible about creating Streamers and Nets than the
 * underlying Netica C API.  Note that if an InputStream is used with
 * Net.read(), the InputStream must only contain one net, and no other data.
 * If an OutputStream is used with Net.write(), the OutputStream will have
 * the net written to it.
 */
public class Streamer {

    Environ parentEnv;
    /**
     * Zero means no live native stream, either after finalize() or a failed construction;
     * finalize, flush and setPassword return early on zero.
     */
    long streamPtr;
    /**
     * Stays 0 unless the stream was built from an InputStream; it is always passed to
     * DeleteStream_ns, so it must keep the value SetStreamContents_ns returned.
     */
    long inStreamStringOpaqueBufferPtr = 0;

    // if non-null and has been passed in with an output stream, then
    // we need to do a little more effort on "finalize()".
    OutputStream outputStream = null;
    String streamerFileName = null;

    /**
     * Creates a Streamer for use with a new or existing file in the
     * default environment.
     */
    public Streamer(String fileName) throws NeticaException {
	this(fileName,Environ.getDefaultEnviron());
    }

    /**
     * Creates a Streamer for use with a new or existing file in the
     * specified environment.
     */
    public Streamer(String streamerFileName, Environ env)
	throws NeticaException {

        this.parentEnv = env;
        streamPtr =
            NETICA.NewFileStream_ns(
                streamerFileName,
                parentEnv.envPtr,
                null);
        parentEnv.testForError();
        this.streamerFileName = streamerFileName;

        // Only this file constructor turns a zero handle into an exception; the memory-stream
        // constructors rely on testForError alone.
        if (streamPtr == 0) {
            throw new NeticaException(
                6004,
                "Streamer: Construction failed.");
        }
        Util.log("NETICA: created Streamer for file: " + streamerFileName);
    }

    /**
     * Creates a Streamer from an InputStream. The file-name ends
     * up arbitrary.
     */
    public Streamer(InputStream inputStream,String streamName, Environ env)
	throws NeticaException {
        this.parentEnv = env;

        // Read in byte array from InputStream.
        byte[] bytes;
        byte[] content;
        int bufSize = 10000;
        // first read into the byte array.
        bytes = new byte[bufSize];
        int i = 0;
        // The size of the InputStream is not known in advance, so it is
        // read in chunks.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bufSize);
        try {
            // read() may return fewer than bufSize bytes, so only the first i bytes of each chunk
            // are copied; -1 marks the end of the stream.
            while ((i = inputStream.read(bytes, 0, bufSize)) != -1)
                baos.write(bytes, 0, i);
            // The caller's InputStream is closed here, so it cannot be read again after
            // construction.
            inputStream.close();
            content = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            throw new NeticaException("Streamer(InputStream, String, Environ): " +
            		"IOException reading InputStream");
        }

	if (env == null)
	    System.err.println(" env is NULL!");
        streamPtr =
            NETICA.NewMemoryStream_ns(streamName,
				      parentEnv.envPtr,
				      null);
        parentEnv.testForError();

        // The whole stream content is handed over at once; the returned buffer pointer is kept so
        // DeleteStream_ns can release it later.
        inStreamStringOpaqueBufferPtr =
            NETICA.SetStreamContents_ns(streamPtr, content, true);
        parentEnv.testForError();
    }

    /**
     * Creates a Streamer from an OutputStream.
     */
    public Streamer(OutputStream outputStream,String streamName, Environ env)
	throws NeticaException {

        this.parentEnv = env;
        this.outputStream = outputStream;
        streamPtr =
            NETICA.NewMemoryStream_ns(
                streamName,
                parentEnv.envPtr,
                null);
        parentEnv.testForError();
    }

    /**
     * Deletes the stream.  finalize() must typically be called
     * directly because streams are not Garbage Collected like other
     * NeticaJ objects.  This method, unlike that in most any other
     * NeticaJ class, can throw a NeticaException.  Where possible, you might
     * want to make an implementation of this class that addresses
     * this by overriding and overloading it.
     */

    public void finalize() throws NeticaException {
	if( streamPtr == 0)
	    return;

        // Order matters: flush reads the contents from the native stream, so it must run before
        // DeleteStream_ns, and the OutputStream is closed only after it has been written.
        if (outputStream != null) {
            this.flush();
            try {
                outputStream.close();
            } catch (IOException e) {
                throw new NeticaException("Streamer.finalize(): IOException closing outputStream");
            }
        }

        NETICA.DeleteStream_ns(streamPtr, inStreamStringOpaqueBufferPtr);
        parentEnv.testForError();
	// Clearing the handle makes a second finalize() or close() a no-op.
	streamPtr = 0;
    }

    /**
     * flush() must typically be called at the end of a Stream or else the
     * result won't actually be put into the file.  This constraint
     * arises because we would expect the user to typically to want to
     * try to recover from the underlying "IOException"s that might be
     * raised by flush().
     */
    public void flush() throws NeticaException {

	if( streamPtr == 0)
	    return;

        if (outputStream != null) {

            try {
                // Native contents are copied only into a ByteArrayOutputStream; any other
                // OutputStream type is only flushed.
                if (outputStream instanceof ByteArrayOutputStream) {
            		byte[] resultBytes;
            		resultBytes = NETICA.GetStreamContents_ns(streamPtr);
                    outputStream.write(resultBytes, 0, resultBytes.length);
                }
                outputStream.flush();
            } catch (IOException e) {
                throw new NeticaException("Streamer.flush(): IOException flushing stream.");
            }
        }
    }

    // Getter Methods

    /**
     * Returns the Streamer's Environ.
     */
    public Environ getEnviron()	throws NeticaException	{
        return parentEnv;
    }
    /**
     * Returns the Streamer's file name.
     */
    public String getFileName()	throws NeticaException {
    	return streamerFileName;
    }

    /**
     * Sets the password for this stream (which is used to decrypt or
     * encrypt the stream on the fly).  This can be used after a file
     * has been opened or created.  This method has no effect if the stream
     * has been finalized.
     */
    public void setPassword(String password) throws NeticaException {
    	if( streamPtr == 0)
    	    return;

        NETICA.SetStreamPassword_ns(streamPtr, password);
        parentEnv.testForError();
    }

    /**
     * Same as finalize().
     */
    public void close() throws NeticaException {
        finalize();
    }
}
