/*
 * Base for loaders that decode images scaled down to a requested size, held in imageSize and
 * imageSizeCopy, which start equal and serve as width and height. calculateInSampleSize turns an
 * image's bounds into a BitmapFactory sample size, and decodeSampledBitmapFromDescriptor uses it
 * between a bounds pass and the real decode.
 */
package image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

public abstract class ImageResizer extends ImageLoadTask {
    public int imageSize;
    public int imageSizeCopy;

    public ImageResizer(Context context, int imageSize) {
        super(context);
        this.imageSize = imageSize;
        this.imageSizeCopy = imageSize;
    }

    /**
     * Bases the factor on the shorter side. For 4000 by 3000 with 500 by 500 requested, ratio is
     * 3000/500 = 6, and 12000000/36 = 333333 pixels is under the 500000 cap, so 6 is returned.
     * Images within the requested size get 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            float ratio;
            if (width > height) {
                ratio = (float)height / (float)reqHeight;
            } else {
                ratio = (float)width / (float)reqWidth;
            }

            inSampleSize = Math.round(ratio);
            float totalPixels = (float)(width * height);

            // keep the decoded pixel count within twice the requested area
            for(float totalReqPixelsCap = (float)(reqWidth * reqHeight * 2); totalPixels / (float)(inSampleSize * inSampleSize) > totalReqPixelsCap; ++inSampleSize) {
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes the image in fileDescriptor shrunk by the sample size calculateInSampleSize picks
     * for reqWidth x reqHeight, so a large picture is never decoded at full size.
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }
}
