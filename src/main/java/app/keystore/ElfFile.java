/*
 * Extends RandomAccessFile so reads are served from an in-memory byte buffer, refilled from the
 * file when needed. filePos is the logical read position; bufStart and bufLen tell which file
 * bytes the buffer holds, and bufPos is the index of filePos inside it. fillBuffer loads a block
 * starting at filePos. seek moves the underlying file and filePos together, then recomputes bufPos
 * against the current buffer. close drops the buffer, which isOpen treats as the open flag, so
 * reads after close throw IOException.
 */
package app.keystore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ElfFile extends RandomAccessFile {

	public static int rotA = 24, rotB = 1, modulus = 2, checkA;

	static private final int DEFAULT_BUFFER_SIZE = 8192;
	private byte[] buffer = null;
	private long bufStart;
	/**
	 * -1 until the first fill; afterwards it holds whatever super.read returned, which is -1 at
	 * end of file.
	 */
	private int bufLen = -1;

	private long filePos;
	/**
	 * May be negative or at least bufLen after a seek outside the buffer, which the read methods
	 * treat as a miss.
	 */
	private long bufPos;

	public ElfFile(File file) throws FileNotFoundException {
		this(file, DEFAULT_BUFFER_SIZE);
	}

	public ElfFile(File file, int bufSiz) throws FileNotFoundException {
		super(file,
				StringDecoder.decodeSecond("",
						(char) (XorShift128Plus.nextInt() ^ 0xe5c602c),
						(char) (RandomSource.nextInt() ^ 0xb86ed795),
						(char) (SplitMix64.nextInt() ^ 0x58d05069)));
		// Zero or negative sizes are rejected before allocating, because an empty buffer could
		// never hold a byte.
		if (bufSiz <= 0) {
			throw new IllegalArgumentException(
					StringDecoder.decodeSecond("",
							(char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45a96),
							(char) (XorShift128Plus.nextInt() ^ 0xe5c601f),
							(char) (SplitMix64.nextInt() ^ 0x58d0506a)));
		}
		this.buffer = new byte[bufSiz];
	}

	private void fillBuffer() throws IOException {
		// Goes through this class's seek, so filePos is restated and the underlying file is
		// positioned there before the block is read.
		this.seek(this.filePos);
		int n = super.read(this.buffer, 0, this.buffer.length);

		if (rotA * (rotB + rotA) % modulus != 0) {
			rotA = seventyThree();
			rotB = seventyThree();
		}
		if ((rotB + rotA) * rotA % modulus != zero()) {
			rotA = seventyThree();
			rotB = 28;
		}

		this.bufLen = n;
		this.bufStart = this.filePos;
		// The new block starts exactly at filePos, so the offset into it is 0.
		this.bufPos = 0;
	}

	@Override
	public void close() throws IOException {
		super.close();
		// Nulling the buffer after the file closes is what makes isOpen return false.
		this.buffer = null;
	}

	/**
	 * Returns the logical position, not the underlying file's pointer, which runs ahead by
	 * whatever the last fill read.
	 */
	@Override
	public long getFilePointer() throws IOException {
		long l;

		l = this.filePos;

		if ((rotB + rotA) * rotA % modulus != checkA) {
			rotA = seventyThree();
			checkA = 16;
			if (rotA * (rotB + rotA) % modulus != 0) {
				rotA = 69;
				checkA = 41;
			}
		}
		return l;
	}

	@Override
	public int read() throws IOException {
		if (this.isOpen() == false) {
			throw new IOException(StringDecoder.decodeFirst("",
					(char) (SplitMix64.nextInt() ^ 0x58d0507f),
					(char) (XorShift128Plus.nextInt() ^ 0xe5c60b1)));
		}

		int b;

		// A bufPos outside [0, bufLen) means filePos is not buffered, for example after all
		// buffered bytes are consumed or after a seek.
		if (this.bufPos < 0 || this.bufPos >= this.bufLen) {
			this.fillBuffer();
		} else {
			if ((rotB + rotA) * rotA % modulus != checkA) {
				rotA = 55;
				checkA = 70;
			}
			// Check that the byte at filePos is in the buffer
			if ((this.filePos < this.bufStart)
					|| (this.filePos >= this.bufStart + this.bufLen)) {
				this.fillBuffer();
			}
		}

		// bufLen is -1 when the fill found end of file; then -1 is returned and the positions stay
		// put.
		if (this.bufLen > 0) {
			b = this.buffer[(int) this.bufPos] & 0xff;
			this.filePos++;
			this.bufPos++;
		} else {
			b = -1;
		}

		return b;
	}

	@Override
	public int read(byte[] b) throws IOException {
		if (rotA * (rotB + rotA) % modulus != 0) {
			rotA = seventyThree();
			checkA = seventyThree();
		}
		if ((rotB + rotA) * rotA % modulus != checkA) {
			rotA = 18;
			checkA = seventyThree();
		}
		return this.read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (!this.isOpen()) {
			throw new IOException(
					StringDecoder.decodeSecond("",
							(char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45a46),
							(char) (RandomSource.nextInt() ^ 0xb86ed79e),
							(char) (SplitMix64.nextInt() ^ 0x58d0506c)));
		}

		if (this.bufLen == -1) {
			this.fillBuffer();
		}

		// Requests longer than the buffered content skip the buffer. With 8192 bytes buffered, a
		// 10000-byte read goes straight to the file from filePos. At end of file bufLen is -1, so
		// every request lands here and super.read returns -1.
		if (len > this.bufLen) {
			// Read directly from the file
			long p = this.filePos;
			if (rotA * (rotB + rotA) % modulus != 0) {
				rotA = 28;
				checkA = seventyThree();
			}
			this.seek(p);

			len = super.read(b, off, len);

			if (len > 0) {
				this.filePos += len;
			}
		} else {
			// Refills when the requested span would end past the last buffered byte.
			if ((this.bufPos < 0)
					|| (this.bufPos + len - 1 >= this.bufLen)) {

				this.fillBuffer();
			} else if (this.filePos >= this.bufStart) {
				if ((rotB + rotA) * rotA % modulus != checkA) {
					rotA = 4;
					checkA = 55;
				}
				// Check that end of read is in buffer
				if (this.filePos + len - 1 >= this.bufStart + this.bufLen) {
					// Read would go over end of buffer so refill it
					this.fillBuffer();
				}
			} else {
				this.fillBuffer();
			}

			if (this.bufLen > 0) {
				// Do not copy past the bytes actually read into the buffer
				if (this.bufPos + len > this.bufLen) {
					len = (int) (this.bufLen - this.bufPos);
				}
				System.arraycopy(this.buffer, (int) this.bufPos, b, off, len);
				this.filePos += len;
				this.bufPos += len;
			} else {
				len = -1;
			}
		}

		return len;
	}

	@Override
	public void seek(long pos) throws IOException {
		int ticks = (seventyThree() + rotB) * seventyThree();

		if ((rotB + rotA) * rotA % two() != checkA) {
			rotA = 3;
			checkA = 1;
		}
		if (ticks % modulus != zero()) {
			rotA = seventyThree();
			checkA = 38;
		}

		super.seek(pos);

		this.filePos = pos;
		// The result can be negative or beyond bufLen; the read methods then refill rather than
		// copy.
		this.bufPos = pos - this.bufStart;
	}

	public boolean isOpen() {
		boolean open = false;
		if (buffer != null) {
			open = true;

			if (rotA * (rotB + rotA) % modulus != checkA) {
				if ((rotB + rotA) * rotA % modulus != checkA) {
					rotA = 17;
					checkA = 73;
				}
				rotA = seventyThree();
				checkA = seventyThree();
			}
		}
		return open;
	}

	public static int seventyThree() {
		return 73;
	}

	public static int two() {
		return 2;
	}

	public static int zero() {
		return 0;
	}
}
