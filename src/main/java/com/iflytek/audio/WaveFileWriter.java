package com.iflytek.audio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Write Wave wave file
 */
public class WaveFileWriter {
	public RandomAccessFile file;
	public short channels;
	public short bitsPerSample;
	public int sampleRate;

	public WaveFileWriter(File out, int sampleRate) throws IOException {
		open(out, (short) 1/* channels */, sampleRate, (short) 16/* bitsPerSample */);
	}

	public final boolean open(File out, short channels, int sampleRate,
			short bitsPerSample) throws IOException {
		if (out == null)
			return false;

		file = new RandomAccessFile(out, "rw");
		file.setLength(0);
		if (file == null) {
			return false;
		}

		this.channels = channels;
		this.sampleRate = sampleRate;
		this.bitsPerSample = bitsPerSample;

		// 44 zero bytes reserve room for the RIFF header, so audio data starts at offset 44 and
		// writeHeader can fill the header in once all data is written.
		file.write(new byte[44]); // placeholder for the WAVE RIFF header
		return true;
	}

	public void writeHeader() throws IOException {
		// write the wav file per the wav file format
		file.seek(0); // write the header
		writeString("RIFF");
		// The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
		writeInt(36 + getDataSize()); // write the size
										// of the
										// file
		writeString("WAVE"); // the format
								// identifier
		writeString("fmt ");
		writeInt(16); // the size of the
							// following
							// subsection
		writeShort((short) 1);// PCM
		writeShort(channels);
		writeInt(sampleRate);
		// Byte rate, e.g. 1 * 16000 * 16 / 8 = 32000 bytes per second.
		writeInt(channels * sampleRate * bitsPerSample / 8);
		// Block align: bytes per sample frame, 2 for mono 16-bit.
		writeShort((short) (channels * bitsPerSample / 8));
		writeShort(bitsPerSample);
		writeString("data");
		writeInt(getDataSize()); // write the size of the
									// sound data
	}

	/**
	 * Writes only the low byte of each char, so tags must be ASCII.
	 */
	public void writeString(String str) throws IOException {
		for (int i = 0; i < str.length(); i++)
			file.write(str.charAt(i));
	}

	/**
	 * WAV fields are little-endian; RandomAccessFile.write(int) keeps only the low 8 bits of each
	 * shifted value.
	 */
	public void writeInt(int i) throws IOException {
		file.write(i >> (8 * 0));
		file.write(i >> (8 * 1));
		file.write(i >> (8 * 2));
		file.write(i >> (8 * 3));
	}

	public void writeShort(short s) throws IOException {
		file.write(s >> (8 * 0));
		file.write(s >> (8 * 1));
	}

	public int getDataSize() throws IOException {
		// Assumes the 44-byte header space exists; the cast limits the data size to what fits in
		// an int.
		return (int) (file.length() - 44);
	}

}
