package com.lordara.asn1;

import com.lordara.asn1.util.ASN1ByteArrayOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.Vector;

/*
 * This class stores TLV values from an ASN.1 encoder.
 * Definite length constructed items are held in a tree until their
 * length is known and are then written to the underlying OutputStream;
 * indefinite length items are written through directly.
 * Methods of this class are not thread safe.
 * NOTE: available() and toByteArray() need an ASN1ByteArrayOutputStream
 * as the underlying OutputStream.
 */
public class EncBufTree {

    /*
     * interface for Classes that can store and output ASN.1 encoding.
     */
    interface EncNode {
	/* write the node out to the given outputstream
	 */
	public int writeTo(OutputStream os) throws IOException;
	/*
	 * append octet to internal no-fixed size array
	 */
	public void putOctet2(int data);
	/*
	 * append octets to internal no-fixed size array
	 */
	public void putOctets2(byte[] data, int argStart, int argLength)
	    throws ASN1Exception;
	/*
	 * true if octets put to this node go straight to the output stream
	 */
	public boolean isDirect();
    }

    /*
     * A dummy node that merely forwards all data to the output stream associated
     * with the buffer tree object
     */
    class NullNode implements EncNode {
	public boolean isDirect() { return true; }
	public int writeTo(OutputStream os)  { return 0;}
	public void putOctet2(int data){}
	public void putOctets2(byte[] data, int argStart, int argLength) {}
    }

    /*
     * A primitive node is one that holds primitive data. (The basic leaf node)
     * The value cannot be streamed out, because there needs to be an indication
     * of its encoded length, which means the value will have to be fully encoded
     * before being written out.
     */
    class PrimitiveNode implements EncNode {
	byte[] buf;
	int count;
	
	protected PrimitiveNode() {
	    this(1024);
	}
	public boolean isDirect() { return false; }
	protected PrimitiveNode(int len) {
	    buf = new byte[len];
	    count = 0;
	}
	public int writeTo(OutputStream os) throws IOException {
	    os.write(buf, 0, count);
	    return count;
	}

	/*
	 * internal append to the buffer, 
	 * increases the size of the internal buffer if necessary
	 */
	public void putOctet2(int b) {
	    int newcount = count+1;
	    if(buf.length < newcount) {
		byte[] buf2 = new byte[Math.max(buf.length << 1, newcount)];
		System.arraycopy(buf, 0, buf2, 0, count);
		buf = buf2;
	    }
	    buf[count] = (byte)b;
	    count = newcount;
	    return;
	}

	/*
	 * internal append to the buffer, 
	 * increases the size of the internal buffer if necessary
	 */
	public void putOctets2(byte[] data, int argStart, int argLength)
	    throws ASN1Exception{
	    if(argStart <0 || argStart > data.length || argLength < 0||
	       argStart + argLength > data.length || argStart + argLength < 0) {
		throw new ASN1Exception(new IndexOutOfBoundsException());
	    }
	    if(argLength == 0) {
		return;
	    }
	    int newcount = count+argLength;
	    if(buf.length < newcount) {
		byte[] buf2 = new byte[Math.max(buf.length << 1, newcount)];
		System.arraycopy(buf, 0, buf2, 0, count);
		buf = buf2;
	    }
	    System.arraycopy(data, argStart, buf, count, argLength);
	    count = newcount;
	} 

	public int size() {
	    return count;
	}
    }

    /*
     * class for holding internal ConstructedNodes,
     * a ConstructedNode is one that contains another object of the schema
     * (e.g. SEQUENCE, SET or <tag> Class)
     */
    class ConstructedNode implements EncNode {
	Vector children = new Vector();
	int tag;
	boolean indefinite;
	boolean lengthComputed;
	int contentLength;

	public boolean isDirect() { return indefinite;}

	protected ConstructedNode(int _tag, boolean indef) {
	    indefinite = indef;
	    tag = _tag | 0x20;
	    contentLength = 0;
	    lengthComputed  = false;
	}

