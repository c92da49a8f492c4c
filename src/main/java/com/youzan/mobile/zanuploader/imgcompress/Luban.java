/*
 * Compresses one image file into a JPEG. The setters fill fields and return this, and `load` must
 * be called before compressing, since `syncCompress` reads `file` directly. `asObservable` only
 * wraps `syncCompress`, so nothing runs until subscription. `syncCompress` reads the bounds, picks
 * a power-of-two sample size, decodes, re-encodes in memory at falling quality, and writes the
 * bytes to a new file in `dir`.
 */
package com.youzan.mobile.zanuploader.imgcompress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Compresses an image into a JPEG in the given directory. The higher the gear, the smaller the
 * picture: its longer side is halved until it is at most 3840 / gear pixels (1280 at gear 3).
 * Then the quality steps down from 90 by 10 until the file is within the threshold size or the
 * quality reaches 10. A file that is not an image comes back as it is.
 */
public final class Luban {

    private final String dir;
    /**
     * Byte limit for the JPEG. Left at 0, the output is never small enough, so the loop always
     * runs down to quality 10.
     */
    private int threshHoldSize;
    /**
     * Divides 3840 to get the longest allowed side. Values below 1 are treated as 1 in
     * `syncCompress`.
     */
    private int gear = 1;
    private File file;

    private Luban(String dir) {
        this.dir = dir;
    }

    public static Luban get(String dir) {
        return new Luban(dir);
    }

    public Luban setThreshHoldSize(int threshHoldSize) {
        this.threshHoldSize = threshHoldSize;
        return this;
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    public Observable<File> asObservable() {
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws IOException {
                // Runs at subscription, on the subscriber's scheduler. An `IOException` reaches
                // `onError`.
                return syncCompress();
            }
        });
    }

    public File syncCompress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is used. The check below
        // treats non-positive sizes as not an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return file;
        }
        int maxSide = 3840 / Math.max(gear, 1);
        options.inSampleSize = 1;
        // Example at gear 3 for a 4000x3000 image: maxSide is 1280. 4000/1 and 4000/2 = 2000 are
        // both over 1280, and 4000/4 = 1000 is not, so `inSampleSize` becomes 4 and the decode is
        // about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // The full decode can still return null, and then the source is handed back unchanged.
        if (bitmap == null) {
            return file;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Example with a threshold of 200000: 350000 bytes at quality 90 goes to 80, 70 and so on.
        // The loop stops once the output fits or quality reaches 10, so the result can still
        // exceed the threshold.
        while (output.size() > threshHoldSize && quality > 10) {
            output.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        // The JPEG bytes are already in `output`, so the pixels can be freed before the disk
        // write.
        bitmap.recycle();
        new File(dir).mkdirs();
        // A random name keeps compressions into the same directory from overwriting each other. If
        // `mkdirs` failed, the stream below throws and the exception propagates.
        File compressed = new File(dir, "luban_" + UUID.randomUUID() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(compressed)) {
            output.writeTo(stream);
        }
        return compressed;
    }
}
