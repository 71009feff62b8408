/*
 * Computes non-cryptographic hashes of byte arrays or of strings encoded as UTF-8, in two
 * variants. The 64-bit variant takes the input 24 bytes at a time as three little-endian longs.
 * The 32-bit variant takes it 12 bytes at a time as three little-endian ints. Both load each full
 * block into three accumulators and mix them, then add the leftover bytes through the
 * partial-gather helpers, run one last mix and return the third accumulator. The public entry
 * points always pass a seed of 0, and nothing is kept between calls.
 */
package com.zaltatia.androidplugin;

public class JenkinsHash {

	/**
	 * Encodes the string as UTF-8 and hashes the bytes with seed 0, so equal text always gives
	 * equal hashes; the checked encoding exception is rethrown unchecked.
	 */
	public static long getHash(String signature) {
		try {
			return hash(signature.getBytes("UTF-8"), 0);
		} catch (java.io.UnsupportedEncodingException e) {
			// Every platform SHOULD have this...
			throw new IllegalStateException(
					"Java doesn't recognize UTF-8?!");
		}
	}

	public static long getHash(byte[] signature) {
		return hash(signature, 0);
	}
	
	/**
	 * The 32-bit counterpart of getHash, with the same UTF-8 encoding and zero seed.
	 */
	public static int getHashLittle(String signature) {
		try {
			return hashLittle(signature.getBytes("UTF-8"), 0);
		} catch (java.io.UnsupportedEncodingException e) {
			// Every platform SHOULD have this...
			throw new IllegalStateException(
					"Java doesn't recognize UTF-8?!");
		}
	}
	
	public static int getHashLittle(byte[] signature) {
		return hashLittle(signature, 0);
	}


	// Gather a LE 64-bit number starting from offset o
	public static final long gatherLongLE(byte[] sig, int o) {
		// Intentionally avoid sign extension
		return (0xFFFFFFFFL & gatherIntLE(sig, o))
				| ((0xFFFFFFFFL & gatherIntLE(sig, o + 4)) << 32);
	}

	// Gather up to 7 bytes starting from offset o
	private static final long gatherPartialLongLE(byte[] sig, int o, int n) {
		// n is the number of bytes to read, 1 to 7. At 4 or more, the first four are read as an
		// unsigned int and the rest are appended below them.
		if (n >= 4) {
			long low = uintToLong(gatherIntLE(sig, o));
			int shift = n - 4;
			if (shift == 0) {
				return low;
			}
			// Example, n = 6: low holds bytes 0..3 and is shifted left by 2 << 3 = 16 bits, and
			// bytes 4..5 fill the freed low 16 bits.
			return (low << (shift << 3)) | gatherPartialIntLE(sig, o + 4, shift);
		} else {
			return gatherPartialIntLE(sig, o, n);
		}
	}

	/**
	 * a and b_ start at the seed and c at a fixed constant. len keeps the full length because n is
	 * counted down as blocks are used.
	 */
	private static long hash(byte b[], long init) {
		int n = b.length;

		long a, b_, c, len;

		// Set up the internal state
		len = n;
		a = b_ = init; // the previous hash, or an arbitrary value
		c = 0x9e3779b97f4a7c13L; // the golden ratio; an arbitrary value

		int pos = 0;

		// If there are at least 24 bytes...
		while (n >= 24) {
			// Each 24-byte block adds one little-endian long to each accumulator before the mixing
			// rounds run.
			a += gatherLongLE(b, pos);
			b_ += gatherLongLE(b, pos + 8);
			c += gatherLongLE(b, pos + 16);

			// Mix
			a -= b_;
			a -= c;
			// >> is a signed shift, so the high bits filled in copy the sign bit of c.
			a ^= c >> 43;

			// ------------
			b_ -= c;
			b_ -= a;
			b_ ^= a << 9;

			// ------------
			c -= a;
			c -= b_;
			c ^= b_ >> 8;

			// ------------
			a -= b_;
			a -= c;
			a ^= c >> 38;

			// ------------
			b_ -= c;
			b_ -= a;
			b_ ^= a << 23;

			// ------------
			c -= a;
			c -= b_;
			c ^= b_ >> 5;

			// ------------
			a -= b_;
			a -= c;
			a ^= c >> 35;

			// ------------
			b_ -= c;
			b_ -= a;
			b_ ^= a << 49;

			// ------------
			c -= a;
			c -= b_;
			c ^= b_ >> 11;

			// ------------
			a -= b_;
			a -= c;
			a ^= c >> 12;

			// ------------
			b_ -= c;
			b_ -= a;
			b_ ^= a << 18;

			// ------------
			c -= a;
			c -= b_;
			c ^= b_ >> 22;

			// ------------

			// move to the next 24 bytes
			pos += 24;
			n -= 24;
		}
		// Now, there are some bytes left.

		c += len;

		// The tail holds 0 to 23 bytes. Full longs go to a, then b_; 9 to 15 extra bytes go partly
		// into b_; more than 16 puts the remainder into c shifted left one byte. Example, n = 20:
		// a gets bytes 0..7, b_ gets 8..15 and c gets 16..19 shifted up 8 bits. With n = 0 only
		// the length reaches c.
		if (n > 0) {
			if (n >= 8) {
				a += gatherLongLE(b, pos);
				if (n >= 16) {
					b_ += gatherLongLE(b, pos + 8);
					if (n > 16) {
						c += (gatherPartialLongLE(b, pos + 16, n - 16) << 8);
					}
				} else {
					if (n > 8) {
						b_ += gatherPartialLongLE(b, pos + 8, n - 8);
					}
				}
			} else {
				a += gatherPartialLongLE(b, pos, n);
			}

		}

		// Again, mix
		a -= b_;
		// This final mix always runs once, even when no tail bytes were added.
		a -= c;
		a ^= c >> 43;

		// ------------
		b_ -= c;
		b_ -= a;
		b_ ^= a << 9;

		// ------------
		c -= a;
		c -= b_;
		c ^= b_ >> 8;

		// ------------
		a -= b_;
		a -= c;
		a ^= c >> 38;

		// ------------
		b_ -= c;
		b_ -= a;
		b_ ^= a << 23;

		// ------------
		c -= a;
		c -= b_;
		c ^= b_ >> 5;

		// ------------
		a -= b_;
		a -= c;
		a ^= c >> 35;

		// ------------
		b_ -= c;
		b_ -= a;
		b_ ^= a << 49;

		// ------------
		c -= a;
		c -= b_;
		c ^= b_ >> 11;

		// ------------
		a -= b_;
		a -= c;
		a ^= c >> 12;

		// ------------
		b_ -= c;
		b_ -= a;
		b_ ^= a << 18;

		// ------------
		c -= a;
		c -= b_;
		c ^= b_ >> 22;

		// ------------

		return c;
	}

