package edu.welmetec.htw.cg.Exercise5.utilities;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/**
 * Reads an image file into the RGBA bytes that glTexImage2D takes.
 */
public class TextureReader {
	public static class Texture {
		private int width;
		private int height;
		private ByteBuffer pixels;

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		/** 4 bytes RGBA per texel, rows from the bottom of the image up. */
		public ByteBuffer getPixels() {
			return pixels;
		}
	}

	/**
	 * Without storeAlphaChannel every texel is opaque.
	 */
	public static Texture readTexture(String path, boolean storeAlphaChannel) throws IOException {
		BufferedImage image = ImageIO.read(new File(path));
		// ImageIO.read returns null when no reader knows the file's format.
		if (image == null) {
			throw new IOException("Not an image: " + path);
		}
		Texture texture = new Texture();
		texture.width = image.getWidth();
		texture.height = image.getHeight();
		// Four bytes per texel, e.g. 256 × 128 texels give 131072 bytes.
		texture.pixels = ByteBuffer.allocateDirect(texture.width * texture.height * 4);
		// Rows go from the image's bottom up, since GL's first row is the texture's bottom.
		for (int y = texture.height - 1; y >= 0; y--) {
			for (int x = 0; x < texture.width; x++) {
				int argb = image.getRGB(x, y);
				// The byte casts keep the low 8 bits of each channel of the ARGB int.
				texture.pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb)
						.put(storeAlphaChannel ? (byte) (argb >>> 24) : (byte) 255);
			}
		}
		// Rewind so the pixels are read from the first texel.
		texture.pixels.rewind();
		return texture;
	}
}
