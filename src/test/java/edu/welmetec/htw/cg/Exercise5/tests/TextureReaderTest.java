/*
 * Writes a 1×2 PNG and checks that TextureReader returns its size and RGBA bytes that start with
 * the bottom row.
 */
package edu.welmetec.htw.cg.Exercise5.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.welmetec.htw.cg.Exercise5.utilities.TextureReader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextureReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsRgbaRowsFromTheBottomUp() throws Exception {
		BufferedImage image = new BufferedImage(1, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, 0x80ff0000);
		image.setRGB(0, 1, 0xff00ff00);
		File file = folder.newFile("image.png");
		ImageIO.write(image, "png", file);

		TextureReader.Texture texture = TextureReader.readTexture(file.getPath(), true);
		assertEquals(1, texture.getWidth());
		assertEquals(2, texture.getHeight());
		byte[] texels = new byte[8];
		texture.getPixels().get(texels);
		// Row 1, opaque green, comes first as 0, 255, 0, 255; row 0, red with alpha 0x80, follows
		// as 255, 0, 0, 128.
		assertArrayEquals(new byte[] {0, (byte) 255, 0, (byte) 255, (byte) 255, 0, 0, (byte) 128}, texels);
	}
}
