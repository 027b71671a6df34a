/*
 * Renders CamSurfaceView into a plain bitmap in place of a real surface and reads pixels back to
 * check how the picture is fitted and zoomed. The picture's red channel encodes its column, so the
 * red value at a screen column tells which picture column is shown there. A two-finger gesture
 * built from hand-made MotionEvents then asks for more zoom than the limit allows.
 */
package com.alranix.cam.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamSurfaceViewTest {
    final Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);

    /** The view draws into screen through a holder whose canvas is that bitmap's. */
    class ScreenView extends CamSurfaceView {
        SurfaceHolder holder;

        ScreenView() {
            super(RuntimeEnvironment.getApplication(), null);
        }

        @Override
        public SurfaceHolder getHolder() {
            // Built once and kept, so every getHolder call returns the same holder.
            if (holder == null) {
                // Every lockCanvas gives a new Canvas over screen, so each frame is painted
                // straight into the bitmap; every other holder method does nothing and returns
                // null.
                holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {SurfaceHolder.class},
                    (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screen) : null);
            }
            return holder;
        }
    }

    /**
     * Pointers get ids 0, 1, ... in order, and all sit on row 100, the row that redAt reads.
     */
    static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    int redAt(int x) {
        return Color.red(screen.getPixel(x, 100));
    }

    @Test
    public void drawsTheBitmapOnItsSurfaceAndZoomsNoFurtherThanMaxZoom() {
        // red grows by 2 each column: what is drawn tells which columns of the bitmap it shows
        Bitmap picture = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 50; y++) {
                picture.setPixel(x, y, Color.rgb(2 * x, 0, 255));
            }
        }
        ScreenView view = new ScreenView();
        view.setMaxZoom(2);
        view.surfaceChanged(view.getHolder(), 0, 200, 200);
        view.setBitmap(picture);
        // 100 px wide scaled by 2 fills the 200 px surface: screen column 199 shows picture column
        // 99, whose red is 198, within 4.
        assertEquals(0, redAt(0), 4);
        assertEquals(198, redAt(199), 4);
        // fitted, not stretched: 200x100 in the middle, grey above it
        assertEquals(Color.GRAY, screen.getPixel(100, 20));
        assertEquals(255, Color.blue(screen.getPixel(100, 60)));

        // The fingers start 20 px apart (50 and 70) and move to 0 and 200, 200 apart: a tenfold
        // spread.
        view.onTouch(view, touch(MotionEvent.ACTION_DOWN, 50));
        // Pointer index 1, shifted by ACTION_POINTER_INDEX_SHIFT, marks the second finger as the
        // one going down.
        view.onTouch(view, touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 70));
        view.onTouch(view, touch(MotionEvent.ACTION_MOVE, 0, 200));
        // zoom 10 asked, 2 kept: columns 25 to 75 fill the surface
        assertEquals(50, redAt(0), 4);
        assertEquals(150, redAt(199), 4);
    }
}