	private EncNode newChild() {
	    EncNode nchild = new PrimitiveNode();
	    children.addElement(nchild);
	    return nchild;
	}
	/*
	 * computes the length if not done yet, then writes the header
	 * and all children to the given outputstream.
	 * Returns the encoded length.
	 */
	public int writeTo(OutputStream os) throws IOException {	    
	    if(!lengthComputed) {
		computeLength();
	    }
	    writeHeader(os);
	    for(java.util.Enumeration e = children.elements(); 
		e.hasMoreElements();) {
		EncNode next = (EncNode)e.nextElement();
		next.writeTo(os);		
	    }
	    return encodedLength();
	}
	/*
	 * write the TL part to the output stream
	 */
	private void writeHeader(OutputStream os) throws IOException {
	    os.write(tag);
	    if(indefinite) {
		os.write(0x80);	
		return;
	    } else if (contentLength == 0) {
		os.write(0);
		return;
	    } else if (contentLength < 0x80) {
		os.write(contentLength);
		return;
	    }
	    String encString = Integer.toString(contentLength);
	    
	    byte[] encBigInt= new BigInteger(encString).toByteArray();
	    int posi=0;
	    int nbyte = encBigInt.length;
	    if(encBigInt[0] == 0) {
		nbyte--;
		posi = 1;
	    }
	    os.write(0x80 | nbyte);
	    os.write(encBigInt, posi, nbyte);
	}
	public void computeLength() {
	    contentLength = 0;
	    if(!indefinite) {
		for(java.util.Enumeration e = children.elements(); e.hasMoreElements();) {
		    Object next = e.nextElement();
		    if(next instanceof PrimitiveNode) {
			contentLength += ((PrimitiveNode)next).size();
		    } else {
			contentLength += ((ConstructedNode)next).encodedLength();
		    }
		}
	    }
	    lengthComputed = true;
	}
	public int encodedLength() {
	    int headerlength = 1;
	    if(indefinite) {
		headerlength++; // for the 0x80 byte header
		headerlength += 2; // for the end-of-contents octets
	    } else {
		if(contentLength > 0x7F) {
		    if(contentLength > 0xFF) {
			if(contentLength > 0xFFFF) {
			    if(contentLength > 0xFFFFFF) {
				//contentLength > 2^24
				headerlength += 5;
			    } else {
				//contentLength < 2^24, > 2^16
				headerlength += 4;
			    }				    
			} else {
			    //contentLength < 2^16, > 2^8
			    headerlength += 3;
			}
		    } else {
			//contentLength < 2^8, > 2^7
			headerlength += 2;
		    }
		} else {
		    //contentLength < 2^7
		    headerlength += 1;
		}
	    }

	    return headerlength + contentLength;
	}
	/*
	 * tries to append to last child, if its a Primitive node, otherwise
	 * appends to a new primitive child.
	 */
	public void putOctet2(int b){
	    EncNode lc;
	    try {
		lc = (EncNode)children.lastElement();
		if(lc instanceof ConstructedNode) {
		    lc = newChild();
		}
	    } catch(NoSuchElementException nsee) {
		lc = newChild();
	    }
	    lc.putOctet2(b);
	    return;
	}
	/*
	 * tries to append to last child, if its a Primitive node, otherwise
	 * appends to a new primitive child.
	 */
	public void putOctets2(byte[] data, int argStart, int argLength)
	    throws ASN1Exception{
	    EncNode lc;
	    try {
		lc = (EncNode)children.lastElement();
		if(lc instanceof ConstructedNode) {
		    lc = newChild();
		}
	    } catch(NoSuchElementException nsee) {
		lc = newChild();
	    }
	    lc.putOctets2(data, argStart, argLength);
	    return;
	} 

	/*
	 * add a node to the child list
	 */
	public void addChild(EncNode child) {
	    children.addElement(child);
	}
    }

    protected NullNode primRoot;

