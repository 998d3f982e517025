// Stand-in for the TIFF decoding library that ComputerDiscovery uses, which no registry serves
// here: it decodes TIFF files through javax.imageio into an Android Bitmap.
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class TiffBitmapFactory {
    private TiffBitmapFactory() {
    }

    /** Decoding options; the defaults decode the whole first image. */
    public static final class Options {
    }

    /** The file's first image as an ARGB_8888 bitmap, or null when it is no readable image. */
    public static Bitmap decodeFile(File file, Options options) throws IOException {
        // options is ignored in this stub, unlike the library, which reads its decoding settings.
        BufferedImage image = ImageIO.read(file);
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
