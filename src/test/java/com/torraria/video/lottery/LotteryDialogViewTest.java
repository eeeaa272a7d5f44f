package com.torraria.video.lottery;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LotteryDialogViewTest {

    private static final int LIT = 0xFFFF9800;

    /** Draws one frame (each frame of a running draw advances one step) and returns the lit cells. */
    private static List<Integer> drawFrame(LotteryDialogView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Cells are 72 px images in a 3 x 3 grid inside an 8 px frame, 4 px apart.
        List<Integer> lit = new ArrayList<>();
        for (int cell = 0; cell < 9; cell++) {
            int x = 8 + 76 * (cell % 3) + 4 + 10;
            int y = 8 + 76 * (cell / 3) + 4 + 10;
            if (cell != 4 && bitmap.getPixel(x, y) == LIT) {
                lit.add(cell);
            }
        }
        return lit;
    }

    @Test
    public void drawLightsTheRingCellsInTurnAndStopsOnTheChosenOne() {
        LotteryDialogView view = new LotteryDialogView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        assertEquals(List.of(), drawFrame(view));

        view.setLuckNum(4);
        view.startLottery();
        int[] ring = {0, 1, 2, 5, 8, 7, 6, 3};
        for (int step = 0; step < 16; step++) {
            assertEquals("step " + step, List.of(ring[step % 8]), drawFrame(view));
        }
        for (int step = 16; step < 28; step++) {
            drawFrame(view);
        }
        // Step 28 is three rounds plus luck number 4: the fifth ring cell, 8, and there it stays.
        assertEquals(List.of(8), drawFrame(view));
        assertEquals(List.of(8), drawFrame(view));
    }
}
