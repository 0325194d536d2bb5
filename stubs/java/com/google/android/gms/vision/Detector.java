/*
 * Stand-in for Google Play services vision (not served): a detector hands what it finds in each
 * frame to the processor that was set.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public boolean isOperational() {
        return true;
    }

    /** What the detector finds in one frame of ARGB pixels. */
    protected abstract SparseArray<T> detect(int width, int height, int[] pixels);

    void receiveFrame(int width, int height, int[] pixels) {
        SparseArray<T> items = detect(width, height, pixels);
        if (processor != null) processor.receiveDetections(new Detections<>(items));
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
