package com.lordara.asn1;

/**
 * The structure describes a range of ASN.1 sequence.
 * 
 *
 * INTERNAL USE.
 */
class SequenceBound {
    int tag;
    int length;
    int start;

	private static final String overflowMessage;
	
	static {
    char[] overflowMessageChars = "".toCharArray();
    int chunkLength = 0;
    int chunkIndex = 0;
    char chunkData = 0;
    int dataLength = overflowMessageChars.length;

    if (dataLength <= 1 || dataLength > chunkIndex) {
      do {
        chunkLength = chunkIndex % 5;
        chunkData = overflowMessageChars[chunkIndex];
        overflowMessageChars[chunkIndex] =
            (char)(chunkData ^ 
                   (chunkLength != 0 ? (chunkLength != 1 ? (chunkLength != 2 ? (chunkLength == 3 ? 43 : 50) : 9) : 22) : 98));
        chunkIndex++;
      } while (dataLength > chunkIndex);
    }

    overflowMessage = new String(overflowMessageChars).intern();
  }

    /**
     * Constructor.
     */
    public SequenceBound(int tag, int length, int start) {
        this.tag = tag;
        this.length = length;
        this.start = start;
    }

    /**
     * Check whether the given position reaches the end of sequence or not.
     */
    public boolean reachesEnd(int pos) {
		if ( pos - start > length ) throw sneakyThrow(new ASN1Exception(overflowMessage));
		return ( pos - start == length );
    }

    /**
     * Check whether the range is indefinite-length or not.
     */
    public boolean isIndefinite() {
        return length == -1;
    }

    /**
     * Throws the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
