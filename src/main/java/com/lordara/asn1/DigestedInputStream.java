/*
 * Wraps an InputStream with its own pushback buffer and, between digestStart() and digestStop(),
 * copies each octet newly taken from the underlying stream into a digest file and into every
 * MessageDigest array on a stack. Octets served from the pushback buffer are not digested again in
 * read(); instead, digestStart() digests whatever is still pushed back at that moment, so each
 * pending octet is counted once. The messages table supplies the exception texts and the digest
 * file name. All methods except close() share unsynchronized state: buf, pos, the digest stack and
 * the open file.
 */
package com.lordara.asn1;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.security.MessageDigest;
import java.util.Stack;

/*
 * Pushback input stream that, while digesting, also writes every octet read
 * from the underlying stream to a digest file and feeds it to the pushed
 * message digests.
 * Methods of this class are not thread safe.
 */
public class DigestedInputStream extends PushbackInputStream {
    /**
     * Indices used below: 0 for pushback overflow, 1 for the digest file name, 2 for a
     * non-positive buffer size, 3 for a closed stream.
     */
    private static final String[] messages;

    static {
        String[] strings = new String[4];
        char[] chars = "".toCharArray();

        // Each char is XORed with a key picked by its index modulo 5; the same loop builds all
        // four entries.
        for(int index = 0; index < chars.length; ++index) {
            char c = chars[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 106;
            }

            chars[index] = (char)(c ^ key);
        }

        strings[0] = (new String(chars)).intern();
        chars = "".toCharArray();

        for(int index = 0; index < chars.length; ++index) {
            char c = chars[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 106;
            }

            chars[index] = (char)(c ^ key);
        }

        strings[1] = (new String(chars)).intern();
        chars = "".toCharArray();

        for(int index = 0; index < chars.length; ++index) {
            char c = chars[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 106;
            }

            chars[index] = (char)(c ^ key);
        }

        strings[2] = (new String(chars)).intern();
        chars = "".toCharArray();

        for(int index = 0; index < chars.length; ++index) {
            char c = chars[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 106;
            }

            chars[index] = (char)(c ^ key);
        }

        strings[3] = (new String(chars)).intern();
        messages = strings;
    }

    public DigestedInputStream(InputStream in) {
	this(in, 1);
    }

    /**
     * size bounds how many octets can be pushed back at once; pos starting at size marks the
     * buffer as empty, because the buffer fills from its end towards index 0.
     */
    public DigestedInputStream(InputStream in, int size) {
	super(in);
	if(size <= 0) {
	    throw new IllegalArgumentException(messages[2]);
	}
	buf = new byte[size];
	pos = size;
	digests = new Stack();
	digesting = false;
    }
    public int read() throws IOException {
	checkOpen();
	// Pushed-back octets are returned first and are not fed to the digests here.
	if(pos < buf.length) {
	    int ret = buf[pos++] & 0xFF;
	    return ret;
	} else {
	    int ret = super.read();
	    // End of stream (-1) is never written to the file or the digests.
	    if(digesting && ret != -1) {
		try {
		    digestFile.write(ret);
		    for(int i = 0; i < digests.size(); i++) {
			MessageDigest md[] = (MessageDigest[])digests.elementAt(i);
			for(int j = 0; j < md.length; j++) {
			    md[j].update((byte)(ret & 0xff));
			}
		    }
		} catch(Exception e) {		
		    e.printStackTrace();
		    throw new IOException(e.toString());		
		}
	    }
	    return ret;
	}
    }
    public int read(byte[] b, int off, int len) throws IOException {
	checkOpen();
	if(off<0 || off > b.length || len < 0 ||
	   off + len > b.length || off + len < 0) {
	    throw new IndexOutOfBoundsException();
	}
	if(len == 0)	{
	    return 0;
	}
	// Example: buffer size 4 with pos 2 holds 2 octets; for len 5 those 2 are copied and up to 3
	// more are read from the underlying stream.
	int numBytes = buf.length - pos;
	int copied = 0;
	int ret;
	if(numBytes > 0) {
	    copied = (len < numBytes) ? len : numBytes;
	    System.arraycopy(buf, pos, b, off, copied);
	    pos += copied;
	    off += copied;
	    len -= copied;
	}
	    
	 if(len > 0) {
	    ret = super. read (b, off, len);
	    // Only the octets just read from the underlying stream, b[off..off+ret), are digested; off
	    // has already moved past the copied pushback octets.
	    if(digesting && ret != -1) {
		try {
		    digestFile.write(b, off, ret);
		    for(int i = 0; i < digests.size(); i++) {
			MessageDigest md[] = (MessageDigest[])digests.elementAt(i);
			for(int j = 0; j < md.length; j++) {
			    md[j].update(b, off, ret);
			}
		    }
		} catch(Exception e) {		
		    e.printStackTrace();
		    throw new IOException(e.toString());		
		}
		
	    }		
	} else {
	    ret = 0;
	}
	// If the underlying stream hits its end after some octets came from the pushback buffer, that
	// count is returned instead of -1.
	if(ret == -1) {
	    ret = (copied == 0) ? -1 : copied;
	} else {
	    ret += copied;
	}
	return ret;
    }
    public void unread(int b) throws IOException {
	checkOpen();
	if(pos==0) {
	    throw new IOException(messages[0]);
	}
	buf[--pos] = (byte)b;
    }
	