    protected int available() {
	return ((ASN1ByteArrayOutputStream)output).getValidBytes();
    }

    protected OutputStream getOutputStream() {
	return output;
    }

    protected OutputStream setOutputStream(OutputStream os) {
	OutputStream t = output;
	output = os;
	return t;
    }

    public void reset() {
	encStack.removeAllElements();
	root = null;
	if(output instanceof ByteArrayOutputStream) {
	    ((ByteArrayOutputStream)output).reset();
	}
    }
    protected byte[] toByteArray() {
	return ((ASN1ByteArrayOutputStream)output).getBuffer();
    }

    protected OutputStream output;
    protected Stack encStack;
    protected EncNode root;
    protected boolean shouldbeFreed;

    public EncBufTree() {
	this(new ASN1ByteArrayOutputStream(), true);
    }

    public EncBufTree(OutputStream os) {
	this(os, false);
    }

    public EncBufTree(OutputStream os, boolean freeOnclose) {
	output = os;
	encStack = new Stack();
	primRoot = new NullNode();
	root = null;
	shouldbeFreed = freeOnclose;
    }

    /*
     * starts a constructed node (ASN.1 <tag> value);
     * an indefinite length node writes its header at once.
     * Returns the stack depth to be passed to the matching endOf() call.
     */
    public int addConstructedNode(int tag, boolean indef) {
	ConstructedNode nchild = new ConstructedNode(tag, indef);
	if(encStack.empty()) {
	    root = nchild;
 	} else {
	    ((ConstructedNode)encStack.peek()).addChild(nchild);
	}
	encStack.push(nchild);

	if(indef) {
	    int actTag = tag | 0x20;
	    try {
		output.write(actTag);
		output.write(0x80);
	    } catch (IOException e) {
		throw new ASN1Exception(e);
	    }
	}

	return encStack.size();
    }

    protected void putOctet(int b) {
	EncNode lc;
	if(encStack.empty()) {
	    lc = (EncNode)primRoot;
	} else {
	    lc = (EncNode)encStack.peek();
	}
	if(lc.isDirect()) {
	    try {
		output.write(b);
	    } catch (IOException e) {
		throw new ASN1Exception(e);
	    }
	} else {
	    lc.putOctet2(b);
	}
    }
    protected void putOctets(byte[] data, int argStart, int argLength){
	EncNode lc;
	if(encStack.empty()) {
	    lc = (EncNode)primRoot;
	} else {
	    lc = (EncNode)encStack.peek();
	}
	if(lc.isDirect()) {
	    try {
		output.write(data, argStart, argLength);
	    } catch (IOException e) {
		throw new ASN1Exception(e);
	    }
	} else {
	    lc.putOctets2(data, argStart, argLength);
	}
    }

    /*
     * ends the constructed node started at the given stack depth
     * and writes it to the underlying outputstream where due
     */
    public void endOf(int matchStackSize) {
	if(encStack.size() != matchStackSize) {
	     return;
	}
	ConstructedNode child = (ConstructedNode)encStack.pop();

	child.computeLength();
	ConstructedNode parent = null;
	if(child != root) {
	    parent = (ConstructedNode)encStack.peek();
	}

	/*
	 * the node is written out only at the outermost level or below an
	 * indefinite length parent; otherwise the parent writes it as one of
	 * its children.
	 */
	try {
	    if(parent == null || parent.indefinite) {
		if(child.indefinite) {
		    // end-of-contents octets
		    output.write(0);
		    output.write(0);
		} else {
		    child.writeTo(output);
		}
	    }
	} catch (IOException e) {
	    throw new ASN1Exception(e);
	}

	if(encStack.empty()) {
	    root = null;
	}

    }


    /*
     * Finish use of buffer, closes the underlying stream
     * if this buffer is to free it.
     */
    public void finish() {
	    encStack.removeAllElements();
	    root = null;
	    if(shouldbeFreed) {
		try {
		    output.close();
		} catch (IOException e) {}
	    }
    }

}
