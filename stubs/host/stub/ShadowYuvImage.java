/*
 * Stand-in for the device's JPEG encoder: Robolectric's YuvImage.compressToJpeg writes nothing,
 * and CameraPreview needs each NV21 preview frame as a JPEG. Registered in robolectric.properties.
 */
package stub;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(YuvImage.class)
public class ShadowYuvImage {

	private byte[] yuv;
	private int width;

	@Implementation
	protected void __constructor__(byte[] yuv, int format, int width, int height, int[] strides) {
		this.yuv = yuv;
		this.width = width;
	}

	/** Encodes the NV21 pixels inside rectangle as a JPEG of the given quality (0 to 100). */
	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
		BufferedImage img = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
		int frame = yuv.length * 2 / 3;
		for (int y = 0; y < rectangle.height(); y++) {
			for (int x = 0; x < rectangle.width(); x++) {
				int px = x + rectangle.left, py = y + rectangle.top;
				int lum = yuv[py * width + px] & 0xff;
				// NV21: after the Y plane, V and U interleaved for each 2x2 block
				int uv = frame + (py / 2) * width + (px / 2) * 2;
				int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
				int r = clamp(lum + 1.402 * v), g = clamp(lum - 0.344 * u - 0.714 * v), b = clamp(lum + 1.772 * u);
				img.setRGB(x, y, r << 16 | g << 8 | b);
			}
		}
		try {
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(quality / 100f);
			ImageOutputStream out = ImageIO.createImageOutputStream(stream);
			writer.setOutput(out);
			writer.write(null, new IIOImage(img, null, null), param);
			out.flush();
			writer.dispose();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static int clamp(double c) {
		return (int) Math.max(0, Math.min(255, Math.round(c)));
	}
}