    public void unread(byte[] b) throws IOException {
	unread(b, 0, b.length);
    }
    /**
     * Copies b[off..off+len) in front of the pending octets, so b[off] is the next octet read.
     */
    public void unread(byte[] b, int off, int len) throws IOException {
	checkOpen();
	if (len > pos) {
	    throw new IOException(messages[0]);
	}
	pos -= len;
	System.arraycopy(b, off, buf, pos, len);
    }
    private void checkOpen() throws IOException {
	if (in == null){
	    throw new IOException(messages[3]);
	}
    }
    public int available() throws IOException{
	checkOpen();
	int avail = buf.length - pos;
	avail += super.available();
	return avail;
    }
    /**
     * A second close() returns at once; clearing in makes checkOpen() reject later calls.
     */
    public synchronized void close()
	throws IOException
    { 
	if(in==null) {
	    return;
	}
	
	in.close();
	in = null;
	buf = null;
    }

    private FileOutputStream digestFile;

    /**
     * Returns false, leaving digesting off, if the file cannot be opened or the pending octets
     * cannot be digested.
     */
    public boolean digestStart() {
	try{
	    digestFile = new FileOutputStream(messages[1]);
	    // octets already pushed back are digested as well
	    if((buf.length-pos) > 0) {
		try {
		    digestFile.write(buf, pos, (buf.length-pos));
		    for(int i = 0; i < digests.size(); i++) {
			MessageDigest md[] = (MessageDigest[])digests.elementAt(i);
			for(int j = 0; j < md.length; j++) {
			    md[j].update(buf, pos, (buf.length-pos));
			}
		    }
		} catch(Exception e) {		
		    e.printStackTrace();
		    throw new IOException(e.toString());		
		}
		
	    }

	} catch(Exception e) {
	    return false;
	}
	digesting = true;
	return true;
    }
    private int digestDepth;

    /**
     * Close failures, including when no file was ever opened, are ignored.
     */
    public void digestStop() {
	digestDepth--;
	try {
	    digestFile.close();
	} catch(Exception e) {
	}
	digesting = false;
    }

    public boolean markSupported() {
	return false;
    }

    /**
     * These fields hide the superclass's buf and pos; since unread() only fills these,
     * super.read() and super.skip() take octets from the underlying stream.
     */
    protected byte[] buf;
    protected int pos;
    private Stack digests;
    private boolean digesting;

    /**
     * Returns the most recently pushed array; its digests stop receiving octets, while arrays
     * below it keep receiving them.
     */
    public MessageDigest[] popMessageDigest() {
	return (MessageDigest[])digests.pop();
    }

    public void pushMessageDigest(MessageDigest[] md) {
	digests.push(md);
    }

    /**
     * Skips pushed-back octets first, then the rest in the underlying stream; octets skipped there
     * are not digested or written to the digest file.
     */
    public long skip(long n) throws IOException {
	checkOpen();
	if(n<=0) {
	    return 0;
	}
	long n_ = buf.length-pos;
	long skipped = 0;
	if(n_> 0) {
	    skipped = (n < n_) ? n : n_;
	    pos += skipped;
	    n -= skipped;
	}
	if(n>0) {
	    skipped += super.skip(n);
	}
	return skipped;
    }

}