	// Gather a LE number starting from offset o
	private static final int gatherIntLE(byte[] b, int o) {
		// Bytes are masked with 0xFF so sign extension can't spill into higher bits. The top byte
		// needs no mask because shifting it by 24 pushes any extension out. Four bytes from o must
		// exist.
		int t = b[o] & 0xFF;
		t |= (b[++o] & 0xFF) << 8;
		t |= (b[++o] & 0xFF) << 16;
		t |= (b[++o]) << 24;
		return t;
	}

	// Gather up to 3 bytes starting from offset o
	private static final int gatherPartialIntLE(byte[] b, int o, int n) {
		// Expects n from 1 to 3, and the upper bits it doesn't fill stay zero. Every caller passes
		// at least 1.
		int t = b[o] & 0xff;
		
		if(n > 1) {
			t |= (b[o + 1] & 0xFF) << 8;
			
			if(n > 2) {
				t |= (b[o+2] & 0xFF) << 16;
			}
		}
		
		return t;
	}
        
        /**
         * All three accumulators start at one value built from a constant, four times the length
         * and the seed. Example: a 5-byte input with seed 0 starts each at 0xdeadbeef + 20.
         */
        private static int hashLittle( byte b[], int initval )
        {
            int a,b1,c,len;
    
            // Set up the internal state
            len = b.length;
            a = b1 = c = 0xdeadbeef + (len << 2) + initval;
            
            int pos = 0;
            
            // If there are at least 12 bytes...
            while (len >= 12){
                // Each 12-byte block adds one little-endian int to each accumulator, followed by
                // six rounds of subtract, xor with a rotated value and add.
                a += gatherIntLE(b, pos);
                b1 += gatherIntLE(b, pos + 4);
                c += gatherIntLE(b, pos + 8);
                
                a -= c;  a ^= rotateInt(c, 4);  c += b1;
                b1 -= a;  b1 ^= rotateInt(a, 6);  a += c;
                c -= b1;  c ^= rotateInt(b1, 8);  b1 += a;
                a -= c;  a ^= rotateInt(c, 16);  c += b1;
                b1 -= a;  b1 ^= rotateInt(a, 19);  a += c;
                c -= b1;  c ^= rotateInt(b1, 4);  b1 += a;

                pos += 12;
                len -= 12;
            }

            // Now, there are some bytes left.
            c += b.length;

            // Same tail scheme as the 64-bit hash, at int width. Example, len = 10: a gets bytes
            // 0..3, b1 gets 4..7, and c gets bytes 8..9 shifted left 8 bits.
            if (len > 0) {
                if (len >= 4) {
                    a += gatherIntLE(b, pos);
                    if (len >= 8) {
                        b1 += gatherIntLE(b, pos + 4);
                        if (len > 8) {
                            c += (gatherPartialIntLE(b, pos + 8, len - 8) << 8);
                        }
                    } else if (len > 4) {
                        b1 += gatherPartialIntLE(b, pos + 4, len - 4);
                    }
                } else {
                    a += gatherPartialIntLE(b, pos, len);
                }
            }

            // Final mix
            c ^= b1;  c -= rotateInt(b1, 14);
            a ^= c;  a -= rotateInt(c, 11);
            b1 ^= a;  b1 -= rotateInt(a, 25);
            c ^= b1;  c -= rotateInt(b1, 16);
            a ^= c;  a -= rotateInt(c, 4);
            b1 ^= a;  b1 -= rotateInt(a, 14);
            c ^= b1;  c -= rotateInt(b1, 24);

            // Report the result
            return c;
        }
        
        // Circular shift utility
        private static final int rotateInt(int x, int k) {
            // Rotates right by k. The unsigned >>> keeps sign bits out of the wrapped part, so k =
            // 8 moves the low byte to the top.
            return (x << (32 - k)) | (x >>> k);
        }
        
        // Converts an unsigned int into a long
        private static final long uintToLong(int x) {
            // Shifting left and then unsigned right clears the sign-extended upper half, so -1
            // becomes 4294967295.
            return ((long) x << 32) >>> 32;
        }
}
