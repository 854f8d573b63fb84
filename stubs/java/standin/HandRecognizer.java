/* Stand-in for the hand-gesture recogniser, a native learned engine that no served package
   offers. It reads a gesture from the frame's pixels by a plain rule: the bright pixels of the Y
   plane (luma 200 and up) form the hand; if they cover at least 1 % of the frame, a region at
   least 1.5 times taller than wide is gesture 0, one at least 1.5 times wider than tall is
   gesture 1; anything else is -1 (no gesture). */
package standin;

public class HandRecognizer {

    private static final int BRIGHT = 200;

    /**
     * Gesture of an I420 (or any Y-first) frame of the given size: 0, 1, or -1 for none.
     */
    public int recognize(byte[] yuv, int width, int height) {
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((yuv[y * width + x] & 0xFF) >= BRIGHT) {
                    count++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (count * 100 < width * height) {
            return -1;
        }
        int w = right - left + 1;
        int h = bottom - top + 1;
        if (h * 2 >= w * 3) {
            return 0;
        }
        if (w * 2 >= h * 3) {
            return 1;
        }
        return -1;
    }
}
